package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import java.security.MessageDigest
import java.time.LocalDate
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Registers personal predictions, corrections and field tests, and summarises
 * their calibration week by week. An outcome only counts when it comes from the
 * same source and epoch as the registered prediction.
 */
object PersonalValidationLab {

    /**
     * fieldTest picks a protocol with first on the result's kind, so a FieldTestResult whose kind
     * has no entry in this list throws NoSuchElementException there.
     */
    val protocols: List<FieldTestProtocol> = listOf(
        FieldTestProtocol(
            FieldTestKind.BRIEF_ALERTNESS,
            "Three-minute alertness check",
            "Use the same phone, seated, at a similar local time for 50 valid stimuli. Respond only when the stimulus appears; retain median response, slowest result, lapses and false starts.",
            "milliseconds", 5,
            "This measures task alertness under this protocol. It does not diagnose impairment or certify safety for driving or work."
        ),
        FieldTestProtocol(
            FieldTestKind.SUBMAXIMAL_STEADY_HR,
            "Repeatable submaximal session",
            "Repeat the same mode, pace or power, duration and conditions. Compare mean heart rate from the final 30-60 seconds only when steady-state coverage is adequate.",
            "beats per minute", 4,
            "Stop for pain, faintness, severe or unusual breathlessness, or other concerning symptoms. This is not a maximal test or VO2max measurement."
        ),
        FieldTestProtocol(
            FieldTestKind.ONE_MINUTE_HR_RECOVERY,
            "One-minute heart-rate recovery",
            "After a comparable planned effort, record the difference between end-exercise heart rate and heart rate exactly 60 seconds into the same recovery posture.",
            "beats per minute", 4,
            "Alvovel compares repeatable personal results only. It does not apply clinical diagnostic cutoffs from supervised stress tests."
        )
    )

    /**
     * The id hashes the created day, target day, metric, range, normalised source, epoch and
     * model, but not rationale or evidenceCutoffDay. Two predictions differing only in those
     * fields therefore get the same id. The source is stored in its baseSource form so resolve can
     * compare it directly.
     */
    fun prediction(
        createdDay: LocalDate,
        targetDay: LocalDate,
        metricKey: String,
        expectedRange: ClosedFloatingPointRange<Double>,
        sourceId: String,
        epochId: String,
        modelId: String,
        rationale: String,
        evidenceCutoffDay: LocalDate = createdDay
    ): PersonalPrediction {
        // The target must be strictly later than the creation day, so a same-day prediction is
        // rejected.
        require(targetDay.isAfter(createdDay)) { "Predictions must be registered before the outcome day." }
        require(!evidenceCutoffDay.isAfter(createdDay)) { "Evidence cutoff cannot be after prediction creation." }
        // NaN or infinite bounds and reversed bounds are rejected, while a single-point range such
        // as 5.0..5.0 is allowed.
        require(expectedRange.start.isFinite() && expectedRange.endInclusive.isFinite() && expectedRange.start <= expectedRange.endInclusive)
        val id = "prediction-" + sha256(
            listOf(createdDay, targetDay, metricKey, expectedRange, BodySourceIds.baseSource(sourceId), epochId, modelId)
                .joinToString("|")
        ).take(20)
        return PersonalPrediction(
            id = id,
            createdDay = createdDay.toString(),
            evidenceCutoffDay = evidenceCutoffDay.toString(),
            targetDay = targetDay.toString(),
            metricKey = metricKey,
            expectedLow = expectedRange.start,
            expectedHigh = expectedRange.endInclusive,
            sourceId = BodySourceIds.baseSource(sourceId),
            epochId = epochId,
            modelId = modelId,
            rationale = rationale
        )
    }

    fun resolve(
        prediction: PersonalPrediction,
        asOfDay: LocalDate,
        observedValue: Double?,
        observedSourceId: String?,
        observedEpochId: String?
    ): PersonalPredictionOutcome {
        // The target day is stored as an ISO string and parsed back here. On the target day itself
        // the prediction already resolves.
        if (asOfDay.isBefore(LocalDate.parse(prediction.targetDay))) {
            return PersonalPredictionOutcome(
                prediction, PersonalPredictionStatus.PENDING, null, null, null,
                "The outcome window has not occurred yet."
            )
        }
        // A null observed source never matches. Otherwise both sides are compared in baseSource
        // form, because the prediction's source was normalised when it was created.
        val sourceMatches = observedSourceId != null &&
            BodySourceIds.baseSource(observedSourceId) == prediction.sourceId
        val epochMatches = observedEpochId == prediction.epochId
        // A missing, NaN or infinite value, or any source or epoch mismatch, gives WITHHELD with
        // resolvedDay set. weeklyReport still drops it by status.
        if (!sourceMatches || !epochMatches || observedValue == null || !observedValue.isFinite()) {
            return PersonalPredictionOutcome(
                prediction, PersonalPredictionStatus.WITHHELD, null, null, asOfDay.toString(),
                "The outcome is missing or belongs to a different source epoch."
            )
        }
        // Error is measured from the interval midpoint, not the nearest bound, and both bounds
        // count as in range. With 60..70, observing 72 gives OUTSIDE with error 7, and observing
        // 68 gives IN_RANGE with error 3.
        val median = (prediction.expectedLow + prediction.expectedHigh) / 2.0
        val inRange = observedValue in prediction.expectedLow..prediction.expectedHigh
        return PersonalPredictionOutcome(
            prediction = prediction,
            status = if (inRange) PersonalPredictionStatus.OBSERVED_IN_RANGE else PersonalPredictionStatus.OBSERVED_OUTSIDE_RANGE,
            observedValue = observedValue,
            absoluteError = abs(observedValue - median),
            resolvedDay = asOfDay.toString(),
            reason = if (inRange) "The same-source outcome landed inside the registered interval."
            else "The same-source outcome landed outside the registered interval; this is calibration evidence, not a user failure."
        )
    }

