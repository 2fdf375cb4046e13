/*
 * Carries one event row; data-class equality uses only eventId and blockId, not the mutable
 * display fields below.
 */
package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

data class EventData(
    val eventId: Long,
    val blockId: Long
) {
    var categories: List<CategoryTagData>? = null
    var speakerImages: List<String>? = null
    var name: String = ""
    var day: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var room: String = ""
    var hasDetail: Boolean = true
}
