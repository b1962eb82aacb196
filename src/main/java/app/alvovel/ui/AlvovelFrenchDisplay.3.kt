package app.alvovel.ui

/**
 * Holds English-to-French display strings for Alvovel screens; every entry is a fixed pair, with no
 * plurals or number formatting.
 */
object AlvovelFrenchDisplay {
    /**
     * This is a List rather than a Map, so entry order is kept. Longer phrases come before the
     * shorter words they contain ("today's plan" before "today's", "Last session:" before
     * "session", "Body model" before "Capacity"). Keep new multi-word phrases above any single
     * word they include.
     */
    private val phrases = listOf(
        "Yesterday already carried a hard Exertion load" to
            "Hier comportait déjà une charge d'effort élevée",
        "Recent Exertion rose faster than your established load" to
            "L'effort récent a augmenté plus vite que votre charge habituelle",
        "Your recent HRV trend does not support another quality session" to
            "La tendance récente de votre VFC ne soutient pas une autre séance intense",
        "Today's HRV is below the range that supports quality work" to
            "La VFC du jour est sous la plage qui soutient un travail intense",
        "Recovery is stable but below the quality-session gate" to
            "La récupération est stable, mais sous le seuil requis pour une séance intense",
        "Accumulated load is still elevated" to "La charge accumulée demeure élevée",
        "Your signals support normal training, without a reason to force intensity" to
            "Vos signaux soutiennent un entraînement normal, sans raison de forcer l'intensité",
        "Recovery has been steady" to "La récupération est demeurée stable",
        "Follow the planned easy-to-moderate dose and finish with reserve" to
            "Suivez la dose facile à modérée prévue et terminez avec de la réserve",
        "Last session:" to "Dernière séance :",
        "vs start" to "par rapport au début",
        "peak" to "pic",
        "This is worth watching, but it does not overrule today's plan." to
            "Ce signal mérite d'être surveillé, mais il ne remplace pas le plan d'aujourd'hui.",
        "High stress is logged. Alvovel treats it as context and will compare it with reaction time, sleep, and morning signals." to
            "Un stress élevé est enregistré. Alvovel le traite comme un contexte et le comparera au temps de réaction, au sommeil et aux signaux matinaux.",
        "Low drive is logged. Alvovel will compare it with sleep, life stress, reaction time, and workout response before learning from it." to
            "Une faible motivation est enregistrée. Alvovel la comparera au sommeil, au stress quotidien, au temps de réaction et à la réponse à l'entraînement avant d'en tirer une tendance.",
        "Very low capacity" to "Capacité très faible",
        "Limited capacity" to "Capacité limitée",
        "Moderate capacity" to "Capacité modérée",
        "High capacity" to "Capacité élevée",
        "Low capacity" to "Capacité faible",
        "Based on your data" to "Selon vos données",
        "I can answer once today's body model is ready" to
            "Je pourrai répondre lorsque le modèle corporel d'aujourd'hui sera prêt",
        "Ask about today's plan, why, what changed" to
            "Demandez des précisions sur le plan d'aujourd'hui, ses raisons et les changements",
        "of your current need" to "de votre besoin actuel",
        "Compared against your recent sleep need." to "Comparé à votre besoin de sommeil récent.",
        "You were close to your current need." to "Vous étiez près de votre besoin actuel.",
        "This is the gap Alvovel carries into tomorrow." to "Cet écart est reporté à demain par Alvovel.",
        "Awake time is reducing sleep quality." to "Le temps éveillé réduit la qualité du sommeil.",
        "Time in bed mostly turned into sleep." to "Le temps au lit s'est principalement transformé en sommeil.",
        "Your sleep midpoint varied by about" to "Le milieu de votre sommeil a varié d'environ",
        "minutes across recent nights." to "minutes au cours des nuits récentes.",
        "The connected provider supplied this consistency score." to
            "Le fournisseur connecté a fourni ce score de constance.",
        "Restorative share helps explain whether sleep quality matched sleep time." to
            "La part de sommeil réparateur aide à comparer la qualité à la durée.",
        "Your morning report adds context the wearable cannot measure." to
            "Votre bilan matinal ajoute un contexte que le capteur ne peut pas mesurer.",
        "Recorded HR drop:" to "Baisse de FC enregistrée :",
        "Training decision" to "Décision d'entraînement",
        "after the workout. Compare the same source with a similar finish and cooldown." to
            "après l'entraînement. Comparez la même source avec une fin et un retour au calme similaires.",
        "in range · tap a session for the report" to
            "dans la période · touchez une séance pour voir le rapport",
        "readings" to "mesures",
        // Day labels
        "Mon " to "lun. ", "Tue " to "mar. ", "Wed " to "mer. ",
        "Thu " to "jeu. ", "Fri " to "ven. ", "Sat " to "sam. ", "Sun " to "dim. ",
        // Month labels, written with a leading space.
        " Jan" to " janv.", " Feb" to " févr.", " Mar" to " mars", " Apr" to " avr.",
        " May" to " mai", " Jun" to " juin", " Jul" to " juill.", " Aug" to " août",
        " Sep" to " sept.", " Oct" to " oct.", " Nov" to " nov.", " Dec" to " déc.",
        // Short labels and units.
        "Fatigue signal" to "Signal de fatigue", "coverage" to "couverture",
        "Estimated" to "Estimé", "Source" to "Source", "vs base" to "par rapport à la référence",
        "Measured" to "Mesuré", "Start" to "Début", "Peak" to "Pic", "End" to "Fin",
        "average" to "moyenne", "avg" to "moy.", "cues" to "indications",
        "days" to "jours", "day model" to "modèle quotidien", "training" to "entraînement",
        // Domain labels.
        "Training" to "Entraînement", "workouts" to "entraînements",
        "session" to "séance", "Session" to "Séance", "workout" to "entraînement",
        "Recovery" to "Récupération", "recovery" to "récupération", "Exertion" to "Effort",
        "exertion" to "effort", "Sleep" to "Sommeil", "sleep" to "sommeil",
        "Capacity" to "Capacité", "capacity" to "capacité",
        // Terms used inside explanations.
        "today's plan" to "le plan d'aujourd'hui",
        "today's" to "d'aujourd'hui",
        "next morning" to "lendemain matin",
        "heart rate" to "fréquence cardiaque",
        "Second-half HR" to "FC en deuxième moitié",
        "pace, power and conditions were not controlled" to
            "l'allure, la puissance et les conditions n'étaient pas contrôlées",
        "body model" to "modèle corporel",
        "Body model" to "Modèle corporel",
        "body signals" to "signaux corporels",
        "nutrition" to "nutrition",
        "journal context" to "contexte du journal",
        "patterns" to "tendances",
        "confidence" to "confiance"
    )

    /**
     * True only when the whole text is a key of exact. The check does no trimming and no case
     * folding, so "Training " or "training" gives a different result from "Training".
     */
    internal fun hasReviewedExact(text: String): Boolean = exact.containsKey(text)
}
