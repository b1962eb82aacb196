package app.alvovel.ui

import java.util.Locale

// This file shows part of the AlvovelFrenchDisplay object. It holds the pattern-based
// translation of display strings into French, and the helpers that format clock
// times and month-day dates.
//
// Members used here, declared in other parts of the object:
// private val exact: Map<String, String>
// private val common: Map<String, String>
// private val phrases: List<Pair<String, String>>
object AlvovelFrenchDisplay {

    fun translate(text: String): String {
        // Lookups run in a fixed order: exact, then common, then the patterns below, then phrase
        // replacement. The first hit wins, so a string found in a map never reaches a pattern.
        exact[text]?.let { return it }
        common[text]?.let { return it }
        // Every pattern is anchored with ^ and $ and tried with matchEntire, so it must cover the
        // whole string. A partial match falls through to the next pattern. The order of the
        // patterns matters wherever two of them could match the same text.
        Regex("^(\\d+(?:\\.\\d+)?)% Recovery$").matchEntire(text)?.let {
            return "${it.groupValues[1]} % Récupération"
        }
        Regex("^(\\d+(?:\\.\\d+)?) Exertion$").matchEntire(text)?.let {
            return "Effort ${it.groupValues[1]}"
        }
        Regex("^(\\d+(?:\\.\\d+)?)% efficient$").matchEntire(text)?.let {
            return "${it.groupValues[1]} % efficace"
        }
        // The sign class accepts both the Unicode minus and the ASCII hyphen, and the sign is
        // passed through unchanged. For example, "−3 today" becomes "−3 aujourd'hui".
        Regex("^([−-]?\\d+) today$").matchEntire(text)?.let {
            return "${it.groupValues[1]} aujourd'hui"
        }
        Regex("^as of (.+)$").matchEntire(text)?.let {
            // The date goes through frenchMonthDay. If it is not a short month and a day, it is
            // returned as given.
            return "au ${frenchMonthDay(it.groupValues[1])}"
        }
        Regex("^Updated (.+)$").matchEntire(text)?.let {
            return "Mis à jour le ${frenchMonthDay(it.groupValues[1])}"
        }

        Regex("^Confirm (.+)$").matchEntire(text)?.let {
            // Captured fragments are translated recursively. A capture is always shorter than the
            // text it came from, so each recursion works on less text and eventually ends.
            return "Confirmer ${translate(it.groupValues[1])}"
        }
        Regex("^(.+) · (\\d+) paired cycles$").matchEntire(text)?.let {
            return "${it.groupValues[1]} · ${it.groupValues[2]} cycles appariés"
        }
        Regex("^Days (\\d+)-(\\d+) · A usual · B change$").matchEntire(text)?.let {
            return "Jours ${it.groupValues[1]}-${it.groupValues[2]} · A habituel · B changement"
        }
        Regex(
            "^Evidence (.+) · adherence (\\d+)% · primary: (.+)$",
        ).matchEntire(text)?.let {
            // Any confidence word other than the three listed maps to "limitées", including an
            // unexpected or empty value.
            val confidence = when (it.groupValues[1].lowercase(Locale.CANADA_FRENCH)) {
                "strong" -> "fortes"
                "moderate" -> "modérées"
                "forming" -> "en formation"
                else -> "limitées"
            }
            return "Données $confidence · adhésion ${it.groupValues[2]} % · résultat principal : ${translate(it.groupValues[3])}"
        }
        Regex("^Log each dose when consumed · cutoff (.+)$")
            .matchEntire(text)?.let {
                // The cutoff goes through frenchClock, which turns a 12-hour time into 24-hour
                // form. Text that is not a time is kept as is.
                return "Consignez chaque dose au moment de la prise · limite ${frenchClock(it.groupValues[1])}"
            }
        Regex("^Tap at lights-out\\. Target (.+)$")
            .matchEntire(text)?.let {
                return "Touchez à l'extinction des lumières. Cible ${frenchClock(it.groupValues[1])}"
            }
        Regex("^Tap when your final caloric meal ends · target before (.+)$")
            .matchEntire(text)?.let {
                return "Touchez à la fin de votre dernier repas calorique · cible avant ${frenchClock(it.groupValues[1])}"
            }
        Regex("^Your planned (\\d+) days are complete\\.$").matchEntire(text)?.let {
            return "Vos ${it.groupValues[1]} jours prévus sont terminés."
        }
        Regex("^How (.+) is calculated$").matchEntire(text)?.let {
            // The translated term is lowercased with the French locale because it sits
            // mid-sentence after "le score de".
            return "Comment le score de ${translate(it.groupValues[1]).lowercase(Locale.CANADA_FRENCH)} est calculé"
        }
        Regex("^Next: (.+)$").matchEntire(text)?.let {
            return "Ensuite : ${translate(it.groupValues[1])}"
        }
        Regex("^Save (.+) at the current time\\.$").matchEntire(text)?.let {
            // The action is lowercased for the same reason: it follows "Enregistrer" inside the
            // sentence.
            return "Enregistrer ${translate(it.groupValues[1]).lowercase(Locale.CANADA_FRENCH)} à l'heure actuelle."
        }
        Regex("^Logged at (.+) · tap to remove an incorrect entry\\.$").matchEntire(text)?.let {
            return "Enregistré à ${it.groupValues[1]} · touchez pour supprimer une entrée incorrecte."
        }
        Regex(
            "^Your planned sleep opportunity is about (.+) away, and session timing matters more as hard work moves later\\.$",
        ).matchEntire(text)?.let {
            // These are plain substring replacements. Numbers and any unit not listed stay exactly
            // as captured.
            val duration = it.groupValues[1]
                .replace("hours", "heures")
                .replace("hour", "heure")
                .replace("minutes", "minutes")
            return "Votre fenêtre de sommeil prévue est dans environ $duration, et l'heure de la séance compte davantage lorsque l'effort intense est tardif."
        }
        Regex("^Capacity is (\\d+) after (\\d+) hours awake\\. (.+)$").matchEntire(text)
            ?.let {
                // The trailing sentence is translated on its own. If no rule knows it, the phrase
                // pass may leave it in English.
                val explanation = translate(it.groupValues[3])
                return "La capacité est de ${it.groupValues[1]} après ${it.groupValues[2]} heures éveillé. $explanation"
            }
        Regex("^You have been awake about (\\d+) hours, so sleep pressure is building\\.$")
            .matchEntire(text)?.let {
                return "Vous êtes éveillé depuis environ ${it.groupValues[1]} heures; la pression de sommeil augmente."
            }
        Regex(
            "^At about (\\d+) hours awake, protect bedtime instead of adding intensity\\.$",
        ).matchEntire(text)?.let {
            return "Après environ ${it.groupValues[1]} heures éveillé, protégez l'heure du coucher au lieu d'ajouter de l'intensité."
        }
        Regex("^Last (\\d+) beats$").matchEntire(text)?.let {
            return "${it.groupValues[1]} derniers battements"
        }
        Regex(
            "^(\\d+) more comparable rated session(s?) needed before showing a personal demand ratio\\.$",
        ).matchEntire(text)?.let {
            val count = it.groupValues[1]
            // Plurality is decided by string equality with "1". Any other digit string, including
            // "0", takes the plural forms.
            val plural = if (count == "1") "" else "s"
            return "Encore $count séance$plural comparable$plural évaluée$plural requise$plural avant d'afficher un ratio de demande personnel."
        }
        Regex(
            "^([\\d.]+)x your personal rated-session reference from (\\d+) structured sessions\\.(.*)$",
        ).matchEntire(text)?.let {
            // The trailing note is chosen by substring. Any other trailing text is dropped,
            // leaving no note.
            val note = when {
                "support a bounded Capacity estimate" in it.groupValues[3] ->
                    " ${it.groupValues[2]} résultats du lendemain matin soutiennent une estimation délimitée de la Capacité."
                "Capacity is unchanged" in it.groupValues[3] ->
                    " La Capacité reste inchangée jusqu'à ce que 6 séances comparables aient des résultats complets le lendemain matin."
                else -> ""
            }
            return "${it.groupValues[1]}x votre référence personnelle de séances évaluées, selon ${it.groupValues[2]} séances structurées.$note"
        }
        Regex("^Rated strength demand was ([\\d.]+)x your personal reference\\.$")
            .matchEntire(text)?.let {
                return "La demande de musculation évaluée représentait ${it.groupValues[1]}x votre référence personnelle."
            }
        // This catch-all for "... response" sits below the more specific response sentences. Those
        // end with other words, so they never match here.
        Regex("^(.+) response$").matchEntire(text)?.let {
            return "Réponse · ${translate(it.groupValues[1])}"
        }
        Regex(
            "^The response is inconclusive because (.+) could also explain the next morning\\.$",
        ).matchEntire(text)?.let {
            // The replacements apply in order as substrings. A reason not in this list stays in
            // English inside the French sentence.
            val reason = it.groupValues[1]
                .replace("sick signs", "des signes de maladie")
                .replace("pain or injury", "une douleur ou une blessure")
                .replace("sleep disruption", "un sommeil perturbé")
                .replace("travel", "un voyage")
                .replace("alcohol", "l'alcool")
            return "La réponse est incertaine, car $reason pourrait aussi expliquer le lendemain matin."
        }
        Regex("^(.+) Alvovel will not learn across that boundary\\.$").matchEntire(text)?.let {
            return "${translate(it.groupValues[1])} Alvovel n'apprendra pas au-delà de cette limite."
        }
        Regex("^You're on the latest \\((.+)\\)\\.$").matchEntire(text)?.let {
            return "Vous utilisez la dernière version (${it.groupValues[1]})."
        }
        // This must stay above the general "Version (.+)" rule. Otherwise "Version 2 is available"
        // would become "Version 2 is available" with only the prefix handled.
        Regex("^Version (.+) is available$").matchEntire(text)?.let {
            return "La version ${it.groupValues[1]} est disponible"
        }
        Regex("^Last sync: (.+)$").matchEntire(text)?.let {
            // Only the exact value "not yet" is replaced. Any other timestamp is shown as given.
            val timestamp = if (it.groupValues[1] == "not yet") "jamais" else it.groupValues[1]
            return "Dernière synchronisation : $timestamp"
        }
        // This generic suffix rule translates the subject recursively. Anything ending in "
        // active" that no earlier rule caught lands here.
        Regex("^(.+) active$").matchEntire(text)?.let {
            return "${translate(it.groupValues[1])} actif"
        }
        Regex("^Receiving (.+)$").matchEntire(text)?.let {
            // Category names are replaced as substrings, so separators and any unknown names are
            // kept.
            val categories = it.groupValues[1]
                .replace("Sleep", "Sommeil")
                .replace("Vitals", "Signes vitaux")
                .replace("Workouts", "Entraînements")
                .replace("Temperature", "Température")
            return "Données reçues : $categories"
        }
        Regex("^Why Capacity is (.+)$").matchEntire(text)?.let {
            return "Pourquoi la capacité est ${translate(it.groupValues[1])}"
        }
        Regex("^Sleep latency (.+) before stable sleep$").matchEntire(text)?.let {
            return "Latence de sommeil de ${it.groupValues[1]} avant un sommeil stable"
        }
        // The optional "s" accepts both the singular and plural English forms. The French plural
        // is then recomputed from the count.
        Regex("^Alvovel removed (\\d+) duplicate workout records? before calculating today\\.$")
            .matchEntire(text)?.let {
                val plural = if (it.groupValues[1] == "1") "" else "s"
                return "Alvovel a retiré ${it.groupValues[1]} séance$plural en double avant de calculer la journée."
            }
        Regex("^(\\d+) minutes\\. (.+)$").matchEntire(text)?.let {
            val phrase = when (it.groupValues[2]) {
                "Primarily easy movement or warm-up exposure." ->
                    "Principalement du mouvement facile ou un échauffement."
                "A light but real cardiovascular dose supported by recorded heart rate." ->
                    "Dose cardiovasculaire légère mais réelle, appuyée par la fréquence cardiaque enregistrée."
                "A moderate cardiovascular dose that should count toward today's plan." ->
                    "Dose cardiovasculaire modérée qui compte dans le plan d'aujourd'hui."
                "A demanding cardiovascular dose with meaningful recovery cost." ->
                    "Dose cardiovasculaire exigeante avec un coût de récupération important."
                "A high cardiovascular dose; give it room to adapt." ->
                    "Dose cardiovasculaire élevée; laissez au corps le temps de s'adapter."
                else -> null
            }
            // If the sentence is not one of the known ones, phrase stays null. Nothing is
            // returned, and matching continues with the later patterns.
            phrase?.let { french -> return "${it.groupValues[1]} minutes. $french" }
        }
        Regex("^Exertion this (.+)$").matchEntire(text)?.let {
            return "Effort pour ${translate(it.groupValues[1])}"
        }
        Regex("^Follow-up morning (.+)$").matchEntire(text)?.let {
            // The replacement leaves " · source " unchanged, so the captured text is shown as is.
            return "Suivi le matin : ${it.groupValues[1].replace(" · source ", " · source ")}"
        }
        Regex(
            "^Session demand points = (\\d+) min × difficulty (\\d+)/10\\. They stay separate from HR Exertion\\.$",
        ).matchEntire(text)?.let {
            return "Points de demande de la séance = ${it.groupValues[1]} min × difficulté ${it.groupValues[2]}/10. Ils restent séparés de l'effort cardiaque."
        }
        Regex("^(\\d+) demand points$").matchEntire(text)?.let {
            return "${it.groupValues[1]} points de demande"
        }
        // The upper- and lower-case "Version" prefixes are matched separately because this pattern
        // is case-sensitive.
        Regex("^Version (.+)$").matchEntire(text)?.let {
            return "Version ${it.groupValues[1]}"
        }
        Regex("^VERSION (.+)$").matchEntire(text)?.let {
            return "VERSION ${it.groupValues[1]}"
        }
        Regex("^Google Health login failed: (.+)$").matchEntire(text)?.let {
            return "Échec de la connexion Google Health : ${it.groupValues[1]}"
        }
        Regex("^Provider login failed: (.+)$").matchEntire(text)?.let {
            return "Échec de la connexion au fournisseur : ${it.groupValues[1]}"
        }
        // The number keeps its own grouping separators. "12,345 steps" becomes "12,345 pas".
        Regex("^([\\d,. ]+) steps$").matchEntire(text)?.let {
            return "${it.groupValues[1]} pas"
        }
        // This must precede the generic "(.+) for this date" rule. Otherwise the Exertion value
        // would be sent through translate instead of being copied.
        Regex("^Daily Exertion (.+) for this date$").matchEntire(text)?.let {
            return "Effort quotidien ${it.groupValues[1]} pour cette date"
        }
        Regex("^(.+) for this date$").matchEntire(text)?.let {
            return "${translate(it.groupValues[1])} pour cette date"
        }
        Regex("^Valid (\\d+)/(\\d+)$").matchEntire(text)?.let {
            return "Valides ${it.groupValues[1]}/${it.groupValues[2]}"
        }
        Regex("^Early taps (\\d+)/(\\d+)$").matchEntire(text)?.let {
            return "Touches hâtives ${it.groupValues[1]}/${it.groupValues[2]}"
        }
        Regex("^Median (\\d+) ms · (\\d+) (lapse|lapses)$").matchEntire(text)?.let {
            val noun = if (it.groupValues[2] == "1") "ralentissement" else "ralentissements"
            return "Médiane ${it.groupValues[1]} ms · ${it.groupValues[2]} $noun"
        }
        // This pattern ends right after "need.", so text with the extra bedtime sentence does not
        // match it and reaches the next rule.
        Regex("^You are about (\\d+) (?:min|minutes) below your current sleep need\\.$")
            .matchEntire(text)?.let {
                return "Il vous manque environ ${it.groupValues[1]} minutes par rapport à votre besoin actuel de sommeil."
            }
        Regex("^You are about (\\d+) (?:min|minutes) below your current sleep need\\. Protect bedtime tonight\\.$")
            .matchEntire(text)?.let {
                return "Il vous manque environ ${it.groupValues[1]} minutes par rapport à votre besoin actuel de sommeil. Protégez l'heure du coucher ce soir."
            }
        Regex("^Train (\\d+)-(\\d+) minutes\\. Keep hard work to (\\d+)-(\\d+) minutes\\.$")
            .matchEntire(text)?.let {
                return "Entraînez-vous ${it.groupValues[1]} à ${it.groupValues[2]} minutes. Limitez l'effort intense à ${it.groupValues[3]} à ${it.groupValues[4]} minutes."
            }
        Regex("^Train (\\d+)-(\\d+) minutes\\. Keep hard work controlled\\.$")
            .matchEntire(text)?.let {
                return "Entraînez-vous ${it.groupValues[1]} à ${it.groupValues[2]} minutes. Gardez l'effort intense sous contrôle."
            }
        Regex("^Train (\\d+)-(\\d+) minutes at a steady, repeatable pace\\.$")
            .matchEntire(text)?.let {
                return "Entraînez-vous ${it.groupValues[1]} à ${it.groupValues[2]} minutes à une intensité stable et répétable."
            }
        Regex("^Steady aerobic session: (\\d+)-(\\d+) min at Zone 2 to low Zone 3\\.$")
            .matchEntire(text)?.let {
                return "Séance aérobique régulière : ${it.groupValues[1]}-${it.groupValues[2]} min en zone 2 jusqu'au bas de la zone 3."
            }
        Regex("^Capacity is limited after Recovery (\\d+)\\.$").matchEntire(text)?.let {
            return "La capacité est limitée après une récupération de ${it.groupValues[1]}."
        }
        // This is a fixed sentence, matched after the "after Recovery N" form so that variant
        // keeps its number.
        if (Regex("^Capacity is limited\\.$").matchEntire(text) != null) {
            return "La capacité est limitée."
        }
        Regex("^Your (.+) pattern repeated$").matchEntire(text)?.let {
            return "Votre tendance liée à ${translate(it.groupValues[1])} s'est répétée"
        }
        Regex(
            "^(.+) (is logged|was logged yesterday)\\. Across (\\d+) logged nights, next-morning (.+)\\. Association only; Alvovel will keep testing\\.$",
        ).matchEntire(text)?.let {
            // Only two forms are captured. "is logged" means today, and the other alternative can
            // only be "was logged yesterday".
            val logged = if (it.groupValues[2] == "is logged") {
                "est noté aujourd'hui"
            } else {
                "a été noté hier"
            }
            return "${translate(it.groupValues[1])} $logged. Sur ${it.groupValues[3]} nuits consignées, le lendemain matin, ${translate(it.groupValues[4])}. Il s'agit seulement d'une association; Alvovel continuera de la vérifier."
        }
        // The end anchor stops this from catching the longer "... on X days; same-source
        // association." sentence, which is handled further down.
        Regex("^(.+) was typically (\\d+) (min|points|ms|bpm) (higher|lower)$").matchEntire(text)
            ?.let {
                // The unit is copied untranslated. For example, "Sleep was typically 12 min
                // higher" yields "... plus élevé de 12 min".
                val direction = if (it.groupValues[4] == "higher") "plus élevé" else "plus faible"
                return "${translate(it.groupValues[1])} était généralement $direction de ${it.groupValues[2]} ${it.groupValues[3]}"
            }
        Regex(
            "^Hold near today's completed Exertion; the planned finish range was (\\d+)-(\\d+)\\.$",
        ).matchEntire(text)?.let {
            return "Restez près de l'effort réalisé aujourd'hui; la plage finale prévue était de ${it.groupValues[1]} à ${it.groupValues[2]}."
        }
        Regex(
            "^Finishing above Exertion (\\d+) is outside today's plan\\. The next-morning response decides whether that cost was tolerated\\.$",
        ).matchEntire(text)?.let {
            return "Terminer au-dessus d'un effort de ${it.groupValues[1]} dépasse le plan d'aujourd'hui. La réponse du lendemain matin indiquera si ce coût a été toléré."
        }
        Regex("^Recovery is (\\d+)$").matchEntire(text)?.let {
            return "Récupération : ${it.groupValues[1]}"
        }
        Regex("^Capacity is (\\d+) now$").matchEntire(text)?.let {
            return "Capacité actuelle : ${it.groupValues[1]}"
        }
        Regex("^Exertion is (\\d+)$").matchEntire(text)?.let {
            return "Effort : ${it.groupValues[1]}"
        }
        Regex(
            "^Alvovel needs at least three complete days from source (.+) before describing a direction\\.$",
        ).matchEntire(text)?.let {
            return "Alvovel a besoin d'au moins trois journées complètes provenant de ${it.groupValues[1]} avant de décrire une orientation."
        }
        Regex("^Your same-source (\\d+)-day direction$").matchEntire(text)?.let {
            return "Votre orientation sur ${it.groupValues[1]} jours avec la même source"
        }
        Regex("^Your remembered (\\d+)-decision direction$").matchEntire(text)?.let {
            return "Votre orientation selon ${it.groupValues[1]} décisions mémorisées"
        }
        Regex("^Current source lane: (.+)$").matchEntire(text)?.let {
            return "Source actuelle : ${it.groupValues[1]}"
        }
        Regex(
            "^Remembered source lanes: (.+)\\. Each lane keeps its own physiological baseline\\.$",
        ).matchEntire(text)?.let {
            return "Sources mémorisées : ${it.groupValues[1]}. Chaque source conserve sa propre référence physiologique."
        }
        Regex("^Add (\\d+)ml$").matchEntire(text)?.let {
            return "Ajouter ${it.groupValues[1]} ml"
        }
        Regex("^Mood (rough|low|okay|good|great)$").matchEntire(text)?.let {
            val mood = when (it.groupValues[1]) {
                "rough" -> "difficile"
                "low" -> "faible"
                "okay" -> "correcte"
                "good" -> "bonne"
                "great" -> "excellente"
                else -> "correcte"
            }
            return "Humeur $mood"
        }
        Regex("^Sync (.+)$").matchEntire(text)?.let {
            return "Synchroniser ${translate(it.groupValues[1])}"
        }
        Regex("^Connect (.+)$").matchEntire(text)?.let {
            return "Connecter ${translate(it.groupValues[1])}"
        }
        Regex("^(\\d+)% above your 28-day average$").matchEntire(text)?.let {
            return "${it.groupValues[1]} % au-dessus de votre moyenne sur 28 jours"
        }
        Regex("^(\\d+)% below your 28-day average$").matchEntire(text)?.let {
            return "${it.groupValues[1]} % sous votre moyenne sur 28 jours"
        }
        Regex("^Exertion (\\d+); today's (\\d+)-(\\d+) range is complete\\.$").matchEntire(text)
            ?.let {
                return "Effort ${it.groupValues[1]}; la plage ${it.groupValues[2]}-${it.groupValues[3]} d'aujourd'hui est atteinte."
            }
        Regex("^Exertion (\\d+); you are inside today's (\\d+)-(\\d+) range\\.$")
            .matchEntire(text)?.let {
                return "Effort ${it.groupValues[1]}; vous êtes dans la plage ${it.groupValues[2]}-${it.groupValues[3]} d'aujourd'hui."
            }
        Regex("^Exertion (\\d+); (\\d+) points to the start of today's range\\.$")
            .matchEntire(text)?.let {
                return "Effort ${it.groupValues[1]}; ${it.groupValues[2]} points avant le début de la plage d'aujourd'hui."
            }
        Regex("^Heart rate for (\\d+)% of the day$").matchEntire(text)?.let {
            return "Fréquence cardiaque disponible pour ${it.groupValues[1]} % de la journée"
        }
        Regex("^(\\d+) nights ago$").matchEntire(text)?.let {
            return "Il y a ${it.groupValues[1]} nuits"
        }
        Regex("^(\\d+)-day model$").matchEntire(text)?.let {
            return "Modèle sur ${it.groupValues[1]} jours"
        }
        // IGNORE_CASE accepts any casing of the level, so the level is lowercased before the
        // lookup. Root locale keeps the comparison independent of the device language.
        Regex(
            "^(\\d+)kg · (base|moderate|high) planning range$",
            RegexOption.IGNORE_CASE,
        ).matchEntire(text)?.let {
            val level = when (it.groupValues[2].lowercase(Locale.ROOT)) {
                "moderate" -> "modérée"
                "high" -> "élevée"
                else -> "de base"
            }
            return "${it.groupValues[1]} kg · plage de planification $level"
        }
        // The French noun follows the count, not the English form. "1 entries" still gives "1
        // entrée".
        Regex("^(\\d+) (entry|entries)$").matchEntire(text)?.let {
            val noun = if (it.groupValues[1] == "1") "entrée" else "entrées"
            return "${it.groupValues[1]} $noun"
        }
        Regex("^(\\d+) target$").matchEntire(text)?.let {
            return "cible de ${it.groupValues[1]}"
        }
        Regex("^\\+(\\d+) earlier entries$").matchEntire(text)?.let {
            return "+${it.groupValues[1]} entrées précédentes"
        }
        Regex("^(\\d+) recent daily summaries restored$").matchEntire(text)?.let {
            return "${it.groupValues[1]} résumés quotidiens récents restaurés"
        }
        Regex("^Ready · (\\d+) baseline days · personal threshold (.+)$").matchEntire(text)?.let {
            return "Prêt · ${it.groupValues[1]} jours de référence · seuil personnel ${it.groupValues[2]}"
        }
        // The measured metric name is translated recursively, and "day" and "days" are both
        // accepted.
        Regex("^Needs (\\d+) more measured (.+) day(?:s)?\\.$").matchEntire(text)?.let {
            val count = it.groupValues[1]
            val plural = if (count == "1") "" else "s"
            return "Nécessite encore $count jour$plural mesuré$plural pour ${translate(it.groupValues[2])}."
        }
        Regex("^Start (.+) experiment$").matchEntire(text)?.let {
            return "Démarrer l'expérience : ${translate(it.groupValues[1])}"
        }
        // The price text is copied untranslated. Only the billing period is changed.
        Regex("^(.+) yearly$").matchEntire(text)?.let {
            return "${it.groupValues[1]} par année"
        }
        Regex("^(.+) monthly$").matchEntire(text)?.let {
            return "${it.groupValues[1]} par mois"
        }
        Regex("^(\\d+) Alvovel member(?:s)?$").matchEntire(text)?.let {
            val plural = if (it.groupValues[1] == "1") "" else "s"
            return "${it.groupValues[1]} membre$plural Alvovel"
        }
        Regex("^Alvovel Pro granted for (\\d+) days\\.$").matchEntire(text)?.let {
            return "Alvovel Pro accordé pour ${it.groupValues[1]} jours."
        }
        Regex("^Founder membership is permanently active for (.+)\\.$").matchEntire(text)?.let {
            return "L'accès fondateur est actif en permanence pour ${it.groupValues[1]}."
        }
        Regex("^Your Alvovel Pro access is active through (.+)\\.$").matchEntire(text)?.let {
            return "Votre accès Alvovel Pro est actif jusqu'au ${it.groupValues[1]}."
        }
        Regex("^API (\\d+)d$").matchEntire(text)?.let {
            return "API · ${it.groupValues[1]} j"
        }
        Regex("^Cached (\\d+)d$").matchEntire(text)?.let {
            return "En cache · ${it.groupValues[1]} j"
        }
        Regex("^(Google API|Samsung|Health Connect) (\\d+)d$").matchEntire(text)?.let {
            return "${it.groupValues[1]} · ${it.groupValues[2]} j"
        }
        Regex("^(Google API|Samsung|Health Connect) (\\d+)x$").matchEntire(text)?.let {
            return "${it.groupValues[1]} · ${it.groupValues[2]} fois"
        }
        Regex("^Since (.+)$").matchEntire(text)?.let {
            return "Depuis ${it.groupValues[1]}"
        }
        Regex("^(\\d+) samples$").matchEntire(text)?.let {
            return "${it.groupValues[1]} échantillons"
        }
        Regex("^(\\d+) seen$").matchEntire(text)?.let {
            return "${it.groupValues[1]} détectés"
        }
        Regex("^(.+) copied$").matchEntire(text)?.let {
            return "${translate(it.groupValues[1])} copié"
        }
        Regex("^Automatic now: (\\d+)g protein · (\\d+)g carbs · (\\d+)ml fluid$")
            .matchEntire(text)?.let {
                return "Cibles automatiques : ${it.groupValues[1]} g de protéines · ${it.groupValues[2]} g de glucides · ${it.groupValues[3]} ml de liquides"
            }
        Regex("^(\\d+) kcal · (\\d+)g fat$").matchEntire(text)?.let {
            return "${it.groupValues[1]} kcal · ${it.groupValues[2]} g de lipides"
        }
        Regex("^avg (\\d+(?:\\.\\d+)?)$").matchEntire(text)?.let {
            return "moy. ${it.groupValues[1]}"
        }
        Regex("^(\\d+)h elevated$").matchEntire(text)?.let {
            return "élevée depuis ${it.groupValues[1]} h"
        }
        Regex("^HRV ([+\\-]?\\d+(?:\\.\\d+)? ms)$").matchEntire(text)?.let {
            return "VFC ${it.groupValues[1]}"
        }
        Regex("^RHR ([+\\-]?\\d+(?:\\.\\d+)? bpm)$").matchEntire(text)?.let {
            return "FC au repos ${it.groupValues[1]}"
        }
        Regex("^Add easy carbs, protein, and fluids before (today's|completed) training\\.$")
            .matchEntire(text)?.let {
                // "completed" is rendered as "prévu". The same choice is repeated in the next
                // rule.
                return "Ajoutez des glucides faciles à digérer, des protéines et des liquides avant l'entraînement ${if (it.groupValues[1] == "today's") "d'aujourd'hui" else "prévu"}."
            }
        Regex("^Top up the missing macro before (today's|completed) training\\.$")
            .matchEntire(text)?.let {
                return "Complétez le macronutriment manquant avant l'entraînement ${if (it.groupValues[1] == "today's") "d'aujourd'hui" else "prévu"}."
            }
        Regex(
            "^Your recent sleep average is (.+)\\. Duration is solid; steadier timing is the next lever\\.$",
        ).matchEntire(text)?.let {
            return "Votre moyenne de sommeil récente est de ${it.groupValues[1]}. La durée est solide; un horaire plus stable est le prochain levier."
        }
        Regex(
            "^Your recent sleep average is (.+)\\. Sleep is the main limiter for recovery and training quality right now\\.$",
        ).matchEntire(text)?.let {
            return "Votre moyenne de sommeil récente est de ${it.groupValues[1]}. Le sommeil limite actuellement la récupération et la qualité de l'entraînement."
        }
        Regex(
            "^Recovery is (forming|\\d+) on the recent average, so Alvovel is prioritizing lower stress over more work\\.$",
        ).matchEntire(text)?.let {
            // "forming" becomes a French word, and any number is copied.
            val recovery = if (it.groupValues[1] == "forming") {
                "en formation"
            } else {
                it.groupValues[1]
            }
            return "La récupération moyenne récente est de $recovery; Alvovel privilégie donc moins de stress plutôt que plus de travail."
        }
        Regex(
            "^Recent Exertion is (.+) your longer-term base\\. This points to a lower training base, not evidence of fatigue\\.$",
        ).matchEntire(text)?.let {
            return "L'effort récent est ${translate(it.groupValues[1])} votre base à long terme. Cela indique une base d'entraînement plus faible, pas une preuve de fatigue."
        }
        Regex(
            "^Recent Exertion is (.+) your base, which can raise fatigue if it stays elevated\\.$",
        ).matchEntire(text)?.let {
            return "L'effort récent est ${translate(it.groupValues[1])} votre base; s'il reste élevé, la fatigue peut augmenter."
        }
        Regex("^(\\d+)-day model$").matchEntire(text)?.let {
            return "Modèle sur ${it.groupValues[1]} jours"
        }
        Regex("^(\\d+) days$").matchEntire(text)?.let {
            return "${it.groupValues[1]} jours"
        }
        Regex("^Sleep timing tightened by (\\d+) min vs prior week\\.$").matchEntire(text)
            ?.let {
                return "L'horaire de sommeil s'est resserré de ${it.groupValues[1]} min par rapport à la semaine précédente."
            }
        Regex("^(\\d+) moderate · (\\d+) hard$").matchEntire(text)?.let {
            return "${it.groupValues[1]} modérées · ${it.groupValues[2]} intenses"
        }
        Regex("^Would you like to test (.+)\\?$").matchEntire(text)?.let {
            return "Voulez-vous tester ${translate(it.groupValues[1])}?"
        }
        Regex(
            "^(.+) was typically (\\d+) (min|points|ms|bpm) (higher|lower) on (.+) days; same-source association\\. (.+)$",
        ).matchEntire(text)?.let {
            val direction = if (it.groupValues[4] == "higher") "plus élevé" else "plus faible"
            // Known interpretation sentences map directly. Anything else is translated
            // recursively, and may fall through to phrase replacement.
            val interpretation = when (it.groupValues[6]) {
                "A source change withholds the conclusion." -> "Un changement de source empêche cette conclusion."
                "The personal test remains uncertain." -> "Votre expérience personnelle reste incertaine."
                "Association only; cause is unproven." -> "Il s'agit seulement d'une association; la cause n'est pas démontrée."
                "Supported by your registered experiment, not a universal rule." -> "Votre expérience enregistrée l'appuie pour vous, sans en faire une règle universelle."
                "Your registered test did not confirm it." -> "Votre expérience enregistrée ne l'a pas confirmé."
                "Your registered test is still forming." -> "Votre expérience enregistrée est encore en cours."
                else -> translate(it.groupValues[6])
            }
            return "${translate(it.groupValues[1])} était généralement $direction de ${it.groupValues[2]} ${it.groupValues[3]} les jours avec ${translate(it.groupValues[5])}; association avec la même source. $interpretation"
        }
        Regex(
            "^Evidence graph: (\\d+) facts and reports connected through (\\d+) audited links\\.$",
        ).matchEntire(text)?.let {
            return "Graphe de données : ${it.groupValues[1]} faits et déclarations reliés par ${it.groupValues[2]} liens vérifiés."
        }
        Regex("^Usual (\\d+)$").matchEntire(text)?.let { return "Habituel ${it.groupValues[1]}" }
        // When the optional upper bound is absent, group 2 is an empty string. That produces the
        // single-value form: "Target 70" becomes "Cible 70", and "Target 60-80" becomes "Cible
        // 60-80".
        Regex("^Target (\\d+)(?:-(\\d+))?$").matchEntire(text)?.let {
            return if (it.groupValues[2].isBlank()) {
                "Cible ${it.groupValues[1]}"
            } else {
                "Cible ${it.groupValues[1]}-${it.groupValues[2]}"
            }
        }
        Regex(
            "^A personal reference is forming; (\\d+) more comparable test\\(s\\) are needed\\.$",
        ).matchEntire(text)?.let {
            return "Une référence personnelle se forme; il faut encore ${it.groupValues[1]} test(s) comparable(s)."
        }
        Regex(
            "^Result differs from the same-protocol personal median by ([-+]?\\d+(?:\\.\\d+)?) (.+)\\. This is a trend observation, not a diagnosis\\.$",
        ).matchEntire(text)?.let {
            // Only "beats per minute" has a fixed rendering. Other units go through translate.
            val unit = when (it.groupValues[2]) {
                "beats per minute" -> "battements par minute"
                else -> translate(it.groupValues[2])
            }
            return "Le résultat diffère de la médiane personnelle du même protocole de ${it.groupValues[1]} $unit. Il s'agit d'une tendance observée, pas d'un diagnostic."
        }
        if (Regex("^Tomorrow's Recovery$").matchEntire(text) != null) {
            return "Récupération de demain"
        }
        Regex("^(\\d+) of (\\d+) adjacent transitions usable$").matchEntire(text)?.let {
            return "${it.groupValues[1]} transitions adjacentes utilisables sur ${it.groupValues[2]}"
        }
        Regex("^([+-]?\\d+(?:\\.\\d+)?) points vs your first (\\d+) scored days$")
            .matchEntire(text)?.let {
                return "${it.groupValues[1]} points par rapport à vos ${it.groupValues[2]} premiers jours évalués"
            }
        Regex(
            "^(strong|moderate|forming) confidence · (\\d+) observed days$",
        ).matchEntire(text)?.let {
            // Only the three words allowed by the pattern can reach here, so else means "forming".
            val confidence = when (it.groupValues[1]) {
                "strong" -> "forte"
                "moderate" -> "modérée"
                else -> "en formation"
            }
            return "Confiance $confidence · ${it.groupValues[2]} jours observés"
        }
        Regex("^Recovery · (\\d+)-observation moving average$").matchEntire(text)?.let {
            return "Récupération · moyenne mobile sur ${it.groupValues[1]} mesures"
        }
        Regex("^RHR (\\d+) bpm · ([+\\-]?\\d+(?:\\.\\d+)?) bpm vs prior window · (\\d+) days$")
            .matchEntire(text)?.let {
                return "FC au repos ${it.groupValues[1]} bpm · ${it.groupValues[2]} bpm par rapport à la période précédente · ${it.groupValues[3]} jours"
            }
        Regex("^HRV (\\d+) ms · ([+\\-]?\\d+)% vs prior window · (\\d+) days$")
            .matchEntire(text)?.let {
                return "VFC ${it.groupValues[1]} ms · ${it.groupValues[2]} % par rapport à la période précédente · ${it.groupValues[3]} jours"
            }
        Regex("^Bedtime variation ±(\\d+) min · (\\d+) timestamped nights$")
            .matchEntire(text)?.let {
                return "Variation du coucher ±${it.groupValues[1]} min · ${it.groupValues[2]} nuits horodatées"
            }
        Regex(
            "^Recent Exertion is ([\\d.]+)x your base, which can raise fatigue if it stays elevated\\.$",
        ).matchEntire(text)?.let {
            return "L'effort récent représente ${it.groupValues[1]} fois votre référence, ce qui peut augmenter la fatigue s'il reste élevé."
        }
        Regex("^Fat logged: (\\d+) g$").matchEntire(text)?.let {
            return "Lipides consignés : ${it.groupValues[1]} g"
        }
        Regex("^Transformation · (.+)$").matchEntire(text)?.let {
            return "Transformation · ${translate(it.groupValues[1])}"
        }
        Regex("^Day peak ([\\d.]+)$").matchEntire(text)?.let {
            return "Pic du jour ${it.groupValues[1]}"
        }
        Regex("^relative avg ([\\d.]+)$").matchEntire(text)?.let {
            return "moyenne relative ${it.groupValues[1]}"
        }
        Regex("^(\\d+) minutes? ago$").matchEntire(text)?.let {
            // The plural is recomputed from the count, so "1 minute ago" becomes "il y a 1 minute"
            // and "5 minutes ago" becomes "il y a 5 minutes".
            val plural = if (it.groupValues[1] == "1") "" else "s"
            return "il y a ${it.groupValues[1]} minute$plural"
        }
        Regex("^Add (\\d+) (item|items) to today$").matchEntire(text)?.let {
            val plural = if (it.groupValues[1] == "1") "" else "s"
            return "Ajouter ${it.groupValues[1]} élément$plural à aujourd'hui"
        }

        // If no pattern matched, each English fragment in phrases is replaced in list order. A
        // later pair sees the output of earlier ones, so overlapping entries depend on their
        // order. Text with no known fragment comes back unchanged.
        var result = text
        for ((english, french) in phrases) {
            result = result.replace(english, french)
        }
        return result
    }

