/*
 * Record for one library entry; @Parcelize makes it Parcelable so it can be put into a Bundle.
 */
package net.caldetra.mea.view.fragments.imprint.libraries.parent

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Library(
    val name: String?,
    val author: String?,
    val description: String?,
    val license: String?,
    val link: String?
) : Parcelable
