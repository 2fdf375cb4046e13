/*
 * Reads the stored profile data of a convention from the greenDAO session: the field definitions,
 * their dropdown choices, each person's values and the person-list configuration. Every query
 * filters on a numeric convention id that conventionId derives from the convention string, with a
 * blank or null string meaning id 0. The fields builder is the shared start for the definition
 * queries, which add their own visibility conditions on top. The map-returning methods key rows by
 * field id, so a screen can look up a field's value or choices while it walks the field list. The
 * single instance is created on first use.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.model.greenDao.MetaFieldOptionsDao;
import net.caldetra.mea.model.greenDao.MetaFields;
import net.caldetra.mea.model.greenDao.MetaFieldsDao;
import net.caldetra.mea.model.greenDao.PersonListConfiguration;
import net.caldetra.mea.model.greenDao.PersonListConfigurationDao;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.model.greenDao.PersonMetaFieldsDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The profile fields of a convention (an empty convention string: the global profile, stored
 * under convention id 0), their choices and the persons' values.
 */
public class MetaQueries {

    /**
     * getMetaFields matches these against the Visibility column: public views need an exact
     * "public", while other views drop only "private".
     */
    public static final String VISIBILITY_PUBLIC = "public";
    public static final String VISIBILITY_PRIVATE = "private";

    private static MetaQueries sInstance;

    /**
     * Synchronized, so two threads that both see null on the first call cannot each create an
     * instance.
     */
    public static synchronized MetaQueries getInstance() {
        if (sInstance == null) sInstance = new MetaQueries();
        return sInstance;
    }

    /**
     * Turns the convention string into its id: null, "" or spaces give 0, the global profile, and
     * anything else is trimmed and parsed, so " 12 " gives 12. Text that is not a number throws
     * NumberFormatException out of every query that passes it; PersonQueries and SponsorQueries
     * reuse this too.
     */
    static long conventionId(String convention) {
        if (convention == null || convention.trim().isEmpty()) return 0L;
        return Long.parseLong(convention.trim());
    }

    /**
     * Each call builds a fresh query, so the conditions that one caller adds never reach another
     * caller's query.
     */
    private QueryBuilder<MetaFields> fields(String convention) {
        return DatabaseController.getDaoSession().getMetaFieldsDao().queryBuilder()
                .where(MetaFieldsDao.Properties.Convention_id.eq(conventionId(convention)))
                .orderAsc(MetaFieldsDao.Properties.Position);
    }

    /**
     * Every field of the person's own profile, private and system fields too. Fields hidden from
     * the profile (visible false) are asked only during setup.
     */
    public List<MetaFields> getPrivateAndMetaFields(String convention, boolean isSetup) {
        QueryBuilder<MetaFields> query = fields(convention);
        // Further where calls on the same builder are ANDed with the convention condition.
        if (!isSetup) query.where(MetaFieldsDao.Properties.Visible.eq(true));
        // Copies the result into a new ArrayList that the caller may change.
        return new ArrayList<>(query.list());
    }

    /** The fields that others see of a person: no system or private ones; only public ones if asked. */
    public List<MetaFields> getMetaFields(boolean isPublic, String convention) {
        QueryBuilder<MetaFields> query = fields(convention)
                .where(MetaFieldsDao.Properties.IsSystemField.eq(false), MetaFieldsDao.Properties.Visible.eq(true));
        if (isPublic) {
            query.where(MetaFieldsDao.Properties.Visibility.eq(VISIBILITY_PUBLIC));
        } else {
            // The whereOr group is ANDed with the earlier conditions. A null Visibility is listed
            // explicitly because in SQL NULL <> 'private' is not true, so notEq alone would drop
            // those rows. As a result, null is kept, "public" is kept and "private" is dropped.
            query.whereOr(MetaFieldsDao.Properties.Visibility.isNull(), MetaFieldsDao.Properties.Visibility.notEq(VISIBILITY_PRIVATE));
        }
        return new ArrayList<>(query.list());
    }

    /** The person's values in the convention, by field id. */
    public HashMap<Long, PersonMetaFields> getPersonMetaFields(String personId, String convention) {
        HashMap<Long, PersonMetaFields> result = new HashMap<>();
        for (PersonMetaFields value : DatabaseController.getDaoSession().getPersonMetaFieldsDao().queryBuilder()
                .where(PersonMetaFieldsDao.Properties.Person_id.eq(personId),
                        PersonMetaFieldsDao.Properties.Convention_id.eq(conventionId(convention)))
                .list()) {
            // If the person has two rows for one field, the later one in the unordered result
            // replaces the earlier one.
            result.put(value.getFieldId(), value);
        }
        return result;
    }

    /** The choices of the convention's dropdown fields, by field id, in their order. */
    public HashMap<Long, List<MetaFieldOptions>> getMetaFieldOptions(String convention) {
        HashMap<Long, List<MetaFieldOptions>> result = new HashMap<>();
        for (MetaFieldOptions option : DatabaseController.getDaoSession().getMetaFieldOptionsDao().queryBuilder()
                .where(MetaFieldOptionsDao.Properties.Convention_id.eq(conventionId(convention)))
                .orderAsc(MetaFieldOptionsDao.Properties.Position)
                .list()) {
            // Groups the choices by field id. Because the query is already sorted by Position,
            // each list keeps that order. For example, (field 5, pos 1), (field 7, pos 1), (field
            // 5, pos 2) becomes {5: [pos 1, pos 2], 7: [pos 1]}. A field with no choices has no
            // key, so get returns null for it.
            List<MetaFieldOptions> options = result.get(option.getFieldId());
            if (options == null) {
                options = new ArrayList<>();
                result.put(option.getFieldId(), options);
            }
            options.add(option);
        }
        return result;
    }

    public boolean isMetaSystemField(long fieldId) {
        MetaFields field = getMetaFieldById(fieldId);
        // An unknown id gives false rather than an exception.
        return field != null && field.getIsSystemField();
    }

    public MetaFields getMetaFieldById(long fieldId) {
        // A greenDAO load by primary key, which gives null when no row has that id.
        return DatabaseController.getDaoSession().getMetaFieldsDao().load(fieldId);
    }

    public PersonListConfiguration getPersonListConfiguration(String convention) {
        List<PersonListConfiguration> list = DatabaseController.getDaoSession().getPersonListConfigurationDao().queryBuilder()
                .where(PersonListConfigurationDao.Properties.Convention_id.eq(conventionId(convention)))
                .limit(1)
                .list();
        // Null when the convention has no configuration. If it has several, the first row the
        // database returns is used.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The person's value of one field (the field id names the convention). */
    public PersonMetaFields getPersonMetaField(String personId, long fieldId) {
        List<PersonMetaFields> list = DatabaseController.getDaoSession().getPersonMetaFieldsDao().queryBuilder()
                .where(PersonMetaFieldsDao.Properties.Person_id.eq(personId),
                        PersonMetaFieldsDao.Properties.FieldId.eq(fieldId))
                .limit(1)
                .list();
        // Null when the person has no value for that field. There is no convention condition,
        // because the field id alone selects the row.
        return list.isEmpty() ? null : list.get(0);
    }
}
