/*
 * Pairs a data type with an access type in a Parcelable value built through of() or CREATOR; two
 * permissions are equal when their data type names and access types match.
 */
package com.samsung.android.sdk.health.data.permission

import android.os.Parcel
import android.os.Parcelable
import com.samsung.android.sdk.health.data.request.DataType
import java.util.Objects

/**
 * Data class for pairing [DataType] and corresponding [AccessType].
 */
class Permission private constructor(
    /**
     * Data type to access
     */
    val dataType: DataType,

    /**
     * Requested access type for specified [dataType]
     */
    val accessType: AccessType
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Permission> = object : Parcelable.Creator<Permission> {
            // Reads the fields in the order writeToParcel writes them: first the data type as a
            // Parcelable, then the access type from its enum name; a missing value makes !! throw.
            override fun createFromParcel(parcel: Parcel) = Permission(
                    parcel.readParcelable(Permission::class.java.classLoader)!!,
                    AccessType.valueOf(parcel.readString()!!),
                )
            override fun newArray(size: Int) = arrayOfNulls<Permission>(size)
        }

        @JvmStatic
        fun of(dataType: DataType, accessType: AccessType) = Permission(dataType, accessType)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null || javaClass != other.javaClass)
            return false
        val that = other as Permission
        // Data types are compared by name only, and hashCode hashes that same name and access
        // type, so equal permissions share a hash.
        return dataType.name == that.dataType.name
                && accessType == that.accessType
    }

    override fun hashCode() = Objects.hash(dataType.name, accessType)

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(dataType, flags)
        parcel.writeString(accessType.name)
    }
}
