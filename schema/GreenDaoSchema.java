// greenDAO schema program: the app's local database. Run at generate-sources as a single-file
// source program:
//   java -cp 'target/gen-tools/*' schema/GreenDaoSchema.java target/generated-sources/greendao
// Only its output is compiled into the app. Property names are those the app's code uses.
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

import java.io.File;

/**
 * Each addEntity call becomes a generated entity class, its DAO and a table. A property's name is
 * both its Java field name and the source of its column name, so renaming one here changes the
 * code the app compiles against and also the stored table.
 */
public class GreenDaoSchema {
    public static void main(String[] args) throws Exception {
        // A relative path resolves against the working directory, so the default only fits a run
        // from the project root.
        String outDir = args.length > 0 ? args[0] : "target/generated-sources/greendao";
        // greenDAO's generator throws instead of writing into a directory that does not exist, so
        // the directory is created first. A false result from mkdirs is ignored, which leaves that
        // case to fail inside generateAll.
        new File(outDir).mkdirs();

        // Version 1 is the schema version stored in the database. DatabaseController opens it
        // through DaoMaster.DevOpenHelper, which drops every table and recreates it when the
        // version rises, so raising this number wipes all local data, favorites and planner
        // entries included. Changing entities without raising it leaves an installed database with
        // its old tables. Entities without a package of their own are generated into this package.
        Schema schema = new Schema(1, "net.caldetra.mea.model.greenDao");

        // languages of the app's texts: global ones (convention_id 0) and per convention
        Entity languages = schema.addEntity("Languages");
        // autoincrement makes SQLite hand out ids that were never used before, even after rows are
        // deleted. The other addIdProperty entities still get a row id when inserted with a null
        // id, but that id may be one used before.
        languages.addIdProperty().autoincrement();
        languages.addStringProperty("code");
        languages.addStringProperty("name");
        languages.addLongProperty("convention_id");
        // Without notNull a property maps to a boxed type such as Boolean, Long or Integer, so
        // null is a valid stored value and readers must expect it.
        languages.addBooleanProperty("preSelect");

        // SAML identity providers offered at login
        Entity saml = schema.addEntity("SAML");
        // addIdProperty adds a Long key named id whose column is _id.
        saml.addIdProperty();
        saml.addStringProperty("name");
        saml.addIntProperty("position");

        // the conventions (events) that the user may enter
        Entity convention = schema.addEntity("Convention");
        convention.addIdProperty();
        convention.addStringProperty("name");
        convention.addStringProperty("location");
        convention.addStringProperty("start_date");
        convention.addStringProperty("end_date");
        convention.addBooleanProperty("is_public");

        // ---- profile ----

        // the fields of a convention's person profile (convention_id 0: the global profile)
        Entity metaFields = schema.addEntity("MetaFields");
        metaFields.addIdProperty();
        metaFields.addLongProperty("convention_id");
        metaFields.addStringProperty("type");
        metaFields.addStringProperty("fieldName");
        metaFields.addStringProperty("personKey");
        metaFields.addStringProperty("fieldRegex");
        metaFields.addStringProperty("options");
        metaFields.addStringProperty("visibility");
        // notNull makes the column NOT NULL and the Java type a primitive, so these five fields
        // read as 0 or false, never null, and every insert writes a value for them.
        metaFields.addIntProperty("position").notNull();
        metaFields.addBooleanProperty("required").notNull();
        metaFields.addBooleanProperty("readOnly").notNull();
        metaFields.addBooleanProperty("isSystemField").notNull();
        metaFields.addBooleanProperty("visible").notNull();

        // the choices of a dropdown field
        Entity metaFieldOptions = schema.addEntity("MetaFieldOptions");
        // The key is optionId rather than id, so inserts and replaces match options by that value.
        metaFieldOptions.addLongProperty("optionId").primaryKey();
        metaFieldOptions.addLongProperty("fieldId");
        metaFieldOptions.addLongProperty("convention_id");
        metaFieldOptions.addStringProperty("optionName");
        metaFieldOptions.addIntProperty("position").notNull();

        // a person's value of a profile field (dropdowns: a JSON array of option ids)
        Entity personMetaFields = schema.addEntity("PersonMetaFields");
        personMetaFields.addIdProperty().autoincrement();
        // person_id is text, like Person's key, so it compares with Person ids without conversion.
        personMetaFields.addStringProperty("person_id");
        personMetaFields.addLongProperty("convention_id");
        // fieldId is notNull, so each stored value carries a primitive long field id, 0 when never
        // set.
        personMetaFields.addLongProperty("fieldId").notNull();
        personMetaFields.addStringProperty("dataValue");

        // which two profile fields the person lists and the badge show under the name
        Entity personListConfiguration = schema.addEntity("PersonListConfiguration");
        personListConfiguration.addIdProperty().autoincrement();
        personListConfiguration.addLongProperty("convention_id");
        personListConfiguration.addLongProperty("primaryId");
        personListConfiguration.addLongProperty("secondId");

        // the persons of the conventions
        Entity person = schema.addEntity("Person");
        // Person's key is the String property ID, not a Long id, so its DAO loads and replaces
        // rows by that text. Every person_id column in this schema, and speaker_id, is a String to
        // match it.
        person.addStringProperty("ID").primaryKey();
        person.addStringProperty("title");
        person.addStringProperty("firstname");
        person.addStringProperty("lastname");
        person.addStringProperty("thumbnailPath");
        person.addStringProperty("comperatorLastname");
        person.addStringProperty("comperatorFirstname");

        // a person in one convention: exhibitor ("null" when none), privacy choices, gamification
        Entity conventionProfile = schema.addEntity("ConventionProfile");
        conventionProfile.addIdProperty().autoincrement();
        conventionProfile.addStringProperty("person_id");
        conventionProfile.addLongProperty("convention_id");
        // exhibitor_id is text while Exhibitor's key is a Long id, so comparing the two needs a
        // conversion, and the text "null" does not parse as a number.
        conventionProfile.addStringProperty("exhibitor_id");
        conventionProfile.addStringProperty("chat");
        conventionProfile.addStringProperty("visible");
        conventionProfile.addStringProperty("email_flag");
        // score and rank are primitives, so a new entity starts with 0 for both.
        conventionProfile.addIntProperty("score").notNull();
        conventionProfile.addIntProperty("rank").notNull();

        // the speakers of the agenda's events
        Entity eventsHaveSpeakers = schema.addEntity("EventsHaveSpeakers");
        // The relations of this join table to Person and Event are declared further down, after
        // Event exists, by looking its columns up by name.
        eventsHaveSpeakers.addIdProperty().autoincrement();
        eventsHaveSpeakers.addLongProperty("convention_id");
        eventsHaveSpeakers.addLongProperty("event_id");
        eventsHaveSpeakers.addStringProperty("speaker_id");

        // matchmaking tags of a person: "ownTag" (offered) or "searchTag" (searched)
        Entity tag = schema.addEntity("Tag");
        tag.addIdProperty().autoincrement();
        tag.addStringProperty("name");
        tag.addStringProperty("type");
        tag.addStringProperty("person_id");
        tag.addLongProperty("convention_id");

        // ---- exhibitors and documents ----

        // the exhibitors of a convention; favorite is the user's own mark
        Entity exhibitor = schema.addEntity("Exhibitor");
        exhibitor.addIdProperty();
        exhibitor.addLongProperty("convention_id");
        exhibitor.addStringProperty("name");
        exhibitor.addStringProperty("deeplink_label");
        exhibitor.addStringProperty("deeplink");
        exhibitor.addStringProperty("picturelink");
        exhibitor.addStringProperty("weblink");
        exhibitor.addStringProperty("description");
        exhibitor.addStringProperty("goods");
        exhibitor.addStringProperty("address");
        exhibitor.addStringProperty("latitude");
        exhibitor.addStringProperty("longitude");
        // favorite is a primitive boolean, so a new Exhibitor entity starts as false.
        exhibitor.addBooleanProperty("favorite").notNull();

        // exhibitor categories, colour "#RRGGBB"
        Entity exhibitorCategory = schema.addEntity("ExhibitorCategory");
        exhibitorCategory.addIdProperty();
        exhibitorCategory.addLongProperty("convention_id");
        exhibitorCategory.addStringProperty("name");
        exhibitorCategory.addStringProperty("color");
        exhibitorCategory.addIntProperty("position");

        // This table has no addToOne or addToMany, and neither do ExhibitorHaveGoodsGroups,
        // ExhibitorHaveDocument, ExhibitorHaveEvent, BlockHaveUserGroup or PersonHaveUserGroup.
        // Their id columns are plain Longs with no generated getters across them, so linking rows
        // is left to queries in the app.
        Entity exhibitorHaveCategory = schema.addEntity("ExhibitorHaveCategory");
        exhibitorHaveCategory.addIdProperty().autoincrement();
        exhibitorHaveCategory.addLongProperty("convention_id");
        exhibitorHaveCategory.addLongProperty("exhibitor_id");
        exhibitorHaveCategory.addLongProperty("category_id");

        // goods groups (parent 0: top level) and the exhibitors offering them
        Entity goodsGroups = schema.addEntity("GoodsGroups");
        goodsGroups.addIdProperty();
        goodsGroups.addLongProperty("convention_id");
        goodsGroups.addStringProperty("name");
        goodsGroups.addStringProperty("url");
        // parent is a nullable Long with no declared relation, so the tree of groups is built by
        // querying on it.
        goodsGroups.addLongProperty("parent");

        Entity exhibitorHaveGoodsGroups = schema.addEntity("ExhibitorHaveGoodsGroups");
        exhibitorHaveGoodsGroups.addIdProperty().autoincrement();
        exhibitorHaveGoodsGroups.addLongProperty("convention_id");
        exhibitorHaveGoodsGroups.addLongProperty("exhibitor_id");
        exhibitorHaveGoodsGroups.addLongProperty("goodsGroups_id");

        // documents (size in bytes, ts in unix seconds) and the exhibitors they belong to
        Entity document = schema.addEntity("Document");
        document.addIdProperty();
        document.addLongProperty("convention_id");
        document.addStringProperty("document_name");
        // Size and timestamp are nullable Longs, so unset values read as null, not 0.
        document.addLongProperty("document_size");
        document.addLongProperty("document_ts");
        document.addStringProperty("document_type");
        document.addStringProperty("document_file");
        document.addIntProperty("document_position");

        Entity exhibitorHaveDocument = schema.addEntity("ExhibitorHaveDocument");
        exhibitorHaveDocument.addIdProperty().autoincrement();
        exhibitorHaveDocument.addLongProperty("convention_id");
        exhibitorHaveDocument.addLongProperty("exhibitor_id");
        exhibitorHaveDocument.addLongProperty("document_id");

        // full-screen ads (interstitials) of a convention; image is a path on the CMS host
        Entity fullScreenAds = schema.addEntity("FullScreenAds");
        // id is declared as a plain Long key instead of through addIdProperty. Its Java name
        // matches the other entities, but its column takes the default derived name rather than
        // _id.
        fullScreenAds.addLongProperty("id").primaryKey();
        fullScreenAds.addLongProperty("convention_id");
        fullScreenAds.addStringProperty("link");
        fullScreenAds.addStringProperty("image");
        fullScreenAds.addStringProperty("alt_text");

        // ---- agenda: days, blocks (an event's time slots), categories, visibility by user group ----
        Entity day = schema.addEntity("Day");
        day.addIdProperty();
        day.addLongProperty("convention_id");
        day.addStringProperty("day_date");
        // setActive gives the generated Day entity a DaoSession reference and its own update,
        // refresh and delete methods. These work only on an entity that was loaded or inserted
        // through its DAO.
        day.setActive(true);

        Entity event = schema.addEntity("Event");
        event.addIdProperty();
        event.addLongProperty("convention_id");
        event.addStringProperty("name");
        event.addStringProperty("description");
        event.addBooleanProperty("planner");

        Entity block = schema.addEntity("Block");
        block.addIdProperty();
        block.addLongProperty("convention_id");
        // getProperty takes the built Property out of its builder, because the relation calls
        // below need the Property itself as the foreign key.
        Property blockEventId = block.addLongProperty("event_id").getProperty();
        Property blockDayId = block.addLongProperty("day_id").getProperty();
        block.addStringProperty("start");
        block.addStringProperty("end");
        block.addStringProperty("room");
        // Block.getDay() loads the Day whose id equals day_id on its first call and keeps it until
        // day_id changes; a null day_id gives null.
        block.addToOne(day, blockDayId, "day");
        // Event.getBlockList() queries the Blocks whose event_id is the event's id on its first
        // call, then keeps that list until resetBlockList(). Blocks stored later are not seen by
        // an event that was already loaded.
        event.addToMany(block, blockEventId, "blockList");

        Entity blockCategory = schema.addEntity("BlockCategory");
        blockCategory.addIdProperty();
        blockCategory.addLongProperty("convention_id");
        blockCategory.addStringProperty("name");
        blockCategory.addStringProperty("color");

        Entity blockHaveCategory = schema.addEntity("BlockHaveCategory");
        blockHaveCategory.addIdProperty().autoincrement();
        blockHaveCategory.addLongProperty("convention_id");
        Property bhcBlockId = blockHaveCategory.addLongProperty("block_id").getProperty();
        Property bhcCategoryId = blockHaveCategory.addLongProperty("blockCategory_id").getProperty();
        blockHaveCategory.addToOne(blockCategory, bhcCategoryId, "blockCategory");
        // With the to-one relation above, a Block reaches its categories in two steps:
        // getHaveBlockCategory() lists its join rows, and each row's getBlockCategory() loads the
        // category.
        block.addToMany(blockHaveCategory, bhcBlockId, "haveBlockCategory");

        Entity blockHaveUserGroup = schema.addEntity("BlockHaveUserGroup");
        blockHaveUserGroup.addIdProperty().autoincrement();
        blockHaveUserGroup.addLongProperty("convention_id");
        blockHaveUserGroup.addLongProperty("block_id");
        blockHaveUserGroup.addLongProperty("userGroup_id");

        // The builders of these two columns were not kept, so the properties are found by name. If
        // event_id or speaker_id is renamed on EventsHaveSpeakers without changing these strings,
        // findFirst().get() throws NoSuchElementException and generation stops.
        Property ehsEventId = eventsHaveSpeakers.getProperties().stream().filter(x -> x.getPropertyName().equals("event_id")).findFirst().get();
        Property ehsSpeakerId = eventsHaveSpeakers.getProperties().stream().filter(x -> x.getPropertyName().equals("speaker_id")).findFirst().get();
        // speaker_id is a String matching Person's String key, so getPerson() loads the Person
        // whose ID equals it.
        eventsHaveSpeakers.addToOne(person, ehsSpeakerId, "person");
        // Event.getEventsHaveSpeakersList() lists the join rows whose event_id is the event's id
        // and caches them the same way as the block list.
        event.addToMany(eventsHaveSpeakers, ehsEventId, "eventsHaveSpeakersList");

        Entity exhibitorHaveEvent = schema.addEntity("ExhibitorHaveEvent");
        exhibitorHaveEvent.addIdProperty().autoincrement();
        exhibitorHaveEvent.addLongProperty("convention_id");
        exhibitorHaveEvent.addLongProperty("exhibitor_id");
        exhibitorHaveEvent.addLongProperty("event_id");

        // ---- container: the event instances of the marketplace (private: the user's own) ----
        Entity instances = schema.addEntity("Instances");
        // Both the entity class and its DAO go to a second package, yet Instances stays in this
        // schema, so the DaoMaster and DaoSession generated in the default package still create
        // its table and hold its DAO.
        instances.setJavaPackage("net.caldetra.mea.model.marketDao");
        instances.setJavaPackageDao("net.caldetra.mea.model.marketDao");
        instances.addIdProperty();
        instances.addStringProperty("name");
        instances.addStringProperty("icon");
        instances.addBooleanProperty("is_private").notNull();
        // ---- wall of ideas: a convention's walls with their settings, and their posts (a comment
        // has the post of its thread as root and the post or comment it answers as parent) ----
        Entity wallOfIdea = schema.addEntity("WallOfIdea");
        wallOfIdea.addIdProperty();
        wallOfIdea.addLongProperty("convention_id");
        wallOfIdea.addStringProperty("name");
        wallOfIdea.addStringProperty("info");
        wallOfIdea.addBooleanProperty("postingEnabled").notNull();
        wallOfIdea.addBooleanProperty("commentsEnabled").notNull();
        wallOfIdea.addBooleanProperty("likesEnabled").notNull();
        wallOfIdea.addBooleanProperty("anonymousAllowed").notNull();
        // Unlike the four flags above, likeListEnabled has no notNull, so it is a Boolean that may
        // be null.
        wallOfIdea.addBooleanProperty("likeListEnabled");

        Entity woiPost = schema.addEntity("WoiPost");
        woiPost.addIdProperty();
        woiPost.addLongProperty("wallOfIdea_id");
        woiPost.addLongProperty("convention_id");
        // rootId and parentId are nullable Longs without declared relations, so a thread is
        // followed by querying on them.
        woiPost.addLongProperty("rootId");
        woiPost.addLongProperty("parentId");
        woiPost.addStringProperty("person_id");
        woiPost.addStringProperty("cmsAuthor");
        woiPost.addStringProperty("cmsAuthorPicture");
        woiPost.addStringProperty("text");
        woiPost.addStringProperty("link");
        woiPost.addStringProperty("image");
        woiPost.addStringProperty("imagePreview");
        // The image dimensions are nullable Doubles, so both can stay null.
        woiPost.addDoubleProperty("imageWidth");
        woiPost.addDoubleProperty("imageHeight");
        // unixTs, likes, commentsCount and the two flags below are primitives, read as 0 or false
        // when never set.
        woiPost.addLongProperty("unixTs").notNull();
        woiPost.addIntProperty("likes").notNull();
        woiPost.addIntProperty("commentsCount").notNull();
        woiPost.addBooleanProperty("likeable").notNull();
        woiPost.addBooleanProperty("isPublished").notNull();
        // ---- gallery: a convention's albums and their photos (thumbnail and image are URLs) ----
        Entity album = schema.addEntity("Album");
        album.addIdProperty();
        album.addLongProperty("convention_id");
        album.addStringProperty("name");
        // position is a nullable Integer here and in the tiles, sponsors and photos, unlike
        // MetaFields' notNull position. Rows without one sort first in an ascending SQLite order.
        album.addIntProperty("position");
        // ---- dashboard: its tiles (type and JSON data, in position order), sponsors, photos ----
        Entity dashboardItems = schema.addEntity("DashboardItems");
        dashboardItems.addIdProperty();
        dashboardItems.addLongProperty("convention_id");
        dashboardItems.addStringProperty("type");
        dashboardItems.addStringProperty("data");
        dashboardItems.addIntProperty("position");

        Entity sponsor = schema.addEntity("Sponsor");
        sponsor.addIdProperty();
        sponsor.addLongProperty("convention_id");
        sponsor.addLongProperty("category_id");
        sponsor.addStringProperty("title");
        sponsor.addStringProperty("pic");
        sponsor.addStringProperty("link");
        sponsor.addIntProperty("position");

        Entity photo = schema.addEntity("Photo");
        photo.addIdProperty();
        photo.addLongProperty("convention_id");
        photo.addLongProperty("album_id");
        photo.addStringProperty("thumbnail");
        photo.addStringProperty("image");
        photo.addIntProperty("position");
        // ---- the user's own agenda data (synced with the backend): planner entries, custom events,
        // reminders (minutes before the start) and booked blocks; needSync marks a local change ----
        Entity planner = schema.addEntity("Planner");
        // deleted and needSync are nullable Booleans here and in CustomEvent and Reminder, so a
        // reader has to handle null, not only false.
        planner.addIdProperty().autoincrement();
        planner.addLongProperty("convention_id");
        planner.addLongProperty("block_id");
        planner.addBooleanProperty("deleted");
        planner.addBooleanProperty("needSync");

        Entity customEvent = schema.addEntity("CustomEvent");
        customEvent.addIdProperty();
        customEvent.addLongProperty("convention_id");
        customEvent.addStringProperty("name");
        customEvent.addStringProperty("day");
        customEvent.addStringProperty("start");
        customEvent.addStringProperty("end");
        customEvent.addStringProperty("room");
        // modifiedUnixTs is kept as text, unlike the Long document_ts, so comparing two of them as
        // numbers needs parsing.
        customEvent.addStringProperty("modifiedUnixTs");
        customEvent.addBooleanProperty("deleted");
        customEvent.addBooleanProperty("isTemp");
        customEvent.addBooleanProperty("needSync");

        Entity reminder = schema.addEntity("Reminder");
        reminder.addIdProperty().autoincrement();
        reminder.addLongProperty("convention_id");
        reminder.addLongProperty("block_id");
        // block_id and customEvent_id are both nullable Longs without relations, so either, both
        // or neither may be set on a stored row.
        reminder.addLongProperty("customEvent_id");
        reminder.addIntProperty("minutes");
        reminder.addBooleanProperty("deleted");
        reminder.addBooleanProperty("needSync");

        // Booking has no deleted or needSync column, unlike the three entities above.
        Entity booking = schema.addEntity("Booking");
        booking.addIdProperty().autoincrement();
        booking.addLongProperty("convention_id");
        booking.addLongProperty("block_id");

        // the user groups of the persons (a person slider or list may show one group)
        Entity personHaveUserGroup = schema.addEntity("PersonHaveUserGroup");
        personHaveUserGroup.addIdProperty().autoincrement();
        personHaveUserGroup.addLongProperty("convention_id");
        personHaveUserGroup.addStringProperty("person_id");
        personHaveUserGroup.addLongProperty("userGroup_id");

        // votings, surveys and chats: named by the dashboard's tile builder only
        schema.addEntity("EventsHaveVotings").addIdProperty();
        schema.addEntity("Survey").addIdProperty();
        schema.addEntity("Chat").addIdProperty();
        Entity question = schema.addEntity("Question");
        question.addIdProperty();
        // surveyId is a plain Long with no relation declared to Survey.
        question.addLongProperty("surveyId");
        question.addLongProperty("convention_id");

        // generateAll writes the entity classes, their DAOs, DaoMaster and DaoSession under
        // outDir, in folders that follow their packages, and rewrites the files of an earlier run.
        new DaoGenerator().generateAll(schema, outDir);
    }
}
