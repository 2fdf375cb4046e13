/*
 * Renders one schedule event as a tile with its date, time range, room, title, category tags,
 * speaker avatars and a live progress bar. Callers assign the public properties, and each setter
 * stores the value and writes it straight into a child view, which it looks up by id on every
 * access. Setting date derives day and month, setting room toggles its divider, and setting
 * categories or speakerImages rebuilds their containers. onFinishInflate applies fonts and colours
 * once the children exist. addProgressbar compares the current time with the event's start and end
 * and, while the event is running, swaps in a custom two-layer bar.
 */
package net.caldetra.mea.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.bumptech.glide.request.RequestOptions

import java.util.Calendar

import net.caldetra.mea.R
import net.caldetra.mea.constants.Format
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.util.DateUtil
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.view.customViews.RoundedImageViewGlide
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items.CategoryTagData

class EventView : LinearLayout {

    /**
     * Toggled by setStartAndEndTime, so the dash only shows when there is a real end time.
     */
    var timeDividerVisible: Boolean = false
        set(value) {
            field = value
            eventTimeDivider.visibility = if (value) View.VISIBLE else View.GONE
        }

    var topDividerVisible: Boolean = false
        set(value) {
            field = value
            topEventDivider.visibility = if (value) View.VISIBLE else View.GONE
        }

