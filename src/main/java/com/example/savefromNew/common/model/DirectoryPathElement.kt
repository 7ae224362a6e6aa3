/*
 * Immutable name-and-path pair that can be passed between components in a Parcel. writeToParcel
 * writes name then path, and the creator reads them back in that same order, so the two must
 * change together.
 */
package com.example.savefromNew.common.model

import android.os.Parcel
import android.os.Parcelable

class DirectoryPathElement (private val name: String, private val path: String): Parcelable {

	fun getName (): String {
		return name
	}

	fun getPath (): String {
		return path
	}

	override fun describeContents (): Int {
		return 0
	}

	override fun writeToParcel (out: Parcel, i: Int) {
		out.writeString (name)
		out.writeString (path)
	}

	companion object {

		@JvmField val CREATOR: Parcelable.Creator<DirectoryPathElement> = DirectoryPathElementCreator()
	}

	private class DirectoryPathElementCreator: Parcelable.Creator<DirectoryPathElement> {

		override fun createFromParcel (parcel: Parcel): DirectoryPathElement {
			// The !! throws if either string read back is null; writeToParcel writes both fields,
			// and both are non-null Strings.
			return DirectoryPathElement (parcel.readString ()!!, parcel.readString ()!!)
		}

		override fun newArray (i: Int): Array<DirectoryPathElement?> {
			return arrayOfNulls (i)
		}
	}
}
