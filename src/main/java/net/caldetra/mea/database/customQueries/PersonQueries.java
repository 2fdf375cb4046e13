package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHaveUserGroup;
import net.caldetra.mea.model.greenDao.PersonHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/** The persons of the conventions and their matchmaking tags. */
public class PersonQueries {

    /**
     * The person; unless {@code anyConvention}, only when the person takes part in the
     * convention, and unless {@code includeHidden}, only when the person is visible there.
     */
    public Person getPersonById(String personId, String convention, boolean includeHidden, boolean anyConvention) {
        Person person = DatabaseController.getDaoSession().getPersonDao().load(personId);
        if (person == null || anyConvention) return person;
        ConventionProfile profile = ConventionQueries.getInstance().getConventionProfile(personId, convention);
        if (profile == null) return null;
        if (!includeHidden && "no".equals(profile.getVisible())) return null;
        return person;
    }

    /**
     * The visible persons of the current convention, by last and first name; with a group id
     * (not null or -1) only the members of that user group.
     */
    public List<Person> getPersons(Long groupId) {
        long convention = MetaQueries.conventionId(GlobalPreferences.getInstance().getCurrentConventionString());
        QueryBuilder<Person> qb = DatabaseController.getDaoSession().getPersonDao().queryBuilder();
        qb.join(PersonDao.Properties.ID, ConventionProfile.class, ConventionProfileDao.Properties.Person_id)
                .where(ConventionProfileDao.Properties.Convention_id.eq(convention),
                        ConventionProfileDao.Properties.Visible.notEq("no"));
        if (groupId != null && groupId != -1L) {
            qb.join(PersonDao.Properties.ID, PersonHaveUserGroup.class, PersonHaveUserGroupDao.Properties.Person_id)
                    .where(PersonHaveUserGroupDao.Properties.Convention_id.eq(convention),
                            PersonHaveUserGroupDao.Properties.UserGroup_id.eq(groupId));
        }
        return qb.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname).list();
    }

    /** The person's tags of the type ("ownTag" or "searchTag") in the current convention. */
    public List<Tag> getTagsFromPerson(String personId, String type) {
        return DatabaseController.getDaoSession().getTagDao().queryBuilder()
                .where(TagDao.Properties.Person_id.eq(personId),
                        TagDao.Properties.Type.eq(type),
                        TagDao.Properties.Convention_id.eq(MetaQueries.conventionId(GlobalPreferences.getInstance().getCurrentConventionString())))
                .orderAsc(TagDao.Properties.Id)
                .list();
    }
}