    var bottomDividerVisible: Boolean = false
        set(value) {
            field = value
            bottomEventDivider.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Set only by addProgressbar, which shows the bar while the event is in progress.
     */
    var eventProgressVisible: Boolean = false
        set(value) {
            field = value
            eventProgress.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Both the room setter and addProgressbar write this flag, so whichever runs last decides
     * whether the divider is visible.
     */
    var roomDividerVisible: Boolean = false
        set(value) {
            field = value
            roomDivider.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Expects the value in yyyy-MM-dd form. The day of month goes through Int.toString, so day 7
     * becomes "7", not "07".
     */
    var date: String = ""
        set(value) {
            field = value
            val eventDateFormat = Format.createSimpleDateFormat("yyyy-MM-dd")
            val calendar = Format.createCalendarInstance()
            calendar.time = eventDateFormat.parse(value)

            day = calendar.get(Calendar.DAY_OF_MONTH).toString()
            month = DateUtil.getShortMonthByNumber(calendar.time)
        }

    private val colors = MeaColor.getInstance()

    // child views of the inflated tile layout
    private val eventDay get() = findViewById<MeaRegularTextView>(R.id.eventDay)
    private val eventMonth get() = findViewById<MeaRegularTextView>(R.id.eventMonth)
    private val eventStartTime get() = findViewById<MeaRegularTextView>(R.id.eventStartTime)
    private val eventEndTime get() = findViewById<MeaRegularTextView>(R.id.eventEndTime)
    private val eventTimeDivider get() = findViewById<MeaRegularTextView>(R.id.eventTimeDivider)
    private val eventRoom get() = findViewById<MeaRegularTextView>(R.id.eventRoom)
    private val eventTitle get() = findViewById<MeaRegularTextView>(R.id.eventTitle)
    private val topEventDivider get() = findViewById<View>(R.id.topEventDivider)
    private val bottomEventDivider get() = findViewById<View>(R.id.bottomEventDivider)
    private val dateTimeDivider get() = findViewById<View>(R.id.dateTimeDivider)
    private val roomDivider get() = findViewById<View>(R.id.roomDivider)
    private val eventProgress get() = findViewById<ProgressBar>(R.id.eventProgress)
    private val eventCategoryLayout get() = findViewById<LinearLayout>(R.id.eventCategoryLayout)
    private val eventSpeakerLayout get() = findViewById<LinearLayout>(R.id.eventSpeakerLayout)

    /**
     * Like every text property below, this setter writes through to its child view at once, so it
     * can only be used after the tile's layout has been inflated.
     */
    var day: String = ""
        set(value) {
            field = value
            eventDay.text = value
        }

    var month: String = ""
        set(value) {
            field = value
            eventMonth.text = value
        }

    var startTime: String = ""
        set(value) {
            field = value
            eventStartTime.text = value
        }

    /**
     * Nullable because setStartAndEndTime may put the formatted start time here when the event has
     * no end time.
     */
    var endTime: String? = null
        set(value) {
            field = value
            eventEndTime.text = value
        }

    var name: String = ""
        set(value) {
            field = value
            eventTitle.text = value
        }

    /**
     * A single Utils.hasContent check drives both the divider and the room label, so they appear
     * and disappear together.
     */
    var room: String? = null
        set(value) {
            field = value
            eventRoom.text = value

            roomDividerVisible = Utils.hasContent(value)

            eventRoom.visibility = if (Utils.hasContent(value)) View.VISIBLE else View.GONE
        }

    /**
     * Assigning null keeps whatever tags are already shown. A non-null list clears them and
     * rebuilds from scratch.
     */
    var categories: List<CategoryTagData>? = null

        set(value) {
            field = value
            value?.let {
                addCategories(value)
            }
        }

    /**
     * Works the same way as categories: null leaves the current avatars, and a list replaces them.
     */
    var speakerImages: List<String>? = null

        set(value) {
            field = value
            value?.let {
                addSpeakerImages(value)
            }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs once the children are attached, so the findViewById getters resolve here. The date,
     * time and room labels get the bold face and the font colour, and all four dividers get the
     * separator colour. eventTitle keeps its layout styling.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        eventTimeDivider.text = "-"

        eventDay.setTypeface(TypeFaces.bold)
        eventMonth.setTypeface(TypeFaces.bold)
        eventRoom.setTypeface(TypeFaces.bold)
        eventTimeDivider.setTypeface(TypeFaces.bold)
        eventStartTime.setTypeface(TypeFaces.bold)
        eventEndTime.setTypeface(TypeFaces.bold)

        eventDay.setTextColor(colors.getFontColor())
        eventMonth.setTextColor(colors.getFontColor())
        eventRoom.setTextColor(colors.getFontColor())
        eventTimeDivider.setTextColor(colors.getFontColor())
        eventStartTime.setTextColor(colors.getFontColor())
        eventEndTime.setTextColor(colors.getFontColor())

        bottomEventDivider.setBackgroundColor(colors.getSeparatorColor())
        topEventDivider.setBackgroundColor(colors.getSeparatorColor())
        dateTimeDivider.setBackgroundColor(colors.getSeparatorColor())
        roomDivider.setBackgroundColor(colors.getSeparatorColor())
    }

    /**
     * Builds a single spoken description of the form "day month, start - end, name, room, label:
     * categories, role". Category names are joined with the default ", " separator. The node is
     * also marked clickable so it is announced as a button.
     */
    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(info)
        val currentCategories = categories?.map { it.name }?.joinToString()
        info?.isClickable = true
        info?.contentDescription = day + " " + month +
                ", " + startTime + " - " + endTime +
                ", " + name + ", " + room + ", " +
                L.get(LKey.ED_LBL_CATEGORY) + ": " + currentCategories+ ", " +
                L.str(R.string.tb_role_button)
    }

    /**
     * When there is no end time, the start label shows the localized "from" text, formatted with
     * an empty value and trimmed of characters up to space. The converted start time then goes
     * into the end label with the dash hidden, so the tile reads as "from <time>". Otherwise both
     * times are converted and the dash is shown.
     */
    fun setStartAndEndTime(startTimeVal: String, endTimeVal: String) {
        if (!Utils.hasContent(endTimeVal)) {
            this.startTime = Utils.replaceInFormat(L.get(LKey.EVENTS_LBL_TIME_FROM), "").trim { it <= ' ' }
            this.endTime = Format.convert(startTimeVal, Format.eDateTimeFormats.time)
            this.timeDividerVisible = false
        } else {
            this.startTime = Format.convert(startTimeVal, Format.eDateTimeFormats.time)
            this.endTime = Format.convert(endTimeVal, Format.eDateTimeFormats.time)
            this.timeDividerVisible = true
        }
    }

    /**
     * day must be yyyy-MM-dd and both times HH:mm:ss. All three instants are compared in whole
     * seconds.
     */
    fun addProgressbar(day: String, startTimeVal: String, endTimeVal: String) {

        val dateTimeFormat = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar = Format.createCalendarInstance()
        val currentDate = System.currentTimeMillis() / 1000

        calendar.time = dateTimeFormat.parse(day + " " + startTimeVal)
        val eventStartTimestamp = calendar.timeInMillis / 1000

        calendar.time = dateTimeFormat.parse(day + " " + endTimeVal)
        val eventEndTimestamp = calendar.timeInMillis / 1000

        // The bar shows only when start < now < end. Now equal to the start second, or anything
        // from the end onwards, hides it.
        if (eventStartTimestamp + 1 > currentDate || eventEndTimestamp - 1 < currentDate) {
            this.eventProgressVisible = false
        } else {

            this.eventProgressVisible = true

            eventProgress.getProgressDrawable().setColorFilter(colors.getCorporateColorLight(), PorterDuff.Mode.SRC_ATOP)

            // Example: start 1000, end 4600, now 1900 gives max 3600 and progress 900, so a
            // quarter of the bar is filled.
            eventProgress.setMax((eventEndTimestamp - eventStartTimestamp).toInt())
            eventProgress.setProgress((currentDate - eventStartTimestamp).toInt())

            // Both gradient stops use the same colour, which gives a flat fill. An alpha of 51 out
            // of 255 is about 20% opacity. The corner radius is 6 on tablets and 5 otherwise.
            val backgroundGradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    IntArray(2) { colors.getCorporateColorLight() }
            )
            backgroundGradient.alpha = 51
            backgroundGradient.shape = GradientDrawable.RECTANGLE
            if (Utils.isTablet(context)) {
                backgroundGradient.cornerRadius = 6F
            } else {
                backgroundGradient.cornerRadius = 5F
            }


            val clipDrawableBackground = ClipDrawable(backgroundGradient, Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL)

            // A ClipDrawable draws nothing at level 0, so the background layer needs a non-zero
            // level to be visible.
            clipDrawableBackground.level = 100


            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    IntArray(2) { colors.getCorporateLinkColor() }
            )
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            if (Utils.isTablet(context)) {
                gradientDrawable.cornerRadius = 6F
            } else {
                gradientDrawable.cornerRadius = 5F
            }


            // Clipped from the start edge, so the fill grows left to right as ProgressBar raises
            // its level from progress/max.
            val clipDrawableProgress = ClipDrawable(gradientDrawable, Gravity.START, ClipDrawable.HORIZONTAL)


            val layers = arrayOf<Drawable>(clipDrawableBackground, clipDrawableProgress)

            val layerDrawable = LayerDrawable(layers)
            // ProgressBar finds its track and fill layers through these two ids; without them the
            // fill would not follow the progress value.
            layerDrawable.setId(0, android.R.id.background)
            layerDrawable.setId(1, android.R.id.progress)

            // The old drawable's bounds are copied so the replacement draws in the same place
            // before the next layout pass.
            val originalBounds = eventProgress.getProgressDrawable().bounds

            eventProgress.setProgressDrawable(layerDrawable)
            eventProgress.getProgressDrawable().bounds = originalBounds



            // The room divider is hidden while the bar is showing, and it stays hidden unless room
            // is set again afterwards.
            this.roomDividerVisible = false
        }
    }

