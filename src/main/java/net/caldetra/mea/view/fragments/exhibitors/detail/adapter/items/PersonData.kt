package net.caldetra.mea.view.fragments.exhibitors.detail.adapter.items

/**
 * Equality, hashing and copy use only id, and the body fields are ignored.
 */
data class PersonData(val id: String) {
    var name: String = ""
    var imageUrl: String = ""
    var primary: String? = null
    var secondary: String? = null
    var chatEnabled = false
}