    /**
     * Converts a 12-hour time to 24-hour form for French display. Input that does not match,
     * including one without AM or PM, is returned unchanged.
     */
    private fun frenchClock(value: String): String {
        val match = Regex("^(\\d{1,2}):(\\d{2})\\s*(AM|PM)$", RegexOption.IGNORE_CASE)
            .matchEntire(value.trim()) ?: return value
        val hour = match.groupValues[1].toIntOrNull() ?: return value
        // % binds before +, so the hour is reduced mod 12 and then shifted by 12 for PM. For
        // example, "9:05 PM" gives 9 + 12 = 21, producing "21:05"; "12:30 AM" gives 0, producing
        // "00:30"; "12:00 PM" gives 12. Hours outside 1 to 12 are clamped first, so "0:15 AM" is
        // read as 1 AM.
        val normalized = hour.coerceIn(1, 12) % 12 +
            if (match.groupValues[3].equals("PM", ignoreCase = true)) 12 else 0
        // %02d pads the hour to two digits. The minutes are already two digits from the pattern
        // and are copied as given.
        return String.format(Locale.CANADA_FRENCH, "%02d:%s", normalized, match.groupValues[2])
    }

    /**
     * Turns "Mar 7" into "7 mars", putting the day first as French does. Month names must be the
     * exact three-letter English abbreviations with a capital first letter. Anything else is
     * returned unchanged, and the day is not range-checked.
     */
    private fun frenchMonthDay(value: String): String {
        val match = Regex(
            "^(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s+(\\d{1,2})$",
        ).matchEntire(value.trim()) ?: return value
        // The pattern allows only these twelve abbreviations, so else can only be "Dec".
        val month = when (match.groupValues[1]) {
            "Jan" -> "janv."; "Feb" -> "févr."; "Mar" -> "mars"; "Apr" -> "avr."
            "May" -> "mai"; "Jun" -> "juin"; "Jul" -> "juil."; "Aug" -> "août"
            "Sep" -> "sept."; "Oct" -> "oct."; "Nov" -> "nov."; else -> "déc."
        }
        return "${match.groupValues[2]} $month"
    }
}
