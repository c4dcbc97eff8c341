/*
 * Parcelable record of one prescription; Parcelize generates the code that writes and reads its
 * six fields.
 */
package com.dorvevik.tonicapp.feature.profile.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Prescription (

	val advice : Boolean,
	val created_at : String,
	val details : String,
	val encounter_id : Int,
	val id : Int,
	val name : String
) : Parcelable