    fun fieldTest(
        result: FieldTestResult,
        prior: List<FieldTestResult>,
        asOfDay: LocalDate
    ): FieldTestRead {
        val protocol = protocols.first { it.kind == result.kind }
        // An unparseable day becomes null, which later makes the result INVALID.
        val day = runCatching { LocalDate.parse(result.day) }.getOrNull()
        // A prior result is comparable when it shares kind, protocol version, base source (both
        // null also match) and epoch, and is completed, finite and unconfounded. The day check
        // compares strings, which orders ISO dates correctly and lets same-day tests count. The
        // result itself is excluded by id.
        val comparable = prior.filter {
            it.kind == result.kind &&
                it.protocolVersion == result.protocolVersion &&
                it.protocolCompleted &&
                it.primaryValue?.isFinite() == true &&
                it.confounders.isEmpty() &&
                it.day <= result.day &&
                it.id != result.id &&
                it.sourceId?.let(BodySourceIds::baseSource) == result.sourceId?.let(BodySourceIds::baseSource) &&
                it.epochId == result.epochId
        }
        // The baseline is the median of the comparable values, or null when there are none.
        val baseline = comparable.mapNotNull { it.primaryValue }.takeIf { it.isNotEmpty() }?.median()
        // Results dated after asOfDay are invalid, even when every protocol condition was met.
        val isValid = day != null && !day.isAfter(asOfDay) && result.protocolCompleted &&
            result.primaryValue?.isFinite() == true && result.confounders.isEmpty()
        // Example: priors of 300, 320 and 340 ms give a baseline of 320, so a valid 350 ms result
        // has a delta of 30.
        val delta = if (isValid && baseline != null) result.primaryValue!! - baseline else null
        // INVALID is checked first, so history never rescues a bad test. With a minimum of 5 and 3
        // comparable tests the quality is COMPARABLE, and the message asks for 2 more.
        val quality = when {
            !isValid -> FieldTestQuality.INVALID
            comparable.size >= protocol.minimumComparableTests -> FieldTestQuality.PERSONAL_BASELINE
            comparable.isNotEmpty() -> FieldTestQuality.COMPARABLE
            else -> FieldTestQuality.FORMING
        }
        val message = when (quality) {
            FieldTestQuality.INVALID -> "This test is not comparable because the fixed protocol was incomplete or confounded."
            FieldTestQuality.FORMING -> "First valid test saved. Alvovel will not judge it against a population cutoff."
            FieldTestQuality.COMPARABLE -> "A personal reference is forming; ${protocol.minimumComparableTests - comparable.size} more comparable test(s) are needed."
            // Here delta is null only when comparable is empty, which is the only case where the
            // 0.0 fallback prints.
            FieldTestQuality.PERSONAL_BASELINE -> "Result differs from the same-protocol personal median by ${(delta ?: 0.0).format()} ${protocol.outcomeUnit}. This is a trend observation, not a diagnosis."
        }
        return FieldTestRead(result, quality, delta, comparable.size, message)
    }

