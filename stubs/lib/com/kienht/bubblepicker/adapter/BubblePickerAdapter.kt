// Stand-in for Bubble-Picker (com.kienht.bubblepicker, not served by any registry): only the
// members the app calls. Hands the picker its bubbles.
package com.kienht.bubblepicker.adapter

import com.kienht.bubblepicker.model.PickerItem

interface BubblePickerAdapter {
    val totalCount: Int
    fun getItem(position: Int): PickerItem
}
