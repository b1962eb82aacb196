/*
 * Holds a heart-rate value with its min and max over a time span, as an immutable Parcelable
 * value. Callers build it through of(), which rejects a span whose start is after its end, while
 * Creator rebuilds it from a Parcel without that check. writeToParcel and createFromParcel must
 * keep the same five-field order, and equals and hashCode cover all five fields.
 */
package com.samsung.android.sdk.health.data.data.entries

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.sdk.health.data.error.InvalidRequestException
import java.time.Instant
import java.util.Objects

class HeartRate private constructor(
    val heartRate: Float,
    val min: Float,
    val max: Float,
    val startTime: Instant,
    val endTime: Instant,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other == null || HeartRate::class.java != other.javaClass) {
            return false
        }

        return this.heartRate == (other as HeartRate).heartRate
                && this.min == other.min
                && this.max == other.max
                && this.startTime == other.startTime
                && this.endTime == other.endTime
    }

    override fun hashCode(): Int {
        return Objects.hash(heartRate, min, max, startTime, endTime)
    }

    override fun describeContents() = 0

    /**
     * Writes three floats then two Instants, and createFromParcel reads them by position, so
     * reordering here without matching it there mixes up min, max and the times.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(heartRate)
        parcel.writeFloat(min)
        parcel.writeFloat(max)
        parcel.writeSerializable(startTime)
        parcel.writeSerializable(endTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HeartRate?> = Creator()

        fun of(
            heartRate: Float,
            min: Float,
            max: Float,
            startTime: Instant,
            endTime: Instant,
        ): HeartRate {
            if (startTime == null) {
                throw InvalidRequestException(1001, "Start time must be set")
            }
            if (endTime == null) {
                throw InvalidRequestException(1001, "End time must be set")
            }

            // Equal start and end pass, so a zero-length span such as 10:00 to 10:00 is accepted,
            // and only a span like 10:01 to 10:00 throws.
            if (startTime > endTime) {
                throw InvalidRequestException(
                    1001,
                    "End time can not be less than start time"
                )
            }

            return HeartRate(heartRate, min, max, startTime, endTime)
        }
    }

    class Creator : Parcelable.Creator<HeartRate?> {
        /**
         * The time-order check in of() is not repeated here, so the parcel's values are taken as
         * they are.
         */
        override fun createFromParcel(parcel: Parcel): HeartRate? {
            return HeartRate(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readSerializable() as Instant,
                parcel.readSerializable() as Instant
            )
        }

        override fun newArray(size: Int): Array<HeartRate?> {
            return arrayOfNulls(size)
        }
    }
}
