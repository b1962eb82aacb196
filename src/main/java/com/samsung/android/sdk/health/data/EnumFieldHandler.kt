/*
 * Maps enum-typed DataType fields to and from their ordinal integers for storage. The handler
 * claims a fixed set of five fields. serialize works on any Enum, whatever the field. deserialize
 * picks the enum class from the field and maps the stored index back to a constant. At version 0
 * the first constant, ordinal 0, is rejected. At other versions it passes through. On reading, an
 * out-of-range index falls back to the first constant instead of failing. A null value yields null
 * both ways.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.data.Field
import com.samsung.android.sdk.health.data.error.InvalidRequestException
import com.samsung.android.sdk.health.data.request.DataType

internal object EnumFieldHandler : FieldHandler {
    /**
     * These are the fields this handler reports as supported; deserialize has a branch for each of
     * them.
     */
    private val enumFields: Set<Field> = setOf(
        DataType.ExerciseType.EXERCISE_TYPE,
        DataType.BloodGlucoseType.MEASUREMENT_TYPE,
        DataType.BloodGlucoseType.MEAL_STATUS,
        DataType.BloodGlucoseType.SAMPLE_SOURCE_TYPE,
        DataType.NutritionType.MEAL_TYPE,
    )

    override fun getSupportedFields(): Set<Field> = enumFields

    /**
     * The value is cast to Enum, so a non-enum value throws ClassCastException. For example, a
     * constant at ordinal 3 becomes 3 at any version, but a constant at ordinal 0 throws
     * InvalidRequestException 1001 when version is 0.
     */
    override fun serialize(field: Field, value: Any?, version: Int): Any? {
        (value as Enum<*>?)?.let { enumVal ->
            when (version) {
                0 -> {
                    if (enumVal.ordinal == 0) {
                        throw InvalidRequestException(
                            1001,
                            "The enum value should not be of undefined type. It needs to be explicitly specified"
                        )
                    }
                    return enumVal.ordinal
                }
                else -> return enumVal.ordinal
            }
        }
        return null
    }

    /**
     * The value is cast to Int. For example, with 5 constants, index 2 returns the third constant,
     * while 7 or -1 returns the constant at index 0. A field with no matching branch falls out of
     * the when and returns null.
     */
    override fun deserialize(field: Field, value: Any?): Any? {
        (value as Int?)?.let { index: Int ->
            when (field) {
                DataType.ExerciseType.EXERCISE_TYPE -> {
                    // enumConstants is null only for a non-enum class; that case returns null
                    // rather than throwing.
                    val exerciseEnums = DataType.ExerciseType.PredefinedExerciseType::class.java.enumConstants
                        ?: return null
                    return if (index in (0 until exerciseEnums.size)) exerciseEnums[index] else exerciseEnums[0]
                }
                DataType.BloodGlucoseType.MEASUREMENT_TYPE -> {
                    val measurementEnums = DataType.BloodGlucoseType.MeasurementType::class.java.enumConstants
                        ?: return null
                    return if (index in (0 until measurementEnums.size)) measurementEnums[index] else measurementEnums[0]
                }
                DataType.BloodGlucoseType.MEAL_STATUS -> {
                    val mealStatusEnums = DataType.BloodGlucoseType.MealStatus::class.java.enumConstants
                        ?: return null
                    return if (index in (0 until mealStatusEnums.size)) mealStatusEnums[index] else mealStatusEnums[0]
                }
                DataType.BloodGlucoseType.SAMPLE_SOURCE_TYPE -> {
                    val sourceTypeEnums = DataType.BloodGlucoseType.SampleSourceType::class.java.enumConstants
                        ?: return null
                    return if (index in (0 until sourceTypeEnums.size)) sourceTypeEnums[index] else sourceTypeEnums[0]
                }
                DataType.NutritionType.MEAL_TYPE -> {
                    val mealEnums = DataType.NutritionType.MealType::class.java.enumConstants
                        ?: return null
                    return if (index in (0 until mealEnums.size)) mealEnums[index] else mealEnums[0]
                }
            }
        }
        return null
    }
}
