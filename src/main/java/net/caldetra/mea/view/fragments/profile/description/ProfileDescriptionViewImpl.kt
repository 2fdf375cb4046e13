/*
 * Runs a rich-text editor for a profile description, with a toolbar of formatting buttons on top
 * of a RichEditor. initializeView loads currentText into the editor and focuses it. It then calls
 * buildControls, which marks buttons active from how the loaded HTML ends and wires every button
 * and the text-change listener. A button's on/off state exists only as its text colour:
 * changeButtonState writes it and isButtonActive reads it back, so no separate flags are kept.
 * Callers set currentText before initializeView and read the edited result through HTML.
 */
package net.caldetra.mea.view.fragments.profile.description

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import jp.wasabeef.richeditor.RichEditor

import net.caldetra.mea.R
import net.caldetra.mea.util.CustomFilter
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView

class ProfileDescriptionViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,  defStyleAttr: Int = 0) : IProfileDesciptionView, LinearLayout(context, attrs, defStyleAttr) {


    // Listener
    override var viewListener: IProfileDesciptionView.IProfileDescriptionViewListener? = null

    // Helper Classes
    private val colors = MeaColor.getInstance()

    /**
     * Read only once, by initializeView. Assigning it afterwards does not change what the editor
     * shows.
     */
    override var currentText: String? = null

    // Views, looked up on each access
    private val richDescription: RichEditor
        get() = findViewById(R.id.richDescription)

    private val action_undo: MeaIcoMoonTextView
        get() = findViewById(R.id.action_undo)

    private val action_redo: MeaIcoMoonTextView
        get() = findViewById(R.id.action_redo)

    private val action_bold: MeaIcoMoonTextView
        get() = findViewById(R.id.action_bold)

    private val action_italic: MeaIcoMoonTextView
        get() = findViewById(R.id.action_italic)

    private val action_underline: MeaIcoMoonTextView
        get() = findViewById(R.id.action_underline)

    private val action_insert_bullets: MeaIcoMoonTextView
        get() = findViewById(R.id.action_insert_bullets)

    private val action_insert_numbers: MeaIcoMoonTextView
        get() = findViewById(R.id.action_insert_numbers)

    /**
     * The HTML is loaded before buildControls runs, because buildControls inspects the editor's
     * HTML to pick which buttons start active.
     */
    override fun initializeView(manager: FragmentManager) {
        setBackgroundColor(colors.lighterBackgroundColor)
        richDescription.html = currentText
        richDescription.focusEditor()
        buildControls()

    }

    /**
     * Returns the editor's live content, including edits and emoji filtering, not the currentText
     * it started from.
     */
    override val HTML: String get() {
        return richDescription.html
    }

