/*
 * Holds a skin-temperature value with its min and max over a time span, as an immutable Parcelable
 * value. The constructor is private and the companion has no factory, so the shown code creates
 * instances only through Creator from a Parcel, with no check that start precedes end. Field order
 * in writeToParcel must match createFromParcel, and equals and hashCode cover all five fields.
 */
package com.samsung.android.sdk.health.data.data.entries

import android.os.Parcel
import android.os.Parcelable
import java.time.Instant
import java.util.Objects

class SkinTemperature private constructor(
    val skinTemperature: Float,
    val min: Float,
    val max: Float,
    val startTime: Instant,
    val endTime: Instant,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other == null || SkinTemperature::class.java != other.javaClass) {
            return false
        }

        return this.skinTemperature == (other as SkinTemperature).skinTemperature
                && this.min == other.min
                && this.max == other.max
                && this.startTime == other.startTime
                && this.endTime == other.endTime
    }

    override fun hashCode(): Int {
        return Objects.hash(skinTemperature, min, max, startTime, endTime)
    }

    override fun describeContents() = 0

    /**
     * The wire format is positional: skinTemperature, min, max, startTime and endTime, read back
     * in exactly this sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(skinTemperature)
        parcel.writeFloat(min)
        parcel.writeFloat(max)
        parcel.writeSerializable(startTime)
        parcel.writeSerializable(endTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SkinTemperature?> = Creator()
    }

    class Creator : Parcelable.Creator<SkinTemperature?> {
        override fun createFromParcel(parcel: Parcel): SkinTemperature? {
            return SkinTemperature(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readSerializable() as Instant,
                parcel.readSerializable() as Instant
            )
        }

        override fun newArray(size: Int): Array<SkinTemperature?> {
            // Returns an array of nulls sized for the caller to fill with unparceled entries.
            return arrayOfNulls(size)
        }
    }
}
