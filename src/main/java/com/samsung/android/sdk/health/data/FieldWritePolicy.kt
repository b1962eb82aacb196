/*
 * Write policy for fields. It lists the sleep score as read-only, and its write check rejects
 * access mode 0.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.data.Field
import com.samsung.android.sdk.health.data.error.InvalidRequestException
import com.samsung.android.sdk.health.data.request.DataType

object FieldWritePolicy : FieldHandler {
    override val readOnlyFields: Set<Field<*>> = setOf(DataType.SleepType.SLEEP_SCORE)

    /**
     * Example: access mode 0 on a field named X throws InvalidRequestException 1001 with "X does
     * not support write operations". Any other mode, such as 1, returns the value untouched.
     */
    override fun <T : Any> checkWriteValue(field: Field<T>, value: T, accessMode: Int): T {
        // Access mode 0 is rejected for these fields
        if (accessMode == 0) {
            throw InvalidRequestException(1001, "${field.name} does not support write operations")
        }
        return value
    }

    override fun <T : Any> passValue(field: Field<T>, value: T): T {
        return value;
    }
}
