/*
 * Builds the ordered list of detail rows for one exhibitor screen and shows the short confirmation
 * popup for favourites. The build runs in a background coroutine: it loads the exhibitor, then its
 * categories, documents, goods groups, events, persons and address from the greenDAO session, and
 * returns the list on the main dispatcher. Tablets get location and categories merged into one
 * row, and separate description, products and documents rows; phones get a location row and one
 * tabbed row instead. The last built list is kept in the singleton, so changeFavoriteState can
 * only update the header after a build has finished.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import java.util.ArrayList
import java.util.Collections

import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.Main

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.database.customQueries.ExhibitorQueries
import net.caldetra.mea.database.customQueries.MetaQueries
import net.caldetra.mea.model.dataStructures.EventData
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.model.greenDao.Document
import net.caldetra.mea.model.greenDao.DocumentDao
import net.caldetra.mea.model.greenDao.Event
import net.caldetra.mea.model.greenDao.EventDao
import net.caldetra.mea.model.greenDao.Exhibitor
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocument
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocumentDao
import net.caldetra.mea.model.greenDao.ExhibitorHaveEvent
import net.caldetra.mea.model.greenDao.ExhibitorHaveEventDao
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroups
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroupsDao
import net.caldetra.mea.model.greenDao.GoodsGroupsDao
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.model.greenDao.PersonDao
import net.caldetra.mea.model.greenDao.PersonListConfiguration
import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.UserDataHelper
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.comparators.EventStartTimeComparator
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.text.MeaLightTextView
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.ActionButtonsItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.AddressItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.BaseExhibitorDetailItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.CategoriesItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.CategoryTagData
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.DescriptionItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.DocumentsItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.EventsItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.GoodsGroupsItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.ImageHeaderItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.InfoTabsItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.LocationAndCategoriesItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.LocationItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.PersonData
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.PersonsItem
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.ProductsItem

import org.greenrobot.greendao.query.QueryBuilder

object ExhibitorDetailController {

    /**
     * Last list produced by buildExhibitorDetail, shared by every caller of this singleton and
     * replaced by each new build; null until the first build completes.
     */
    private var items: List<BaseExhibitorDetailItem<*>>? = null

    /**
     * Relies on buildExhibitorDetail always adding the ImageHeaderItem first, so index 0 is safe
     * to cast whenever items is set; returns null before any build.
     */
    private fun getHeaderItem(): ImageHeaderItem? {
        return if(items != null) {
            items!![0] as ImageHeaderItem
        } else {
            null
        }
    }

    /**
     * Runs on GlobalScope with the default dispatcher, so all queries below run off the main
     * thread; only successHandler is switched to the main dispatcher.
     */
    fun buildExhibitorDetail(exhibitorId: Long, successHandler: (items: List<BaseExhibitorDetailItem<*>>, exhibitor: Exhibitor) -> Unit) {

        GlobalScope.launch {
            // Suspends for 300 ms without blocking a thread before any database work, so
            // successHandler never runs sooner than that.
            delay(300)
            val daoSession = DatabaseController.getDaoSession()
            // exhibitorId is expected to name a stored row; the loaded exhibitor is used below
            // without a null check.
            val exhibitor = daoSession.exhibitorDao.load(exhibitorId)
            val itemList = ArrayList<BaseExhibitorDetailItem<*>>()

            // Chooses between the two layouts; every tablet-or-phone branch below keys off this
            // one value.
            val tablet = Utils.isTablet(Main.getContext())

            // enable deeplink buttons
            val deeplinkActive: Boolean = Utils.hasContent(exhibitor.deeplink_label)
            // Both flags are passed to ActionButtonsItem, which enables its buttons from them.
            val linkActive: Boolean = Utils.hasContent(exhibitor.weblink)

            // Header is always the first element; getHeaderItem depends on this position.
            itemList.add(generateImageHeader(exhibitor))

            // The combined item is null when the exhibitor has no categories, so on tablets the
            // location is dropped too in that case, even if deeplink_label has content.
            if(tablet) {
                generateLocationAndCategories(exhibitor)?.let {  locationAndCategoriesItem ->
                    itemList.add(locationAndCategoriesItem)
                }
            } else {
                // On phones the location gets its own row, added only when deeplink_label has
                // content.
                if(deeplinkActive) {
                    itemList.add(LocationItem(exhibitor.deeplink_label))
                }
                generateCategories(exhibitor)?.let {    categoriesItem ->
                    itemList.add(categoriesItem)
                }
            }

            // Read separately from the header's own favourite check because ActionButtonsItem
            // takes the state in its constructor.
            val favorite: Boolean = UserDataHelper.isExhibitorFav(exhibitor)

            itemList.add(ActionButtonsItem(deeplinkActive, linkActive, favorite))

            // On tablets the description row is added even when the description is empty, while
            // products and documents rows appear only when they have content.
            if(tablet) {
                itemList.add(DescriptionItem(exhibitor.description, exhibitor.id))
                generateProducts(exhibitor)?.let { productsItem ->
                    itemList.add(productsItem)
                }
                generateDocuments(exhibitor)?.let { documentsItem ->
                    itemList.add(documentsItem)
                }
            } else {
                // On phones description, products and documents are folded into one tabbed row,
                // which is omitted only when all three are empty.
                generateTabs(exhibitor)?.let { tabsItem ->
                    itemList.add(tabsItem)
                }
            }


            // Shared tail for both layouts, in fixed order: goods groups, events, persons,
            // address; each is skipped when its generator returns null.
            generateGoodsGroups(exhibitor)?.let { goodsGroupsItem ->
                itemList.add(goodsGroupsItem)
            }


            generateEvents(exhibitor)?.let { eventsItem ->
                itemList.add(eventsItem)
            }
            generatePersons(exhibitor)?.let { personsItem ->
                itemList.add(personsItem)
            }
            generateAddress(exhibitor)?.let { addressItem ->
                itemList.add(addressItem)
            }
            // Stored before the handler is posted, so a favourite toggle triggered from the
            // handler can already reach the header item.
            items = itemList
            // Dispatchers.Main here is the Android main-thread dispatcher, so the handler may
            // touch views.
            GlobalScope.launch(Dispatchers.Main) {
                successHandler(itemList, exhibitor)
            }
        }
    }

    /**
     * Shows a title-less dialog with the favourite label and icon tinted white on a transparent,
     * undimmed window, and closes it after one second.
     */
    fun showFavoriteAddedPopup(context: Context){

        val dialog: Dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.person_popup_fav, null)
        val textView: MeaLightTextView = view.findViewById(R.id.favTvPopup)

        textView.text = L.get(LKey.PERSON_DETAIL_LBL_FAVORITE)
        textView.setTextColor(Color.WHITE)

        val textIcon: ImageView = view.findViewById(R.id.favIconPopup)
        textIcon.setColorFilter(Color.WHITE)

        dialog.setContentView(view)
        // A Dialog has its window once constructed, so the non-null assertion holds here.
        val window: Window = dialog.window!!

        window.setBackgroundDrawableResource(R.color.transparent)

        val wlp: WindowManager.LayoutParams = window.attributes
        // Zero removes the dimming that a dialog normally draws behind itself.
        wlp.dimAmount = 0.0f

        dialog.show()

        // Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, normally the main thread.
        Handler().postDelayed({ dialog.dismiss() }, 1000)

    }

    /**
     * With a null exhibitor nothing happens and handler is not called. Otherwise it stores the new
     * state, shows the popup only when adding, updates the cached header row, then calls handler
     * so the caller can rebind.
     */
    fun changeFavoriteState(isFavorite: Boolean, exhibitor: Exhibitor?, context: Context, handler: ()->Unit) {

        exhibitor?.let {
            if (isFavorite) {
                UserDataHelper.addExhibitorToFav(it)
                showFavoriteAddedPopup(context)
            } else {
                UserDataHelper.removeExhibitorFromFav(it)
            }

            // Mutates the cached header item in place; before any build there is no header and
            // only the stored favourite state changes.
            getHeaderItem()?.favoriteEnabled = isFavorite

            handler()
        }



    }

    /**
     * A picture link stored as the literal text "null" is treated as no image, the same as a real
     * null.
     */
    internal fun generateImageHeader(exhibitor: Exhibitor): ImageHeaderItem {
        var imageLink: String? = if(exhibitor.picturelink == "null") {
            null
        } else {
            exhibitor.picturelink
        }
        val headerItem = ImageHeaderItem(imageLink, exhibitor.name)
        headerItem.favoriteEnabled = UserDataHelper.isExhibitorFav(exhibitor)
        return headerItem
    }

    /**
     * Returns null when the exhibitor has no categories, so the caller adds no row.
     */
    internal fun generateCategories(exhibitor: Exhibitor): CategoriesItem? {
        val exhibitorQueries = ExhibitorQueries.getsInstance()
        val exhibitorCategoryList = exhibitorQueries.getExhibitorCategoriesForExhibitor(exhibitor.id)
        if(!exhibitorCategoryList.isEmpty()) {
            return CategoriesItem(exhibitorCategoryList)
        } else {
            return null
        }
    }

    /**
     * Location is null when deeplink_label has no content, but the item itself exists only when
     * there is at least one category.
     */
    internal fun generateLocationAndCategories(exhibitor: Exhibitor): LocationAndCategoriesItem?  {
        val exhibitorQueries = ExhibitorQueries.getsInstance()
        val exhibitorCategoryList = exhibitorQueries.getExhibitorCategoriesForExhibitor(exhibitor.id)
        val location = if(Utils.hasContent(exhibitor.deeplink_label)) {
            exhibitor.deeplink_label
        } else {
            null
        }
        if(!exhibitorCategoryList.isEmpty()) {
            return LocationAndCategoriesItem(exhibitorCategoryList, location)
        } else {
            return null
        }
    }

    /**
     * Each part is set to null when empty, and the item is built if any part remains. For example,
     * with a description only, the result is InfoTabsItem(id, description, null, null).
     */
    internal fun generateTabs(exhibitor: Exhibitor): InfoTabsItem? {
        var documentList: MutableList<Document>? = loadDocuments(exhibitor)
        var description = if(Utils.hasContent(exhibitor.description)) exhibitor.description else null
        var products = if(Utils.hasContent(exhibitor.goods)) exhibitor.goods else null


        // loadDocuments returns a list, never null, so this turns an empty result into null to
        // match the other absent parts.
        if(documentList.isNullOrEmpty()) {
            documentList = null
        }

        if(description != null || products != null || documentList != null) {
            return InfoTabsItem(exhibitor.id, description, products, documentList)
        } else {
            return null
        }
    }

    /**
     * Same documents query as the tabs use, but returned as its own row for the tablet layout.
     */
    internal fun generateDocuments(exhibitor: Exhibitor): DocumentsItem? {
        val documentList = loadDocuments(exhibitor)
        if(!documentList.isEmpty()) {
            return DocumentsItem(documentList)
        } else {
            return null
        }
    }

    internal fun generateProducts(exhibitor: Exhibitor): ProductsItem? {

        if(Utils.hasContent(exhibitor.goods)) {
            return ProductsItem(exhibitor.goods)
        } else {
            return null
        }
    }

    /**
     * Joins goods groups through the exhibitor link table and filters on exhibitor id only, unlike
     * documents and events, which are also filtered by convention.
     */
    internal fun generateGoodsGroups(exhibitor: Exhibitor): GoodsGroupsItem? {
        val daoSession = DatabaseController.getDaoSession()

        val queryGoodsGroups = daoSession.goodsGroupsDao.queryBuilder()
        queryGoodsGroups.join(GoodsGroupsDao.Properties.Id, ExhibitorHaveGoodsGroups::class.java, ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id)
                .where(ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id.eq(exhibitor.id))

        // Ordering on lower(name) makes the sort ignore case, so "apple" comes before "Banana".
        val goodsGroups = queryGoodsGroups.orderRaw("lower(" + GoodsGroupsDao.Properties.Name.columnName + ")").build().list()

        if(!goodsGroups.isNullOrEmpty()) {
            return GoodsGroupsItem(goodsGroups)
        } else {
            return null
        }
    }

    /**
     * Converts each model EventData (day, block, event) into the adapter's EventData. Because
     * loadEventsForExhibitor yields one entry per allowed block, an event with two allowed blocks
     * becomes two rows.
     */
    internal fun generateEvents(exhibitor: Exhibitor): EventsItem? {

        val eventList: List<EventData>? = loadEventsForExhibitor(exhibitor.id)
        if(!eventList.isNullOrEmpty()) {
            // Fully qualified because the model EventData is imported under the same simple name.
            val dataList = ArrayList<net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.EventData>()
            for(event: EventData in eventList) {
                val mEvent = event.mEvent
                val mBlock = event.mBlock
                val mDay = event.mDay

                // Keyed by both event id and block id, since the same event can appear once per
                // block.
                val eventData = net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.EventData(mEvent.id, mBlock.id)

                // Event name
                eventData.name = mEvent.name

                // day date
                eventData.day = mDay.day_date

                // start time
                eventData.startTime = mBlock.start

                // end time
                eventData.endTime = mBlock.end

                // room name
                eventData.room = mBlock.room

                // Stays null when the block has no categories. Color.parseColor throws
                // IllegalArgumentException for a colour string it cannot parse, which would abort
                // the whole build.
                var categoryData: MutableList<CategoryTagData>? = null
                if(mBlock.haveBlockCategory != null && !mBlock.haveBlockCategory.isEmpty())  {
                    // add Category
                    categoryData = ArrayList<CategoryTagData>()
                    for(blockCategory in mBlock.haveBlockCategory) {
                        categoryData.add(CategoryTagData(blockCategory.blockCategory.name, Color.parseColor(blockCategory.blockCategory.color)))
                    }
                }


                eventData.categories = categoryData

                // Stays null when the event has no speakers; otherwise holds one thumbnail path
                // per speaker link, in list order.
                var speakerImages: MutableList<String>? = null
                if(mEvent.eventsHaveSpeakersList != null && !mEvent.eventsHaveSpeakersList.isEmpty()) {
                    // add speaker images
                    speakerImages = ArrayList<String>()
                    for(speaker in mEvent.eventsHaveSpeakersList) {
                        speakerImages.add(speaker.person.thumbnailPath)
                    }
                }

                eventData.speakerImages = speakerImages
                dataList.add(eventData)

            }
            return EventsItem(dataList)
        } else {
            return null
        }
    }

    /**
     * Finds persons whose ConventionProfile points at this exhibitor and orders them by the
     * comparator last name, then first name.
     */
    internal fun generatePersons(exhibitor: Exhibitor): PersonsItem? {
        val daoSession = net.caldetra.mea.controll.DatabaseController.getDaoSession()

        val queryPerson: QueryBuilder<Person> = daoSession.personDao.queryBuilder()
        queryPerson.join(PersonDao.Properties.ID, net.caldetra.mea.model.greenDao.ConventionProfile::class.java, ConventionProfileDao.Properties.Person_id)
                .where(ConventionProfileDao.Properties.Exhibitor_id.eq(exhibitor.id))

        val persons = queryPerson.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname).list()

        if(!persons.isNullOrEmpty()) {
            val data: ArrayList<PersonData> = ArrayList<PersonData>()
            for(person in persons) {
                val personData = PersonData(person.getID())

                val primaryField: PersonMetaFields?
                val secondaryField: PersonMetaFields?

                val personListConfiguration: PersonListConfiguration? = MetaQueries.getInstance().getPersonListConfiguration(GlobalPreferences.getInstance().getCurrentConventionString())

                // The list configuration for the current convention picks which meta field fills
                // the primary and secondary lines; without a configuration or a field id, that
                // line stays null.
                if (personListConfiguration != null && personListConfiguration.primaryId != null) {
                    primaryField = MetaQueries.getInstance().getPersonMetaField(person.getID(), personListConfiguration.primaryId!!)
                } else {
                    primaryField = null
                }

                if (personListConfiguration != null && personListConfiguration.secondId != null) {
                    secondaryField = MetaQueries.getInstance().getPersonMetaField(person.getID(), personListConfiguration.secondId!!)
                } else {
                    secondaryField = null
                }

                // Title is prefixed only when present. For example, title "Dr", first "Ana", last
                // "Lee" gives "Dr Ana Lee"; with no title it gives "Ana Lee".
                var name = ""

                if(Utils.hasContent(person.title)) {
                    name += person.title + " "
                }
                name += person.firstname
                name += " ${person.lastname}"

                personData.name = name
                personData.imageUrl = person.thumbnailPath
                // Chat is always off for rows built here.
                personData.chatEnabled = false

                if(primaryField != null) {
                    personData.primary = primaryField.dataValue
                }

                if(secondaryField != null) {
                    personData.secondary = secondaryField.dataValue
                }

                data.add(personData)
            }
            return PersonsItem(data)
        } else {
            return null
        }
    }

    /**
     * An address row is built when there is address text or both coordinates. For example, a null
     * address with latitude "48.1" and longitude "11.5" gives address "", lat 48.1 and lng 11.5.
     */
    internal fun generateAddress(exhibitor: Exhibitor): AddressItem? {
        if(Utils.hasContent(exhibitor.address) || (Utils.hasContent(exhibitor.latitude) && Utils.hasContent(exhibitor.longitude))) {
            val addressItem = AddressItem()
            addressItem.exhibitorId = exhibitor.id
            // Null address becomes an empty string, so the item never holds null text.
            addressItem.address = exhibitor.address ?: ""

            if((Utils.hasContent(exhibitor.latitude) && Utils.hasContent(exhibitor.longitude))) {
                addressItem.lat = exhibitor.latitude.toDouble()
            }

            if((Utils.hasContent(exhibitor.latitude) && Utils.hasContent(exhibitor.longitude))) {
                addressItem.lng = exhibitor.longitude.toDouble()
            }

            return addressItem
        } else {
            return null
        }
    }

    // returns documents for exhibitor filtered by convention and ordered by lowercase name
    private fun loadDocuments(exhibitor: Exhibitor): MutableList<Document> {
        val daoSession = DatabaseController.getDaoSession()
        val queryDocuments: QueryBuilder<Document> = daoSession.documentDao.queryBuilder()
        // Filters by both the exhibitor and the current convention, so documents linked under
        // other conventions are excluded.
        queryDocuments.join(DocumentDao.Properties.Id, ExhibitorHaveDocument::class.java, ExhibitorHaveDocumentDao.Properties.Document_id)
                .where(ExhibitorHaveDocumentDao.Properties.Exhibitor_id.eq(exhibitor.id), ExhibitorHaveDocumentDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString))
        return queryDocuments.orderRaw("lower(" + DocumentDao.Properties.Document_name.columnName + ")").build().list()
    }

    // returns events for exhibitor filtered by convention and user group, sorted by start time
    private fun loadEventsForExhibitor(exhibitorId: Long): MutableList<EventData>? {
        // Returns an empty list, never null despite the nullable type, when nothing matches;
        // generateEvents treats empty the same as null.
        val eventsList: MutableList<Event>

        val daoSession = DatabaseController.getDaoSession()
        val queryEvents: QueryBuilder<Event> = daoSession.eventDao.queryBuilder()
        queryEvents.join(EventDao.Properties.Id, ExhibitorHaveEvent::class.java, ExhibitorHaveEventDao.Properties.Event_id).where(ExhibitorHaveEventDao.Properties.Exhibitor_id.eq(exhibitorId), ExhibitorHaveEventDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
        eventsList = queryEvents.build().list()

        val eventDataList: MutableList<EventData>? = ArrayList<EventData>()
        if (!eventsList.isEmpty()) {
            for (mEvent in eventsList) {
                // refresh reloads the event row, and resetBlockList clears the cached to-many
                // relation, so blockList below is queried fresh.
                mEvent.refresh()
                mEvent.resetBlockList()
                for (mBlock in mEvent.blockList) {
                    var blockIsAllowed: Boolean
                    var blockIsFound = false

                    // Day is taken from the block's relation, then both block and day are
                    // refreshed so their fields match the stored rows.
                    val mDay = mBlock.day
                    mBlock.refresh()
                    mDay.refresh()
                    blockIsAllowed = false
                    // Scans every block-to-group row for each block. A block with no rows is open
                    // to everyone; a block with rows is allowed only when the signed-in profile
                    // belongs to at least one of those groups. For example, rows for groups 2 and
                    // 5 with the user in 5 means allowed, and no profile means hidden.
                    for (blockHaveUserGroup in net.caldetra.mea.controll.DatabaseController.getDaoSession().blockHaveUserGroupDao.loadAll()) {
                        if (blockHaveUserGroup.block_id != null && blockHaveUserGroup.block_id == mBlock.id) {
                            blockIsFound = true

                            // one matching user group is enough to allow the block
                            if (net.caldetra.mea.user.UserPreferences.getProfile() != null) {
                                if (net.caldetra.mea.user.UserManager.isInGroup(net.caldetra.mea.user.UserPreferences.getProfile()!!, blockHaveUserGroup.userGroup_id)) {
                                    blockIsAllowed = true
                                }
                            }
                        }
                    }
                    // No user-group rows for this block means it has no restriction.
                    if (!blockIsFound) {
                        blockIsAllowed = true
                    }

                    if (blockIsAllowed) {
                        // Anonymous subclass whose initSearchTerm returns null, so these entries
                        // carry no search term.
                        val mEventData: EventData = object : EventData(mDay, mBlock, mEvent, false) {
                            override fun initSearchTerm(): String? {
                                return null
                            }
                        }

                        eventDataList!!.add(mEventData)
                    }
                }
            }
            // Sorted by EventStartTimeComparator across all events, so blocks of different events
            // are interleaved by start time rather than grouped per event.
            Collections.sort<EventData>(eventDataList, EventStartTimeComparator())
        }
        return eventDataList
    }

}