    fun weeklyReport(
        weekEnding: LocalDate,
        outcomes: List<PersonalPredictionOutcome>,
        corrections: List<PersonalCorrection>,
        fieldTests: List<FieldTestRead>,
        experiments: List<CoachExperimentMemory>
    ): PersonalCalibrationReport {
        // The week spans seven days inclusive, from weekEnding minus 6 through weekEnding.
        val start = weekEnding.minusDays(6)
        // Null or unparseable day strings are treated as outside the week rather than failing.
        fun inWeek(rawDay: String?): Boolean {
            val day = rawDay?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return false
            return !day.isBefore(start) && !day.isAfter(weekEnding)
        }
        val resolved = outcomes.filter {
            // Unlike inWeek, this parses resolvedDay directly, so a malformed day here throws
            // DateTimeParseException.
            val day = it.resolvedDay?.let { raw -> LocalDate.parse(raw) }
            // PENDING and WITHHELD outcomes are excluded, so only observed outcomes enter the
            // calibration figures.
            day != null && !day.isBefore(start) && !day.isAfter(weekEnding) &&
                it.status in setOf(PersonalPredictionStatus.OBSERVED_IN_RANGE, PersonalPredictionStatus.OBSERVED_OUTSIDE_RANGE)
        }
        val absErrors = resolved.mapNotNull { it.absoluteError }
        // Signed error is the observed value minus the interval midpoint, so a positive mean means
        // outcomes ran above centre.
        val signedErrors = resolved.mapNotNull { out ->
            out.observedValue?.minus((out.prediction.expectedLow + out.prediction.expectedHigh) / 2.0)
        }
        // Coverage is the in-range share as a rounded percent, so 2 of 3 gives 67. It is null when
        // nothing resolved.
        val coverage = resolved.takeIf { it.isNotEmpty() }
            ?.let { rows -> (100.0 * rows.count { it.status == PersonalPredictionStatus.OBSERVED_IN_RANGE } / rows.size).roundToInt() }
        // Despite the name, this is the median of the absolute errors, not their mean.
        val mae = if (absErrors.isEmpty()) null else absErrors.median()
        val bias = if (signedErrors.isEmpty()) null else signedErrors.average()
        val correctionCount = corrections.count { inWeek(it.recordedDay) }
        val validTests = fieldTests.count { inWeek(it.result.day) && it.quality != FieldTestQuality.INVALID }
        // Experiments are counted without any week filter. An experiment counts as completed only
        // when its protocol is complete and its source stable, and every other one counts as
        // incomplete.
        val completed = experiments.count { it.protocolComplete && it.sourceStable }
        val incomplete = experiments.size - completed
        // Fewer than three resolved outcomes wins over any coverage. For signed errors 1, -2, 3,
        // -1, the absolute median is 1.5 and the bias is 0.25, so with coverage of at least 70 the
        // result is "strengthened".
        val confidence = when {
            resolved.size < 3 -> "Not enough resolved predictions to change certainty"
            coverage != null && coverage >= 70 && abs(bias ?: 0.0) <= (mae ?: Double.MAX_VALUE) -> "Calibration evidence strengthened"
            coverage != null && coverage < 50 -> "Calibration needs review"
            else -> "Calibration remained stable"
        }
        val limitations = buildList {
            if (resolved.size < 3) add("Fewer than three prospective outcomes resolved this week.")
            // This check looks at every field test passed in, not only those dated within the
            // week.
            if (fieldTests.none { it.quality == FieldTestQuality.PERSONAL_BASELINE }) add("No field-test protocol has a mature personal reference yet.")
            if (experiments.isEmpty()) add("No registered personal experiment contributed this week.")
        }
        // The fingerprint covers the week, resolved ids with statuses, correction and test counts,
        // confidence and limitations. Coverage, error figures and experiment counts are left out,
        // so changing only those keeps the same hash.
        val hash = sha256(
            listOf(weekEnding, resolved.map { it.prediction.id to it.status }, correctionCount, validTests, confidence, limitations)
                .joinToString("|")
        )
        return PersonalCalibrationReport(
            weekEnding.toString(),
            resolved.size,
            coverage,
            mae,
            bias,
            correctionCount,
            validTests,
            incomplete,
            completed,
            confidence,
            limitations,
            hash
        )
    }

    /**
     * The id hashes every input, so identical corrections always share an id.
     */
    fun correction(
        targetRecordId: String,
        recordedDay: LocalDate,
        field: String,
        priorValue: String,
        correctedValue: String,
        reason: String
    ): PersonalCorrection {
        // Blank prior or corrected values are allowed, but the target, field and reason must not
        // be blank.
        require(targetRecordId.isNotBlank() && field.isNotBlank() && reason.isNotBlank())
        // This is an exact string comparison, so "5" and "5.0" count as a change.
        require(priorValue != correctedValue) { "A correction must change the recorded value." }
        val id = "correction-" + sha256(
            listOf(targetRecordId, recordedDay, field, priorValue, correctedValue, reason).joinToString("|")
        ).take(20)
        return PersonalCorrection(
            id = id,
            targetRecordId = targetRecordId,
            recordedDay = recordedDay.toString(),
            field = field,
            priorValue = priorValue,
            correctedValue = correctedValue,
            reason = reason
        )
    }

    /**
     * Locale.US keeps a decimal point whatever the device locale is.
     */
    private fun Double.format(): String = String.format(Locale.US, "%.1f", this)

    /**
     * The list must not be empty, or the index fails, which is why callers check emptiness first.
     * For [3, 1, 2, 4], sorting gives a middle of 2, and the result is (2 + 3) / 2 = 2.5.
     */
    private fun List<Double>.median(): Double {
        val sorted = sorted()
        val middle = sorted.size / 2
        return if (sorted.size % 2 == 0) (sorted[middle - 1] + sorted[middle]) / 2.0 else sorted[middle]
    }

    /**
     * The result is 64 lowercase hex characters, and the id builders keep the first 20.
     */
    private fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
