package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.settings.GlobalPreferences;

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