    /**
     * Clears the old tags, then adds one CategoryTag per entry in list order. weightSum equals the
     * tag count, and an empty list leaves the row empty with a weightSum of 0.
     */
    private fun addCategories(categories: List<CategoryTagData>) {
        val categoryCount = categories.size
        eventCategoryLayout.removeAllViews()
        eventCategoryLayout.weightSum = categoryCount.toFloat()
        for (category: CategoryTagData in categories) {
            val categoryTag = CategoryTag(context)
            categoryTag.text = category.name

            categoryTag.tagColor = category.color
            eventCategoryLayout.addView(categoryTag)

        }
    }

    /**
     * Each avatar is 30dp square with 2dp gaps, within about 70% of the screen width minus 21dp.
     */
    private fun addSpeakerImages(speakersImages: List<String>) {
        eventSpeakerLayout.removeAllViews()
        val eventIconSize = Utils.convertDpToPixel(30F).toInt()

        val marginEnd = Utils.convertDpToPixel(2F).toInt()

        // width left for the speaker images
        val availableWidth = (AppSettings.screenWidth * 0.7) - Utils.convertDpToPixel(21F)

        // If every avatar plus both margins will not fit, only as many whole slots as fit are
        // used. Example at 1px per dp with a 400px screen: 259 available, 34 per slot, so 10
        // speakers need 340 and elementCount becomes 7.
        val elementCount = if (availableWidth < speakersImages.size * (eventIconSize + 2 * marginEnd)) {
            (Math.floor(availableWidth / (2 * marginEnd + eventIconSize)).toInt())
        } else {
            speakersImages.size
        }

        speakersImages.forEachIndexed { index, currentImageUrl ->

            if (index == elementCount - 1 && elementCount != speakersImages.size) {
                // The drawable is cast to StateListDrawable, then faded to about 20% and tinted
                // with the link colour, which is the same colour as the counter text.
                val speakerCountBackground = ContextCompat.getDrawable(context, R.drawable.schedule_tile_speaker_counter) as StateListDrawable
                speakerCountBackground.alpha = 51

                speakerCountBackground.setColorFilter(colors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP)

                val meaRegularTextView = MeaRegularTextView(context)
                meaRegularTextView.text = "+" + (speakersImages.size - elementCount + 1)
                meaRegularTextView.setTypeface(TypeFaces.bold)
                meaRegularTextView.textSize = 11f
                meaRegularTextView.setTextColor(colors.getCorporateLinkColor())
                meaRegularTextView.background = speakerCountBackground

                meaRegularTextView.gravity = Gravity.CENTER

                val layoutParams = LinearLayout.LayoutParams(eventIconSize, eventIconSize)
                layoutParams.marginStart = marginEnd

                meaRegularTextView.layoutParams = layoutParams

                eventSpeakerLayout.addView(meaRegularTextView)

            } else if (index < elementCount) {
                // the speakers after the counter are counted in it and get no image
                val roundedImageViewGlide = RoundedImageViewGlide(context)
                roundedImageViewGlide.cornerRadius = Utils.convertDpToPixel(2F)
                roundedImageViewGlide.adjustViewBounds = true
                roundedImageViewGlide.mutateBackground = true
                val layoutParams = LinearLayout.LayoutParams(eventIconSize, eventIconSize)
                // The first avatar gets only an end margin, unless it is also the last, in which
                // case it gets none. The last avatar gets only a start margin, and middle avatars
                // get both, so there are no gaps at the outer edges.
                if (index == 0) {
                    if (index != elementCount - 1) layoutParams.marginEnd = marginEnd
                } else {
                    if (index == elementCount - 1) {
                        layoutParams.marginStart = marginEnd
                    } else {
                        layoutParams.marginEnd = marginEnd
                        layoutParams.marginStart = marginEnd
                    }
                }

                roundedImageViewGlide.layoutParams = layoutParams

                // Loads the URL through Glide, showing the profile placeholder until the image
                // arrives and skipping the fade-in animation.
                MeaGlide.with(context).load(currentImageUrl).apply(RequestOptions().placeholder(R.drawable.profile_placeholder).dontAnimate()).into(roundedImageViewGlide)

                eventSpeakerLayout.addView(roundedImageViewGlide)
            }

        }
    }
}
