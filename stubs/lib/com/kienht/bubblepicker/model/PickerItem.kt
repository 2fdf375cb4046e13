// Stand-in for Bubble-Picker (com.kienht.bubblepicker, not served by any registry): only the
// members the app calls. One bubble: its title, the id it stands for and its size.
package com.kienht.bubblepicker.model

data class PickerItem(
        var title: String? = null,
        var tagId: Long = 0,
        var size: Int = 0,
        var isSelected: Boolean = false
)
