// Stand-in for Bubble-Picker (com.kienht.bubblepicker, not served by any registry): only the
// members the app calls. Told when a bubble is tapped on or off.
package com.kienht.bubblepicker

import com.kienht.bubblepicker.model.PickerItem

interface BubblePickerListener {
    fun onBubbleSelected(item: PickerItem)
    fun onBubbleDeselected(item: PickerItem)
}
