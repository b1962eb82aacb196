/*
 * Holds one glucose reading at a single instant as an immutable value that can cross Android
 * process boundaries. Instances come only from of() or from Creator reading a Parcel, and
 * writeToParcel must write the float then the Instant in the same order Creator reads them.
 * Equality and hashing use both fields.
 */
package com.samsung.android.sdk.health.data.data.entries

import android.os.Parcel
import android.os.Parcelable
import java.time.Instant
import java.util.Objects

class BloodGlucose private constructor(
    val glucose: Float,
    val timestamp: Instant
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other == null || BloodGlucose::class.java != other.javaClass) {
            return false
        }

        return this.glucose == (other as BloodGlucose).glucose
                && this.timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        return Objects.hash(glucose, timestamp)
    }

    override fun describeContents() = 0

    /**
     * Field order here is the wire format, so changing it without changing
     * Creator.createFromParcel to match would swap or corrupt the values read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(glucose)
        parcel.writeSerializable(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BloodGlucose?> = Creator()

        fun of(
            glucose: Float,
            timestamp: Instant
        ): BloodGlucose = BloodGlucose(glucose, timestamp)
    }

    class Creator : Parcelable.Creator<BloodGlucose?> {
        override fun createFromParcel(parcel: Parcel): BloodGlucose? {
            return BloodGlucose(
                parcel.readFloat(),
                parcel.readSerializable() as Instant
            )
        }

        override fun newArray(size: Int): Array<BloodGlucose?> {
            return arrayOfNulls(size)
        }
    }
}