    /**
     * The initial pass only ever turns buttons on, based purely on the last tags of the HTML, so
     * formatting that appears earlier in the text is not reflected. For example, "<b>hi</b>" ends
     * with "</b>" and only bold lights up.
     */
    private fun buildControls(){
        if (richDescription.html.endsWith("</b></div>")){
            changeButtonState(action_bold, true)
        } else if (richDescription.html.endsWith("</b>")) {
            changeButtonState(action_bold, true)
        }

        if (richDescription.html.endsWith("</u></div>")){
            changeButtonState(action_underline, true)
        } else if (richDescription.html.endsWith("</u>")) {
            changeButtonState(action_underline, true)
        }

        if (richDescription.html.endsWith("</i></div>")){
            changeButtonState(action_italic, true)
        } else if (richDescription.html.endsWith("</i>")){
            changeButtonState(action_italic, true)
        }

        // When tags are nested, only the outer closing tag matches the single-tag checks above.
        // For example, "<b><i>x</i></b>" ends with "</b>", so italic needs this combined check to
        // light up as well.
        if (richDescription.html.endsWith("</i></b>")   //nested Italic Bold
                || richDescription.html.endsWith("</b></i>")){    //nested Bold Italic
            changeButtonState(action_italic, true)
            changeButtonState(action_bold, true)
        }

        if (richDescription.html.endsWith("</u></b>")   //nested Underline Bold
                || richDescription.html.endsWith("</b></u>")){    //nested Bold Underline
            changeButtonState(action_underline, true)
            changeButtonState(action_bold, true)
        }

        if (richDescription.html.endsWith("</i></u>")   //nested Underline Italic
                || richDescription.html.endsWith("</u></i>")){    //nested Italic Underline
            changeButtonState(action_underline, true)
            changeButtonState(action_italic, true)
        }

        // Bullets light up when the HTML ends with a closing ul, either on its own or next to a
        // closing b, u or i tag.
        if (richDescription.html.endsWith("</b></ul>") || richDescription.html.endsWith("</ul></b>")
                || richDescription.html.endsWith("</u></ul>") || richDescription.html.endsWith("</ul></u>")
                || richDescription.html.endsWith("</i></ul>") || richDescription.html.endsWith("</ul></i>")
                || richDescription.html.endsWith("</ul>")) {
            changeButtonState(action_insert_bullets, true)
        }

        if (richDescription.html.endsWith("</b></ol>") || richDescription.html.endsWith("</ol></b>")
                || richDescription.html.endsWith("</u></ol>") || richDescription.html.endsWith("</ol></u>")
                || richDescription.html.endsWith("</i></ol>") || richDescription.html.endsWith("</ol></i>")
                || richDescription.html.endsWith("</ol>")) {
            changeButtonState(action_insert_numbers, true)
        }

        // Unlike the formatting buttons, undo and redo act even when the editor has no focus, and
        // they do not touch any button colours.
        action_undo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                richDescription.undo()
            }
        })

        action_redo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                richDescription.redo()
            }
        })

        // Without focus the click does nothing. With focus, the command is sent and the button's
        // colour is flipped from its current colour, so the display stays in step only if each
        // click really toggles the formatting.
        action_bold.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (richDescription.hasFocus()) {
                    richDescription.setBold()
                    changeButtonState(action_bold, !isButtonActive(action_bold))
                }
            }
        })

        action_italic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (richDescription.hasFocus()) {
                    richDescription.setItalic()
                    changeButtonState(action_italic, !isButtonActive(action_italic))
                }
            }
        })

        action_underline.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (richDescription.hasFocus()) {
                    richDescription.setUnderline()
                    changeButtonState(action_underline, !isButtonActive(action_underline))
                }
            }
        })

        action_insert_bullets.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (richDescription.hasFocus()) {
                    richDescription.setBullets()
                    changeButtonState(action_insert_bullets, !isButtonActive(action_insert_bullets))
                }
            }
        })

        action_insert_numbers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (richDescription.hasFocus()) {
                    richDescription.setNumbers()
                    changeButtonState(action_insert_numbers, !isButtonActive(action_insert_numbers))
                }
            }
        })

        // The listener is detached while the filtered HTML is written back, so that the write does
        // not call this handler again. It is attached again straight afterwards.
        richDescription.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String?) {
                richDescription.setOnTextChangeListener(null)
                val filteredText = CustomFilter.filterEmoji(richDescription.html)
                // Writing only on a difference avoids resetting the editor content when the filter
                // changed nothing.
                if (filteredText != richDescription.html) {
                    richDescription.html = filteredText
                }
                richDescription.setOnTextChangeListener(this)

                // Throws when the editor reports a null text, so the split checks below always get
                // a string.
                if (text == null){
                    throw NullPointerException()
                }

                // An even piece count means the separator appears an odd number of times. For
                // example, "<ol><li>a</li></ol><div><br></div>" gives 2 pieces, so numbering is
                // switched off. This check uses the callback text, not the filtered HTML.
                val htmlOl = text.split("</ol><div><br>")
                if (htmlOl.size%2==0){
                    changeButtonState(action_insert_numbers, false)

                }
                val htmlUl = text.split("</ul><div><br>")
                if (htmlUl.size%2==0){
                    changeButtonState(action_insert_bullets, false)
                }
            }
        })
    }

    /**
     * Active buttons use corporateLinkColor and inactive ones use lighterFontColor. That colour is
     * the only record of the state.
     */
    private fun changeButtonState(button: TextView, isActive: Boolean) {
        if (isActive) {
            button.setTextColor(colors.corporateLinkColor)
        } else {
            button.setTextColor(colors.lighterFontColor)
        }
    }

    /**
     * Exact colour equality is the test, so a button with any other colour counts as inactive.
     */
    private fun isButtonActive(button: TextView) : Boolean {
        return button.currentTextColor == colors.corporateLinkColor
    }

    companion object

}
