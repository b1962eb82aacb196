/*
 * Holds a fixed, in-memory catalogue of evidence rules. Each rule ties a coaching domain to a
 * supported claim, the product use that claim permits and a guardrail that limits it. Callers look
 * up a single rule by id through rule. The audit method checks the whole catalogue against
 * structural requirements and collects every problem rather than stopping at the first. The list
 * is built once, when the object is first accessed, and neither method changes it.
 */
package app.alvovel.analytics

import java.time.LocalDate

object CoachEvidenceRegistry {
    /**
     * Strength labels the kind of evidence behind a rule; nothing in this object ranks or compares
     * the values, so their declaration order carries no weight here.
     */
    enum class Strength {
        CONSENSUS,
        SYSTEMATIC_REVIEW,
        RANDOMIZED_TRIAL,
        LARGE_OBSERVATIONAL,
        CONTROLLED_LAB
    }

    /**
     * Domain groups rules by topic, and several rules may share one domain, as SLEEP does in the
     * list below.
     */
    enum class Domain {
        SLEEP,
        TRAINING_TIMING,
        CAFFEINE,
        SUBJECTIVE_LOAD,
        TRAINING_LOAD,
        VIGILANCE
    }

    data class Rule(
        val id: String,
        val domain: Domain,
        val strength: Strength,
        val supportedClaim: String,
        val allowedProductUse: String,
        val guardrail: String,
        val sourceUrl: String,
        val reviewedOn: LocalDate
    )

    /**
     * passed is derived from issues being empty, so the two fields never disagree.
     */
    data class Audit(val passed: Boolean, val issues: List<String>)

    /**
     * Ids should be unique so that lookup by id is unambiguous; audit reports any id that appears
     * more than once.
     */
    val rules = listOf(
        Rule(
            id = "sleep-athlete-individual-v1",
            domain = Domain.SLEEP,
            strength = Strength.CONSENSUS,
            supportedClaim = "Athlete sleep needs and useful interventions vary by person and context.",
            allowedProductUse = "Personalize sleep opportunities and describe persistent timing or duration patterns.",
            guardrail = "Do not impose one universal sleep need or diagnose a sleep disorder.",
            sourceUrl = "https://pubmed.ncbi.nlm.nih.gov/33144349/",
            reviewedOn = LocalDate.of(2026, 7, 18)
        ),
        Rule(
            id = "evening-exercise-dose-v1",
            domain = Domain.TRAINING_TIMING,
            strength = Strength.LARGE_OBSERVATIONAL,
            supportedClaim = "The association between evening exercise and sleep depends on both timing and exercise strain.",
            allowedProductUse = "Give harder or longer planned sessions more separation from the expected sleep opportunity.",
            guardrail = "Do not apply a universal two-hour exercise ban or claim that one late session caused poor sleep.",
            sourceUrl = "https://www.nature.com/articles/s41467-025-58271-x",
            reviewedOn = LocalDate.of(2026, 7, 18)
        ),
        Rule(
            id = "caffeine-sleep-window-v1",
            domain = Domain.CAFFEINE,
            strength = Strength.RANDOMIZED_TRIAL,
            supportedClaim = "A substantial caffeine dose can disrupt sleep when consumed six hours before bedtime.",
            allowedProductUse = "Protect an upcoming sleep opportunity after explicitly logged late caffeine.",
            guardrail = "Dose, habitual use and personal response matter; a coffee log is not proof of harm.",
            sourceUrl = "https://pubmed.ncbi.nlm.nih.gov/24235903/",
            reviewedOn = LocalDate.of(2026, 7, 18)
        ),
        Rule(
            id = "subjective-monitoring-v1",
            domain = Domain.SUBJECTIVE_LOAD,
            strength = Strength.SYSTEMATIC_REVIEW,
            supportedClaim = "Self-reported stress, fatigue, soreness and well-being can add useful athlete-monitoring context.",
            allowedProductUse = "Let an explicit check-in narrow a plan or become a reason to reassess.",
            guardrail = "A missing check-in is unknown and never a negative signal.",
            sourceUrl = "https://pubmed.ncbi.nlm.nih.gov/26423706/",
            reviewedOn = LocalDate.of(2026, 7, 18)
        ),
        Rule(
            id = "load-health-consensus-v1",
            domain = Domain.TRAINING_LOAD,
            strength = Strength.CONSENSUS,
            supportedClaim = "Training-load management is relevant to health and performance, with important sport and person differences.",
            allowedProductUse = "Use recent load as one input to progression and recovery decisions.",
            guardrail = "Do not turn ACWR, monotony or one load change into a deterministic injury probability.",
            sourceUrl = "https://pubmed.ncbi.nlm.nih.gov/27535989/",
            reviewedOn = LocalDate.of(2026, 7, 18)
        ),
        Rule(
            id = "wearable-sleep-limits-v1",
            domain = Domain.SLEEP,
            strength = Strength.SYSTEMATIC_REVIEW,
            supportedClaim = "Consumer wearables are generally more dependable for sleep timing and duration than exact stage classification.",
            allowedProductUse = "Use stages as supporting context while giving timing and duration greater evidentiary weight.",
            guardrail = "Do not let one wearable stage estimate diagnose pathology or independently close training.",
            sourceUrl = "https://pubmed.ncbi.nlm.nih.gov/36016077/",
            reviewedOn = LocalDate.of(2026, 7, 18)
        ),
        Rule(
            id = "wake-circadian-performance-v1",
            domain = Domain.VIGILANCE,
            strength = Strength.CONTROLLED_LAB,
            supportedClaim = "Time awake, circadian phase and accumulated sleep loss jointly affect vigilant attention.",
            allowedProductUse = "Use measured wake time as one component of time-aware coaching and Capacity.",
            guardrail = "Clock time alone cannot establish impairment; abstain when wake time is unavailable.",
            sourceUrl = "https://pubmed.ncbi.nlm.nih.gov/27019198/",
            reviewedOn = LocalDate.of(2026, 7, 18)
        )
    )

    /**
     * Scans the list in order and returns the first match, so with a duplicated id the earlier
     * entry wins, and an unknown id yields null.
     */
    fun rule(id: String): Rule? = rules.firstOrNull { it.id == id }

    /**
     * asOf defaults to the system's current date, so the future-date check can pass or fail
     * depending on when it runs; pass a fixed date for repeatable results.
     */
    fun audit(asOf: LocalDate = LocalDate.now()): Audit {
        val issues = buildList {
            // Grouping by id and keeping only groups larger than one reports each duplicated id
            // once, however often it repeats; three rules sharing one id give a single message.
            rules.groupBy { it.id }.filterValues { it.size > 1 }.keys.forEach {
                add("Duplicate evidence id: $it")
            }
            // Each rule is checked independently and can add several messages, one for each failed
            // check.
            rules.forEach { rule ->
                if (rule.id.isBlank()) add("Evidence rule has no id.")
                if (!rule.sourceUrl.startsWith("https://")) add("${rule.id} has no HTTPS source.")
                // A blank value in any one of the three text fields, whether empty or only
                // whitespace, yields a single combined message rather than one per field.
                if (rule.supportedClaim.isBlank() || rule.allowedProductUse.isBlank() || rule.guardrail.isBlank()) {
                    add("${rule.id} has an incomplete product contract.")
                }
                // isAfter is strict, so a review date equal to asOf passes and only later dates
                // are reported.
                if (rule.reviewedOn.isAfter(asOf)) add("${rule.id} has a future review date.")
            }
        }
        return Audit(issues.isEmpty(), issues)
    }
}
