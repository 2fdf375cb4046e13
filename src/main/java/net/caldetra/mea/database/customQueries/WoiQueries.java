package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.model.greenDao.WoiPostDao;

import java.util.ArrayList;
import java.util.List;

/** The stored walls of ideas and their posts; the wall screens read only these. */
public class WoiQueries {

    private static WoiQueries instance;

    public static synchronized WoiQueries getInstance() {
        if (instance == null) instance = new WoiQueries();
        return instance;
    }

    public WallOfIdea getWallOfIdea(long wallId) {
        return DatabaseController.getDaoSession().getWallOfIdeaDao().load(wallId);
    }

    /** The wall's published posts without their comments, newest first. */
    public List<WoiPost> getPosts(long wallId) {
        return posts().queryBuilder()
                .where(WoiPostDao.Properties.WallOfIdea_id.eq(wallId), WoiPostDao.Properties.RootId.isNull(),
                        WoiPostDao.Properties.IsPublished.eq(true))
                .orderDesc(WoiPostDao.Properties.UnixTs, WoiPostDao.Properties.Id)
                .list();
    }

    /** A post and its thread: each comment follows the post or comment it answers, oldest first. */
    public List<WoiPost> getThread(long rootId) {
        List<WoiPost> thread = new ArrayList<>();
        WoiPost origin = posts().load(rootId);
        if (origin == null) return thread;
        thread.add(origin);
        addAnswers(thread, rootId, posts().queryBuilder().where(WoiPostDao.Properties.RootId.eq(rootId))
                .orderAsc(WoiPostDao.Properties.UnixTs, WoiPostDao.Properties.Id).list());
        return thread;
    }

    private void addAnswers(List<WoiPost> thread, long parentId, List<WoiPost> comments) {
        for (WoiPost comment : comments) {
            if (comment.getParentId() != null && comment.getParentId() == parentId) {
                thread.add(comment);
                addAnswers(thread, comment.getId(), comments);
            }
        }
    }

    public void insertPost(WoiPost post) {
        posts().insertOrReplace(post);
    }

    /** Replaces the stored posts of the wall with those of the feed. */
    public void storePosts(long wallId, List<WoiPost> feed) {
        WoiPostDao dao = posts();
        DatabaseController.getDaoSession().runInTx(() -> {
            dao.queryBuilder().where(WoiPostDao.Properties.WallOfIdea_id.eq(wallId)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            dao.detachAll();
            dao.insertOrReplaceInTx(feed);
        });
    }

    private static WoiPostDao posts() {
        return DatabaseController.getDaoSession().getWoiPostDao();
    }
}
