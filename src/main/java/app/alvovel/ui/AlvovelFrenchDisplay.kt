package app.alvovel.ui

import java.util.Locale

/**
 * Holds English-to-French display strings for Alvovel screens; every entry is a fixed pair, with no
 * plurals or number formatting.
 */
object AlvovelFrenchDisplay {
    // English interface strings paired with their exact French wording.
    private val exact = mapOf(
        "ACCOUNT & DATA" to "COMPTE ET DONNÉES",
        "Before you use Alvovel" to "Avant d'utiliser Alvovel",
        "Clear signals, broader screen proof" to "Signaux clairs, écrans mieux vérifiés",
        "Balanced sleep scoring" to "Évaluation équilibrée du sommeil",
        "Sleep V4 scores sleep efficiency once instead of counting the same derived awake share twice." to "Sommeil V4 évalue l'efficacité du sommeil une seule fois au lieu de recompter la même part d'éveil dérivée.",
        "A weak sleep domain still lowers the night, but one exact wearable-derived zero can no longer erase every other measured component." to "Un domaine faible réduit toujours la nuit, mais un zéro exact dérivé d'un appareil ne peut plus effacer toutes les autres composantes mesurées.",
        "The Sleep receipt now presents Duration, Continuity, Timing and cautious Stage context from the same versioned score used across Alvovel." to "Le reçu Sommeil présente maintenant Durée, Continuité, Horaire et le contexte prudent des stades à partir du même score versionné utilisé partout dans Alvovel.",
        "The cinematic account-and-data gate is verified in English and French at every supported test viewport." to "L'étape cinématographique Compte et données est vérifiée en anglais et en français dans chaque format d'écran pris en charge.",
        "Please read and accept the points below." to "Veuillez lire et accepter les points ci-dessous.",
        "Independent source-neutral app" to "Application indépendante et neutre quant aux sources",
        "Alvovel builds a personal body model from Health Connect, official provider APIs, imports, manual logs, field tests, and context you authorize." to "Alvovel construit un modèle personnel de votre corps à partir de Health Connect, des API officielles, des importations, des journaux manuels, des tests terrain et du contexte que vous autorisez.",
        "Use only your own authorized data" to "Utilisez seulement vos données autorisées",
        "Only connect accounts, devices, exports, and health data you own or have permission to use. Provider names and trademarks belong to their respective owners." to "Connectez seulement les comptes, appareils, exportations et données de santé qui vous appartiennent ou que vous êtes autorisé à utiliser. Les noms et marques des fournisseurs appartiennent à leurs propriétaires respectifs.",
        "Account continuity is deliberately compact" to "La continuité du compte reste volontairement compacte",
        "A verified Alvovel account can retain profile fields, settled daily summaries, compact workout summaries and structured Coach memory. Raw heart-rate streams, GPS routes, private workout notes and photos stay on the original phone unless you export a manual backup." to "Un compte Alvovel vérifié peut conserver le profil, les résumés quotidiens stabilisés, des résumés compacts des séances et la mémoire structurée du Coach. Les flux bruts de fréquence cardiaque, les trajets GPS, les notes privées de séance et les photos restent sur le téléphone d'origine, sauf si vous exportez une sauvegarde manuelle.",
        "Experimental features carry risk" to "Les fonctions expérimentales comportent des risques",
        "Some adapters and models may be incomplete or private-research only. Follow the terms for each provider or device you connect." to "Certains adaptateurs et modèles peuvent être incomplets ou réservés à la recherche privée. Respectez les conditions de chaque fournisseur ou appareil connecté.",
        "Not a medical device, not medical advice" to "Ni dispositif médical ni conseil médical",
        "Every metric is an estimate and can be wrong. Do not use Alvovel to diagnose, treat, monitor, or make decisions about a health condition." to "Chaque mesure est une estimation et peut être erronée. N'utilisez pas Alvovel pour diagnostiquer, traiter, surveiller ou prendre des décisions concernant un problème de santé.",
        "No warranty; liability limited" to "Aucune garantie; responsabilité limitée",
        "Alvovel is free and provided \"as is\", with no warranty. Liability is limited to the maximum extent the law that applies to you allows — and nothing here removes protections your local law won't let us remove." to "Alvovel est gratuit et fourni « tel quel », sans garantie. La responsabilité est limitée dans toute la mesure permise par la loi applicable, sans retirer les protections que votre droit local interdit d'exclure.",
        "The full terms are in TERMS.md, shipped with Alvovel. This is not legal advice." to "Les conditions complètes figurent dans le fichier TERMS.md fourni avec Alvovel. Ceci ne constitue pas un avis juridique.",
        "I have read and accept these terms, and I'm using Alvovel with my own device and my own data, at my own risk." to "J'ai lu et j'accepte ces conditions, et j'utilise Alvovel avec mon propre appareil et mes propres données, à mes propres risques.",
        "Accept & Continue" to "Accepter et continuer",
        "How this works" to "Fonctionnement",
        "WORK / REST ENGINE" to "MOTEUR EFFORT / REPOS",
        "Timeline" to "Chronologie",
        "ALVOVEL PRO" to "ALVOVEL PRO",
        "PRO" to "PRO",
        "Bleeding today" to "Saignements aujourd'hui",
        "Instrument" to "Instrument",
        "Phase, only if you already know it" to "Phase, seulement si vous la connaissez déjà",
        "Symptoms today" to "Symptômes aujourd'hui",
        "Where is it? Optional, but it helps Alvovel protect the right area." to "Où se situe-t-elle? Facultatif, mais cela aide Alvovel à protéger la bonne zone.",
        "A/B balanced" to "A/B équilibré",
        "At the end of the day, confirm whether you followed this assignment." to "À la fin de la journée, confirmez si vous avez suivi cette consigne.",
        "EXPOSURE TIMELINE" to "CHRONOLOGIE DE L'EXPOSITION",
        "LIVE EXPERIMENT" to "EXPÉRIENCE EN COURS",
        "Log it when it happens" to "Consignez-le au moment où cela se produit",
        "Method & safety" to "Méthode et sécurité",
        "OTHER OBSERVED RESPONSES" to "AUTRES RÉPONSES OBSERVÉES",
        "PERSONAL RESULT" to "RÉSULTAT PERSONNEL",
        "PROTOCOL COMPLETE" to "PROTOCOLE TERMINÉ",
        "Preliminary estimate only · the registered protocol is still running, so Alvovel will not issue a directional conclusion yet." to "Estimation préliminaire seulement · le protocole enregistré est toujours en cours; Alvovel ne formulera donc pas encore de conclusion directionnelle.",
        "Randomized sequence" to "Séquence aléatoire",
        "Registered protocol, threshold and limits" to "Protocole, seuil et limites enregistrés",
        "Review the result below, then finish this experiment to keep it in your history." to "Examinez le résultat ci-dessous, puis terminez cette expérience pour la conserver dans votre historique.",
        "Shown together for context. These were not the registered outcome and cannot decide the result." to "Présentées ensemble à titre de contexte. Ces mesures n'étaient pas le résultat enregistré et ne peuvent pas déterminer le résultat.",
        "The primary wearable route or calibration epoch changed during this protocol. Alvovel is withholding the conclusion; begin a new experiment after the new source calibrates." to "La source principale ou la période d'étalonnage a changé pendant ce protocole. Alvovel retient la conclusion; commencez une nouvelle expérience après l'étalonnage de la nouvelle source.",
        "Timestamp water across the day; Alvovel does not treat an incomplete log as total intake." to "Consignez l'eau au fil de la journée; Alvovel ne considère pas un journal incomplet comme votre apport total.",
        "Timestamped user input is stronger than end-of-day recall, but it is not sensor proof." to "Une saisie horodatée est plus fiable qu'un souvenir en fin de journée, mais elle ne constitue pas une mesure de capteur.",
        "Undo last" to "Annuler la dernière saisie",
        "Pain, travel, bad meal, late night, motivation, anything that explains today..." to "Douleur, voyage, mauvais repas, coucher tardif, motivation, tout ce qui peut expliquer aujourd'hui...",
        "Blank means unknown. Total sugar is not added sugar; Alvovel never guesses nutrients from a product name." to "Un champ vide signifie inconnu. Les sucres totaux ne sont pas les sucres ajoutés; Alvovel ne devine jamais les nutriments à partir du nom d'un produit.",
        "Forgot password" to "Mot de passe oublié",
        "PREVIEW" to "APERÇU",
        "Welcome back" to "Bon retour",
        " for an optimal day" to " pour une journée optimale",
        "7-DAY TREND" to "TENDANCE SUR 7 JOURS",
        "RECOVERY" to "RÉCUPÉRATION",
        "SLEEP" to "SOMMEIL",
        "Sit in " to "Restez entre ",
        "in zone" to "dans la zone",
        "Building baseline" to "Référence en formation",
        "7-day : 28-day" to "7 jours : 28 jours",
        "COACH · LONG VIEW" to "COACH · VUE À LONG TERME",
        "EFFORT BALANCE" to "ÉQUILIBRE DE L'EFFORT",
        "EFFORT · CARDIO" to "EFFORT · CARDIO",
        "Maximal" to "Maximal",
        "Alvovel workouts will sync to Health Connect." to "Les entraînements Alvovel seront synchronisés avec Health Connect.",
        "Workout sharing was not granted. Saved in Alvovel only." to "Le partage de l'entraînement n'a pas été autorisé. La séance est enregistrée uniquement dans Alvovel.",
        "Health Connect access not granted." to "L'accès à Health Connect n'a pas été autorisé.",
        "Finish Samsung Health permission, then tap Samsung again." to "Terminez l'autorisation Samsung Health, puis touchez de nouveau Samsung.",
        "Health Connect write access not granted." to "L'autorisation d'écriture dans Health Connect n'a pas été accordée.",
        "Google Health could not be opened." to "Impossible d'ouvrir Google Health.",
        "Google Health settings could not be opened." to "Impossible d'ouvrir les réglages de Google Health.",
        "Google Health returned to Alvovel, but the connector did not confirm a linked account." to "Google Health est revenu dans Alvovel, mais le connecteur n'a pas confirmé le compte lié.",
        "Google Health must connect through the Alvovel connector." to "Google Health doit se connecter par le connecteur Alvovel.",
        "Enter your email and password (at least 8 characters)." to "Saisissez votre courriel et votre mot de passe d'au moins 8 caractères.",
        "Verification email sent. Open it, then return and press I've verified." to "Courriel de vérification envoyé. Ouvrez-le, puis revenez et touchez J'ai vérifié.",
        "Password reset email sent." to "Courriel de réinitialisation du mot de passe envoyé.",
        "Email is not verified yet." to "Le courriel n'est pas encore vérifié.",
        "Verification email sent." to "Courriel de vérification envoyé.",
        "Not enough nights yet." to "Pas encore assez de nuits.",
        "New here?" to "Nouveau ici?",
        "See how Recovery, Exertion and Sleep are calculated." to "Découvrez comment la Récupération, l'Effort et le Sommeil sont calculés.",
        "See how it works" to "Voir le fonctionnement",
        "Edit Key Metrics" to "Modifier les mesures clés",
        "Choose which tiles show on your Control Center and reorder them with the arrows." to "Choisissez les mesures affichées dans votre centre de contrôle et réorganisez-les avec les flèches.",
        "Reset" to "Réinitialiser",
        "How this score is calculated" to "Comment ce score est calculé",
        "Baselines learned on-device over 14 days. Bars are an approximate read of each signal against a typical adult range — not medical advice." to "Les références sont apprises sur l'appareil pendant 14 jours. Les barres situent approximativement chaque signal par rapport à une plage adulte habituelle; il ne s'agit pas d'un avis médical.",
        "Pull to sync" to "Tirez pour synchroniser",
        "Release to sync" to "Relâchez pour synchroniser",
        "Pull for API or Health Connect" to "Tirez pour l'API ou Health Connect",
        "Let go to refresh your body model" to "Relâchez pour actualiser votre modèle corporel",
        "API first, Health Connect fallback" to "API d'abord, Health Connect en solution de repli",
        "One baseline, one answer" to "Une référence, une seule réponse",
        "Recovery, Readiness, Signals, Body Watch and Today's vital summaries now use the same robust personal baseline instead of separate averages." to "La Récupération, l'état de préparation, les Signaux, la surveillance corporelle et les résumés vitaux d'Aujourd'hui utilisent maintenant la même référence personnelle robuste plutôt que des moyennes distinctes.",
        "Missing wearable nights now age the baseline correctly, so stale history cannot create a current personal signal." to "Les nuits sans appareil font maintenant vieillir correctement la référence, afin qu'un historique périmé ne puisse pas créer un signal personnel actuel.",
        "Longevity labels today's Recovery separately from the seven-observation moving average shown by its trajectory." to "Longévité distingue la Récupération d'aujourd'hui de la moyenne mobile sur sept mesures affichée par sa trajectoire.",
        "One input, one plan" to "Une donnée, un seul plan",
        "Cloud truth catches up" to "La vérité infonuagique se met à jour",
        "A new body-model version now refreshes its cloud receipt even when the day's measured inputs have not changed." to "Une nouvelle version du modèle corporel actualise maintenant son reçu infonuagique même lorsque les mesures de la journée n'ont pas changé.",
        "Pull to sync carries changed settled evidence through Alvovel Cloud without waiting for the background timing window." to "La synchronisation manuelle transmet les données stabilisées modifiées à Alvovel Cloud sans attendre la fenêtre d'arrière-plan.",
        "Unchanged current-model days remain deduplicated, preserving bandwidth and cloud cost." to "Les journées inchangées du modèle actuel restent dédupliquées, ce qui limite la bande passante et les coûts infonuagiques.",
        "Coach now keeps one stable decision for unchanged evidence instead of creating a new hidden plan whenever the app refreshes." to "Le Coach conserve maintenant une décision stable lorsque les données ne changent pas, au lieu de créer un nouveau plan caché à chaque actualisation.",
        "Coach validation starts a fresh evidence lane when the model or wearable calibration changes, while keeping older results available for audit." to "La validation du Coach démarre une nouvelle série de preuves lorsque le modèle ou l'étalonnage de l'appareil change, tout en conservant les anciens résultats pour vérification.",
        "Android and Alvovel Cloud now share body model v9 and an executable parity test across Recovery, Sleep and Exertion." to "Android et Alvovel Cloud partagent maintenant le modèle corporel v9 et un test de parité exécutable pour la Récupération, le Sommeil et l'Effort.",
        "A cleaner, claim-safe Alvovel" to "Un Alvovel plus clair et prudent",
        "Alvovel's public screens and release notes now use only current Alvovel language while legacy storage identifiers remain private and migration-safe." to "Les écrans publics et les notes de version utilisent maintenant seulement le langage actuel de Alvovel, tandis que les identifiants de stockage hérités restent privés et sûrs pour la migration.",
        "The unvalidated Fitness age estimate and its unreachable legacy Health screen have been removed; measured Signals and descriptive Longevity trends remain." to "L'estimation non validée de l'âge de forme et son ancien écran Santé inaccessible ont été supprimés; les Signaux mesurés et les tendances descriptives de Longévité restent disponibles.",
        "Obsolete Logbook, comparison, automation, notification and legacy-source routes can no longer reopen retired white interfaces." to "Les anciens parcours du Journal, de comparaison, d'automatisation, de notification et de sources héritées ne peuvent plus rouvrir les interfaces blanches retirées.",
        "Signals that agree" to "Des signaux cohérents",
        "Signals can no longer call the day stable when a trusted vital is meaningfully outside its personal baseline." to "Signaux ne peut plus qualifier la journée de stable lorsqu'un signe vital fiable s'écarte nettement de sa référence personnelle.",
        "A single changed vital is distinguished from a corroborated multi-signal pattern instead of implying broader fatigue or illness." to "Un seul signe vital modifié est distingué d'un profil corroboré par plusieurs signaux, sans suggérer une fatigue ou une maladie plus générale.",
        "Clearer truth, private coaching" to "Une vérité plus claire, un coaching privé",
        "Coach conversation now uses only today's settled body model and verified on-device memory; technical model-provider controls remain deferred and unavailable in the public beta." to "La conversation du Coach utilise maintenant seulement le modèle corporel validé du jour et la mémoire vérifiée sur l'appareil; les contrôles techniques de fournisseur de modèle restent reportés et indisponibles dans la bêta publique.",
        "Longevity labels its 14-day Recovery average as a Recovery trend instead of implying a broad health score." to "Longévité présente sa moyenne de Récupération sur 14 jours comme une tendance de récupération plutôt que comme un score global de santé.",
        "An authenticated account owner can permanently delete a newly created account before email verification, while health upload remains verification-gated." to "Le propriétaire authentifié peut supprimer définitivement un nouveau compte avant de vérifier son courriel, tandis que l'envoi de données de santé exige toujours cette vérification.",
        "One body model, one source of truth" to "Un modèle corporel, une source de vérité",
        "Recovery, Sleep, Exertion, Capacity and Coach now publish from the same versioned daily evidence bundle and source-specific calibration epoch." to "Récupération, Sommeil, Effort, Capacité et Coach sont maintenant publiés à partir du même ensemble quotidien de données versionnées et de la période d'étalonnage propre à la source.",
        "Workout edits and deletions rebuild local Exertion from remaining sessions, preventing an old workout from leaving ghost load behind." to "La modification ou la suppression d'un entraînement recalcule l'Effort local à partir des séances restantes afin qu'une ancienne séance ne laisse aucune charge fantôme.",
        "Devices & Data and onboarding expose only Google Health, Samsung Health and Health Connect; choosing No tracker no longer creates a false health source." to "Appareils et données ainsi que l'accueil proposent seulement Google Health, Samsung Health et Health Connect; choisir Aucun capteur ne crée plus une fausse source de santé.",
        "Alvovel backups now include the complete local database, portable settings and private progress photos while keeping account and wearable credentials on the original phone." to "Les sauvegardes Alvovel incluent maintenant la base locale complète, les réglages transférables et les photos de progression privées, tandis que les identifiants du compte et de l'appareil restent sur le téléphone d'origine.",
        "The Play bundle is blocked without a production upload key, and new installs use a Alvovel-owned database name." to "Le paquet Play est bloqué sans clé de téléversement de production, et les nouvelles installations utilisent un nom de base de données propre à Alvovel.",
        "Movement, measured at the right intensity" to "Le mouvement, mesuré à la bonne intensité",
        "Today and Exertion now use provider-calculated Zone Minutes when the source supplies them, including the 22-minute daily pace." to "Aujourd'hui et Effort utilisent maintenant les minutes en zone calculées par le fournisseur lorsque la source les fournit, y compris le rythme quotidien de 22 minutes.",
        "Broader Active Minutes remain an explicitly labelled fallback instead of being presented as Zone Minutes." to "Les minutes actives plus générales restent une solution de repli clairement identifiée au lieu d'être présentées comme des minutes en zone.",
        "Today adds a compact live-heart-rate access point without adding another dashboard card." to "Aujourd'hui ajoute un accès compact à la fréquence cardiaque en direct sans ajouter une autre carte au tableau de bord.",
        "A daytime-only view now remains stable while syncing, and pull to sync uses Alvovel's dark cinematic treatment." to "La vue diurne reste maintenant stable pendant la synchronisation, et le geste de synchronisation adopte le traitement cinématographique sombre de Alvovel.",
        "Website phone previews conceal captured Android status and notification icons." to "Les aperçus de téléphone du site masquent les icônes d'état et de notification Android capturées.",
        "Alvovel, without the plate" to "Alvovel, sans la plaque",
        "Alvovel now uses its transparent vector mark directly as the Android launcher icon." to "Alvovel utilise maintenant directement son symbole vectoriel transparent comme icône de lancement Android.",
        "This bypasses the black background that Samsung adds behind transparent adaptive icons." to "Cela évite le fond noir que Samsung ajoute derrière les icônes adaptatives transparentes.",
        "The icon remains crisp across phone, tablet and foldable launcher sizes." to "L'icône reste nette sur les lanceurs de téléphone, de tablette et d'appareil pliable.",
        "A lighter Alvovel icon" to "Une icône Alvovel plus légère",
        "The Alvovel launcher mark now sits directly on your wallpaper without the old dark rounded plate." to "Le symbole Alvovel se place maintenant directement sur votre fond d'écran sans l'ancienne plaque sombre arrondie.",
        "Adaptive, round and density-specific Android icons share the same transparent treatment." to "Les icônes Android adaptatives, rondes et propres à chaque densité utilisent le même traitement transparent.",
        "The logo geometry and Alvovel colours remain unchanged." to "La géométrie du logo et les couleurs Alvovel restent inchangées.",
        "Updates without interruption" to "Des mises à jour sans interruption",
        "Alvovel now checks its trusted release feed quietly without delaying Today, your body model or a live workout." to "Alvovel consulte maintenant discrètement sa source de versions fiable sans retarder Aujourd'hui, votre modèle corporel ni un entraînement en direct.",
        "A small update badge stays visible on the menu and inside the Hub without opening a popup or covering health information." to "Un petit indicateur de mise à jour reste visible dans le menu et le Hub sans ouvrir de fenêtre ni couvrir les données de santé.",
        "Tap the badge to review the signed version and changes, then let Android confirm the update over the existing Alvovel installation." to "Touchez l'indicateur pour consulter la version signée et les changements, puis laissez Android confirmer la mise à jour de l'installation Alvovel existante.",
        "A temporary network failure keeps the last known update available instead of making it disappear." to "Une panne réseau temporaire conserve la dernière mise à jour connue au lieu de la faire disparaître.",
        "Nutrition joins Day View" to "La nutrition rejoint la vue du jour",
        "Day View now shows energy, protein and fluid rings from the same nutrition log and personal targets used by the full Nutrition page." to "La vue du jour affiche désormais des anneaux d'énergie, de protéines et de liquides provenant du même journal nutritionnel et des mêmes cibles personnelles que la page Nutrition complète.",
        "An energy target appears only when a personal or Transformation target exists; an untargeted calorie total is labelled as logged instead of receiving a fabricated completion percentage." to "Une cible énergétique apparaît uniquement lorsqu'une cible personnelle ou de Transformation existe; un total calorique sans cible est indiqué comme enregistré au lieu de recevoir un pourcentage d'achèvement inventé.",
        "Tap the nutrition instrument to review the day, or use its plus and Add food actions to open the existing food and barcode capture flow directly." to "Touchez l'instrument de nutrition pour consulter la journée, ou utilisez son bouton plus et l'action Ajouter pour ouvrir directement la saisie d'aliments et de codes-barres existante.",
        "A useful day, even without overnight wear" to "Une journée utile, même sans porter la montre la nuit",
        "Today automatically becomes Day View when measured overnight evidence is unavailable, replacing empty rings with steps, active minutes, Exertion, sessions and direct actions." to "Aujourd'hui passe automatiquement à la Vue du jour lorsque les données nocturnes mesurées sont indisponibles, remplaçant les anneaux vides par les pas, les minutes actives, l'Effort, les séances et des actions directes.",
        "A short self-reported wellness check-in can guide descriptive activity advice without creating Recovery, Sleep, HRV or Capacity values that were never measured." to "Un court bilan de bien-être déclaré peut guider des conseils d'activité descriptifs sans créer de valeurs de Récupération, de Sommeil, de VFC ou de Capacité qui n'ont jamais été mesurées.",
        "The Coach and Hub keep daytime workouts, nutrition and transformation useful while clearly separating them from physiology-based training clearance." to "Le Coach et le Centre gardent les entraînements de jour, la nutrition et la transformation utiles tout en les séparant clairement de l'autorisation d'entraînement fondée sur la physiologie.",
        "The Alvovel website now accepts a valid app identity even when an older account has not created its separate cloud profile row yet." to "Le site Alvovel accepte maintenant une identité d'application valide même lorsqu'un ancien compte n'a pas encore créé son profil infonuagique distinct.",
        "One active source model, clearer evidence" to "Un seul modèle de source active, des preuves plus claires",
        "Only Google Health, Samsung Health and Health Connect can own current Android physiology; planned or archived provider rows can no longer unexpectedly win automatic source arbitration." to "Seuls Google Health, Samsung Health et Health Connect peuvent alimenter la physiologie actuelle sur Android; les données de fournisseurs planifiés ou archivés ne peuvent plus être retenues par surprise lors de l'arbitrage automatique des sources.",
        "Sleep shows measured timing variation in minutes when timing is available as context but did not contribute a persisted 0-100 score, avoiding a misleading blank component." to "Le sommeil affiche la variation horaire mesurée en minutes lorsqu'elle sert de contexte sans avoir contribué à un score enregistré de 0 à 100, ce qui évite une composante vide trompeuse.",
        "French coaching and Longevity copy, Exertion evidence labels, responsive navigation captures and the signed-release security gates received a full regression pass." to "Le coaching et les textes de Longévité en français, les libellés de preuve de l'Effort, les captures de navigation adaptative et les contrôles de sécurité de la version signée ont reçu une vérification complète de non-régression.",
        "Your Google connection follows your account" to "Votre connexion Google suit votre compte",
        "Alvovel now rediscovers an existing account-owned Google Health connection after reinstall or local-state loss, without exposing provider tokens to the app." to "Alvovel retrouve maintenant une connexion Google Health existante liée au compte après une réinstallation ou une perte d'état local, sans exposer les jetons du fournisseur dans l'application.",
        "Pull to sync and morning catch-up can use the recovered connection immediately instead of incorrectly reporting that no source is connected." to "L'actualisation manuelle et la récupération matinale peuvent utiliser immédiatement la connexion retrouvée au lieu d'indiquer à tort qu'aucune source n'est connectée.",
        "Measured Google sleep timing can then seed Alvovel Cloud's new wake-time continuity and restore Capacity's Time awake evidence." to "Les heures de sommeil mesurées par Google peuvent ensuite alimenter la nouvelle continuité de réveil de Alvovel Cloud et rétablir le Temps éveillé de Capacité.",
        "Wake time survives cloud continuity" to "L'heure de réveil survit à la continuité infonuagique",
        "Alvovel Cloud now preserves one validated nightly sleep interval with the settled daily body snapshot, so Capacity can retain measured time awake after a restart or reinstall." to "Alvovel Cloud conserve maintenant un intervalle de sommeil nocturne validé avec l'instantané corporel quotidien final, afin que Capacité garde le temps éveillé mesuré après un redémarrage ou une réinstallation.",
        "Fresh wearable or Health Connect sleep still wins over cloud history; the cloud interval is a low-priority continuity fallback, not a replacement for current sensor data." to "Le sommeil récent de l'appareil ou de Health Connect reste prioritaire sur l'historique infonuagique; l'intervalle infonuagique sert seulement de continuité secondaire et ne remplace pas les données actuelles des capteurs.",
        "The server rejects incomplete, reversed, implausibly long or invalid sleep timestamps instead of allowing guessed timing into Capacity." to "Le serveur rejette les heures de sommeil incomplètes, inversées, trop longues ou invalides au lieu de laisser une heure estimée entrer dans Capacité.",
        "Firebase's public app name is Alvovel for new verification and password-reset messages; the technical sender domain remains controlled by Firebase until a custom Alvovel email domain is verified." to "Le nom public de l'application Firebase est Alvovel pour les nouveaux messages de vérification et de réinitialisation; le domaine technique de l'expéditeur reste contrôlé par Firebase jusqu'à la validation d'un domaine de courriel Alvovel personnalisé.",
        "Measured wake time reaches Capacity" to "L'heure de réveil mesurée atteint la Capacité",
        "Today now resolves time awake from the winning measured sleep session or its exact provider interval instead of leaving a valid wake time hidden behind source arbitration." to "Aujourd'hui calcule maintenant le temps éveillé à partir de la session de sommeil mesurée retenue ou de son intervalle fournisseur exact, au lieu de laisser une heure de réveil valide cachée par l'arbitrage des sources.",
        "Capacity and Today share one wake-time result, including Alvovel's 4 AM logical-day boundary and measured naps." to "Capacité et Aujourd'hui partagent le même résultat d'heure de réveil, y compris la limite de journée logique de Alvovel à 4 h et les siestes mesurées.",
        "Missing timing stays unavailable; Alvovel never substitutes a guessed wake hour just to produce a drain." to "Une heure absente reste indisponible; Alvovel ne remplace jamais une heure de réveil manquante par une estimation uniquement pour produire une baisse.",
        "Firebase's public app name is now Alvovel, so new account verification and password-reset emails no longer resolve the app name as Pulseboard." to "Le nom public de l'application dans Firebase est maintenant Alvovel; les nouveaux courriels de vérification de compte et de réinitialisation du mot de passe n'affichent donc plus Pulseboard comme nom d'application.",
        "Nutrition learns without guessing" to "La nutrition apprend sans deviner",
        "Reviewed barcode and manual entries now preserve total sugar and sodium alongside fibre and caffeine; missing label values remain unknown." to "Les entrées vérifiées par code-barres ou saisies manuellement conservent maintenant les sucres totaux et le sodium avec les fibres et la caféine; les valeurs absentes de l'étiquette restent inconnues.",
        "Late sugar, sodium and fibre can form personal hypotheses only from complete nutrient-known days and repeated same-wearable outcomes." to "Les sucres tardifs, le sodium et les fibres peuvent former des hypothèses personnelles uniquement à partir de journées complètes aux nutriments connus et de résultats répétés provenant du même appareil.",
        "Substantial late caffeine and pre-sleep alcohol receive cautious evidence-based sleep protection, while nutrition never directly rewrites Recovery, Sleep, Exertion or Capacity." to "Une dose importante de caféine tardive et l'alcool avant le sommeil reçoivent une protection prudente du sommeil fondée sur les données, tandis que la nutrition ne réécrit jamais directement la Récupération, le Sommeil, l'Effort ni la Capacité.",
        "Personal nutrient findings can help or hurt, use a multiple-outcome guard, and remain associations unless a registered repeated personal experiment confirms them." to "Les observations nutritionnelles personnelles peuvent aider ou nuire, utilisent une protection contre les résultats multiples et restent des associations sauf si une expérience personnelle répétée et enregistrée les confirme.",
        "Transformation, complete from plan to proof" to "Transformation, du plan jusqu'aux preuves",
        "Private progress photos now require separate consent, stay local, start blurred with the face area masked, and can be removed with the rest of Transformation data." to "Les photos de progression privées exigent maintenant un consentement distinct, restent locales, sont floutées par défaut avec le visage masqué et peuvent être supprimées avec le reste des données Transformation.",
        "Live Strength preserves instructions, supports pause, resume, skip, replace and undo, keeps skipped work incomplete, and offers optional haptic and audio cues." to "La musculation en direct conserve les consignes, prend en charge la pause, la reprise, le saut, le remplacement et l'annulation, garde le travail sauté incomplet et offre des signaux haptiques et sonores facultatifs.",
        "Equipment-only edits preserve compatible prescriptions and regenerate only affected selections in a new immutable plan version." to "Les modifications d'équipement conservent les prescriptions compatibles et régénèrent uniquement les choix touchés dans une nouvelle version immuable du plan.",
        "Transformation shows program day, four-week review timing, receipt-based weekly completion, movement and verified current-plan load bests without lifetime PR or estimated-max claims." to "Transformation affiche le jour du programme, l'échéance du bilan de quatre semaines, l'achèvement hebdomadaire fondé sur les séances réalisées, le mouvement et les meilleures charges vérifiées du plan actuel, sans prétendre à des records à vie ni à des maximums estimés.",
        "A Transformation loop that remembers" to "Une boucle Transformation qui se souvient",
        "Transformation now preserves versioned plans, exact workout receipts, optional measurements and structured personal context in one durable memory timeline." to "Transformation conserve maintenant les plans versionnés, les reçus d'entraînement exacts, les mesures facultatives et le contexte personnel structuré dans une seule mémoire durable.",
        "Weekly check-ins record response without rewriting the plan; only a four-week assessment can suggest a confirmed new immutable version." to "Les bilans hebdomadaires enregistrent la réponse sans réécrire le plan; seule une évaluation de quatre semaines peut suggérer une nouvelle version immuable à confirmer.",
        "Goal, experience, consistency, occupation, equipment, schedule, pain and an optional baseline now shape conservative starting prescriptions without fabricating aerobic or body-composition measurements." to "L'objectif, l'expérience, la régularité, le travail, l'équipement, l'horaire, la douleur et un bilan initial facultatif façonnent maintenant des prescriptions de départ prudentes sans inventer de mesures aérobies ni de composition corporelle.",
        "Reviewed meals can be saved and added again with one tap, while missing nutrition, journal, photographs or check-ins remain neutral rather than counting against progress." to "Les repas vérifiés peuvent être enregistrés puis ajoutés de nouveau en un geste, tandis que l'absence de nutrition, de journal, de photos ou de bilans reste neutre au lieu de pénaliser les progrès.",
        "Essentials and My Day, rebuilt" to "Essentiels et Ma journée, reconstruits",
        "Essentials is now a fixed measured-health view with a seven-day movement field, sleep stage balance, personal-baseline signals and complete recent-session context." to "Essentiels est maintenant une vue fixe de santé mesurée avec le mouvement sur sept jours, l'équilibre des phases de sommeil, les signaux comparés à votre référence et le contexte complet de la séance récente.",
        "My Day is now a distinct performance canvas with Capacity, Recovery, Sleep and Exertion tracks plus one combined seven-day body-rhythm graph." to "Ma journée est maintenant un espace de performance distinct avec les pistes Capacité, Récupération, Sommeil et Effort, ainsi qu'un graphique combiné du rythme corporel sur sept jours.",
        "Richer charts show the selected day, missing observations and real date boundaries without inventing values or leaking future days." to "Des graphiques plus riches montrent le jour sélectionné, les observations manquantes et les vraies limites de date sans inventer de valeurs ni afficher de jours futurs.",
        "Existing custom My Day layouts stay intact; only the untouched duplicate default migrates to the new performance layout." to "Les dispositions Ma journée déjà personnalisées restent intactes; seul l'ancien réglage par défaut non modifié passe à la nouvelle vue de performance.",
        "Your day, three useful views" to "Votre journée, trois vues utiles",
        "Today now separates the protected daily decision, measured Essentials and a personal My Day view without creating competing scores." to "Aujourd'hui sépare maintenant la décision quotidienne protégée, les mesures essentielles et une vue Ma journée personnelle sans créer de scores concurrents.",
        "Visible date controls and a calendar move every view through the same retained daily history." to "Des commandes de date visibles et un calendrier déplacent chaque vue dans le même historique quotidien conservé.",
        "Essentials brings steps, provider active minutes, sleep timing and stages, overnight signals, recent work and a seven-day movement trend into one evidence view." to "Essentiels réunit les pas, les minutes actives du fournisseur, les heures et stades de sommeil, les signaux nocturnes, l'activité récente et la tendance de mouvement sur sept jours dans une même vue factuelle.",
        "My Day lets each person add, remove and reorder modules while every value continues to come from the same settled body model." to "Ma journée permet à chaque personne d'ajouter, de retirer et de réordonner les modules, tandis que chaque valeur continue de provenir du même modèle corporel stabilisé.",
        "Account-bound Google Health" to "Google Health lié au compte",
        "Connecting Google Health now starts with a short-lived authorization ticket issued only to the verified Alvovel account." to "La connexion à Google Health commence maintenant par une autorisation de courte durée délivrée uniquement au compte Alvovel vérifié.",
        "Provider tokens bind directly to that account; caller-chosen installation ids can no longer own a new Google authorization." to "Les jetons du fournisseur sont liés directement à ce compte; un identifiant d'installation choisi par l'appelant ne peut plus posséder une nouvelle autorisation Google.",
        "The broker accepts only Alvovel's exact Android callback and rejects expired, altered or unsigned authorization links." to "Le connecteur accepte uniquement le retour Android exact de Alvovel et refuse les liens d'autorisation expirés, modifiés ou non signés.",
        "Alvovel.app is now the canonical website, legal and cloud API origin with hardened public and authenticated route boundaries." to "Alvovel.app est maintenant l'origine officielle du site, des pages juridiques et de l'API infonuagique, avec des limites renforcées entre les routes publiques et authentifiées.",
        "One current-day truth" to "Une seule vérité pour aujourd'hui",
        "Today can no longer calculate a separate live Capacity or training plan outside the audited current-day publication." to "Aujourd'hui ne peut plus calculer une capacité en direct ni un plan d'entraînement distincts de la publication quotidienne vérifiée.",
        "Sleep component scores now follow the source-neutral body model instead of querying a legacy wearable lane." to "Les composantes du score de sommeil suivent maintenant le modèle corporel indépendant de la source au lieu d'interroger une ancienne voie de capteur.",
        "A settled publication is rejected unless every Alvovel surface has exactly one projection of the same Coach directive." to "Une publication stabilisée est rejetée si chaque écran Alvovel ne présente pas exactement une projection de la même consigne du coach.",
        "Longevity now presents the final grounded Coach projection instead of a pre-arbitration plan that could retain an older dose." to "Longévité présente maintenant la projection finale vérifiée du coach plutôt qu'un plan antérieur à l'arbitrage qui pourrait conserver une ancienne dose.",
        "Today now shows reconciled steps directly beneath the Exertion status, while Exertion keeps the complete active-minutes and step evidence lane." to "Aujourd'hui affiche maintenant les pas réconciliés directement sous l'état d'effort, tandis qu'Effort conserve la voie complète des minutes actives et des pas.",
        "One publication everywhere" to "Une même publication partout",
        "Exertion on the real clock" to "L'effort sur une horloge réelle",
        "The Exertion trajectory now spans the actual observed heart-rate window instead of placing measured work beneath fixed 6 AM, noon, Now and 10 PM labels." to "La trajectoire d'effort couvre maintenant la fenêtre de fréquence cardiaque réellement observée au lieu de placer le travail mesuré sous des repères fixes à 6 h, midi, maintenant et 22 h.",
        "First HR, the day's main Exertion rise and latest HR are labeled with their real local times, so the chart shows when its evidence occurred." to "La première FC, la principale hausse d'effort du jour et la dernière FC portent leur heure locale réelle afin que le graphique indique quand les données ont été observées.",
        "The graph no longer draws a future-looking corridor that could be mistaken for measured cardiovascular work." to "Le graphique n'affiche plus de corridor tourné vers l'avenir qui pourrait être confondu avec un travail cardiovasculaire mesuré.",
        "Daily movement now shows active minutes and steps together while keeping both separate from heart-rate-supported Cardio Exertion." to "Le mouvement quotidien affiche maintenant les minutes actives et les pas ensemble, tout en les gardant distincts de l'effort cardio appuyé par la fréquence cardiaque.",
        "Today, Signals, Exertion, Sleep and Longevity now retain one audited current-day publication during refresh and switch to the replacement together." to "Aujourd'hui, Signaux, Effort, Sommeil et Longévité conservent maintenant une même publication quotidienne vérifiée pendant l'actualisation et passent ensemble à sa version suivante.",
        "Signals can describe partial measured vitals, but it cannot independently create a training directive before the shared Coach plan is ready." to "Signaux peut décrire des signes vitaux partiellement mesurés, mais ne peut pas créer seul une consigne d'entraînement avant que le plan partagé du coach soit prêt.",
        "Longevity reloads its complete history and sleep context after each accepted publication instead of retaining its first process-lifetime query." to "Longévité recharge son historique complet et son contexte de sommeil après chaque publication acceptée au lieu de conserver la première lecture du processus.",
        "One workout, one honest dose" to "Une séance, une dose honnête",
        "Live, manual, detected and provider workouts now use the same cardiovascular-dose contract and abstain when heart-rate coverage is incomplete." to "Les séances en direct, manuelles, détectées et importées utilisent maintenant le même calcul de dose cardiovasculaire et s'abstiennent lorsque la couverture de FC est incomplète.",
        "Entered average heart rate can estimate session dose but is no longer presented as a measured peak heart rate." to "Une FC moyenne saisie peut estimer la dose de la séance, mais elle n'est plus présentée comme une FC maximale mesurée.",
        "Active workouts preserve their sport, route and exact pause intervals across screen or process recreation, so paused time cannot inflate the saved result." to "Les séances actives conservent leur sport, leur trajet et leurs pauses exactes après la recréation de l'écran ou du processus; les pauses ne peuvent plus gonfler le résultat enregistré.",
        "Overlapping wearable copies collapse into one Recent Work session while the user-confirmed sport and strongest measured evidence are retained." to "Les copies qui se chevauchent sont regroupées en une seule séance récente, tout en conservant le sport confirmé et les meilleures données mesurées.",
        "Uncontrolled heart-rate drift is now described honestly as second-half HR change unless pace, power and conditions are comparable." to "Une dérive cardiaque non contrôlée est maintenant décrite comme un changement de FC en deuxième moitié, sauf si l'allure, la puissance et les conditions sont comparables.",
        "Caffeine" to "Caféine",
        "Log it now so Alvovel can learn timing against your sleep." to "Notez-la maintenant afin que Alvovel puisse comparer son heure à votre sommeil.",
        "Log caffeine now" to "Noter la caféine maintenant",
        "Timing is saved exactly. Amount stays unknown unless you log it elsewhere." to "L'heure est enregistrée précisément. La quantité reste inconnue si vous ne la notez pas ailleurs.",
        "Coffee" to "Café",
        "Espresso" to "Espresso",
        "Tea" to "Thé",
        "Energy drink" to "Boisson énergisante",
        "Other caffeine" to "Autre caféine",
        "Your best training window is narrowing" to "Votre meilleure fenêtre d'entraînement se referme",
        "Make the planned session fit now" to "Placez maintenant la séance prévue",
        "Use the remaining training window deliberately" to "Utilisez intentionnellement la fenêtre d'entraînement restante",
        "Protect tonight from here" to "Protégez le reste de cette soirée",
        "Keep the rest of tonight sleep-friendly" to "Gardez le reste de la soirée favorable au sommeil",
        "Close the caffeine window for tonight" to "Fermez la fenêtre de caféine pour ce soir",
        "Protect the sleep window" to "Protégez la fenêtre de sommeil",
        "Make room for tonight's sleep" to "Faites de la place au sommeil de cette nuit",
        "Start closing the day" to "Commencez à terminer la journée",
        "Let today's work settle" to "Laissez le travail du jour se stabiliser",
        "Give the session time to land" to "Laissez à la séance le temps de se déposer",
        "Close the workout loop" to "Bouclez le suivi de la séance",
        "Stay with the live plan" to "Suivez le plan en direct",
        "Protect the remaining sleep window; do not add more caffeine tonight." to "Protégez la fenêtre de sommeil restante; n'ajoutez pas de caféine ce soir.",
        "Start closing the day so the planned sleep window stays available." to "Commencez à terminer la journée afin de préserver la fenêtre de sommeil prévue.",
        "Let the completed session settle before deciding whether the day needs anything else." to "Laissez la séance terminée se stabiliser avant de décider si la journée demande autre chose.",
        "Keep the day inside the already-set easy or recovery plan." to "Gardez la journée dans le plan facile ou de récupération déjà établi.",
        "Use today's planned session when it fits your schedule." to "Faites la séance prévue aujourd'hui lorsqu'elle convient à votre horaire.",
        "Today's planned session still fits before the sleep window." to "La séance prévue aujourd'hui convient encore avant la fenêtre de sommeil.",
        "If you are doing today's planned hard session, starting soon leaves more separation before sleep." to "Si vous faites la séance intense prévue aujourd'hui, commencer bientôt laissera plus de temps avant le sommeil.",
        "Keep any remaining movement easy; move the hard portion earlier on a future day." to "Gardez tout mouvement restant facile; placez la partie intense plus tôt une prochaine fois.",
        "Follow the live plan and use symptoms, form and heart-rate response as stop signals." to "Suivez le plan en direct et utilisez les symptômes, la technique et la réponse cardiaque comme signaux d'arrêt.",
        "The workout is active, so live response outranks later-day planning." to "La séance est en cours; la réponse en direct passe avant la planification du reste de la journée.",
        "A completed workout needs an outcome and recovery check before more load is considered." to "Une séance terminée exige un bilan et une vérification de la récupération avant d'envisager une charge supplémentaire.",
        "The planned sleep opportunity is approaching." to "La fenêtre de sommeil prévue approche.",
        "Today's intensity gate is closed." to "L'intensité élevée n'est pas autorisée aujourd'hui.",
        "Alvovel has no reliable sleep target, so it will not invent a clock deadline." to "Alvovel ne dispose pas d'une cible de sommeil fiable et n'inventera donc pas d'heure limite.",
        "Harder, later sessions are more likely to interfere with sleep, while easy movement is a different dose." to "Les séances plus intenses et plus tardives risquent davantage de perturber le sommeil; le mouvement facile représente une dose différente.",
        "The plan is still open and the expected sleep opportunity is known." to "Le plan reste ouvert et la fenêtre de sommeil prévue est connue.",
        "Reassess tomorrow after the next complete sleep and morning signal window." to "Réévaluez demain après la prochaine fenêtre complète de sommeil et de signaux matinaux.",
        "Reassess after the session settles and again with tomorrow morning's response." to "Réévaluez après la stabilisation de la séance, puis selon la réponse de demain matin.",
        "Reassess continuously from live response and again when the session ends." to "Réévaluez continuellement selon la réponse en direct, puis à la fin de la séance.",
        "Your overnight physiology, compared only with your personal source baseline." to "Votre physiologie nocturne, comparée uniquement à votre référence personnelle pour cette source.",
        "Protect tonight's recovery" to "Protégez la récupération de cette nuit",
        "Yesterday already carried a hard Exertion load" to "Hier comportait déjà une charge d'effort élevée",
        "Recent Exertion rose faster than your established load" to "L'effort récent a augmenté plus vite que votre charge habituelle",
        "Your recent HRV trend does not support another quality session" to "La tendance récente de votre VFC ne soutient pas une autre séance intense",
        "Today's HRV is below the range that supports quality work" to "La VFC du jour est sous la plage qui soutient un travail intense",
        "Recovery is stable but below the quality-session gate" to "La récupération est stable, mais sous le seuil requis pour une séance intense",
        "Accumulated load is still elevated" to "La charge accumulée demeure élevée",
        "Your signals support normal training, without a reason to force intensity" to "Vos signaux soutiennent un entraînement normal, sans raison de forcer l'intensité",
        "Recovery has been steady" to "La récupération est demeurée stable",
        "Follow the planned easy-to-moderate dose and finish with reserve" to "Suivez la dose facile à modérée prévue et terminez avec de la réserve",
        "Wearable baseline only." to "Référence du capteur seulement.",
        "Relax 4-6" to "Détente 4-6",
        "Coherence 5.5" to "Cohérence 5,5",
        "Box 4-4" to "Carrée 4-4",
        "Long exhale · downshift to rest" to "Expiration longue · retour au calme",
        "Equal breath · ~5.5 br/min coherence" to "Respiration égale · cohérence à ~5,5 resp/min",
        "Square breath · steady focus" to "Respiration carrée · concentration stable",
        "Heart rate" to "Fréquence cardiaque",
        "Strap not worn" to "Source en direct indisponible",
        "Waiting for R-R" to "En attente des intervalles R-R",
        "Pace" to "Rythme",
        "Coherence estimate" to "Estimation de cohérence",
        "Estimate only — a higher RMSSD while paced usually means your parasympathetic \"rest\" branch is engaging. It is not a clinical reading; trends over a session matter more than any single number." to "Estimation seulement : une RMSSD plus élevée pendant la respiration guidée peut refléter un engagement parasympathique. Ce n'est pas une mesure clinique; la tendance de la séance compte davantage qu'une valeur isolée.",
        "No data" to "Aucune donnée",
        "Building" to "En formation",
        "Settling" to "Stabilisation",
        "Coherent" to "Cohérente",
        "Deep calm" to "Calme profond",
        "Breathe in…" to "Inspirez…",
        "Breathe out…" to "Expirez…",
        "Likely higher" to "Probablement plus élevée",
        "Likely steady" to "Probablement stable",
        "Likely lower" to "Probablement plus faible",
        "Direction uncertain" to "Direction incertaine",
        "Avoid extra hard volume after the main session." to "Évitez d'ajouter du volume intense après la séance principale.",
        "Avoid adding a second hard session or training to failure." to "Évitez une deuxième séance intense ou l'entraînement jusqu'à l'échec.",
        "Avoid all-out intervals, max-effort tests, and failure sets." to "Évitez les intervalles maximaux, les tests à effort maximal et les séries jusqu'à l'échec.",
        "Avoid intervals, sustained Zone 3+, and heavy sets to failure." to "Évitez les intervalles, la zone 3 ou plus prolongée et les séries lourdes jusqu'à l'échec.",
        "Avoid training today; keep movement gentle and optional." to "Évitez l'entraînement aujourd'hui; gardez le mouvement doux et facultatif.",
        "Avoid using an incomplete day to set training intensity." to "N'utilisez pas une journée incomplète pour fixer l'intensité d'entraînement.",
        "Avoid trusting one incomplete day." to "Ne vous fiez pas à une seule journée incomplète.",
        "Avoid hard intensity while sick signs are present." to "Évitez l'intensité élevée lorsque des signes de maladie sont présents.",
        "Avoid loading movements that reproduce or worsen pain." to "Évitez les mouvements chargés qui reproduisent ou aggravent la douleur.",
        "Avoid forcing intensity when both measured and reported fatigue agree." to "Évitez de forcer l'intensité lorsque la fatigue mesurée et ressentie concordent.",
        "Avoid hard intensity while signals are elevated." to "Évitez l'intensité élevée lorsque les signaux sont élevés.",
        "Avoid using a source transition or incomplete baseline to authorize hard work." to "N'utilisez pas un changement de source ou une référence incomplète pour autoriser un effort intense.",
        "Avoid high intensity until HRV and resting HR move back toward baseline." to "Évitez l'intensité élevée jusqu'à ce que la VFC et la FC au repos reviennent vers leur référence.",
        "Avoid bonus volume or a second hard peak." to "Évitez le volume supplémentaire ou un deuxième pic intense.",
        "Avoid forcing intensity when usable capacity is low." to "Évitez de forcer l'intensité lorsque la capacité utilisable est faible.",
        "Avoid intervals, sustained Zone 3+, and late caffeine today." to "Évitez les intervalles, la zone 3 ou plus prolongée et la caféine tardive aujourd'hui.",
        "Avoid late intensity and high-stimulation work." to "Évitez l'intensité tardive et les activités très stimulantes.",
        "Avoid repeating the same medium-hard day again." to "Évitez de répéter une autre journée moyennement difficile identique.",
        "Avoid bonus sets or extra intervals after the planned work." to "Évitez les séries ou intervalles supplémentaires après le travail prévu.",
        "PERSONAL OUTLOOK" to "PERSPECTIVE PERSONNELLE",
        "Inference" to "Inférence",
        "Forecast forming" to "Prévision en formation",
        "A stable source and calibration epoch are required before Alvovel forecasts." to "Une source stable et une période d'étalonnage sont requises avant que Alvovel produise une prévision.",
        "Keep strength work technical and comfortable; do not approach failure." to "Gardez la musculation technique et confortable; ne vous approchez pas de l'échec.",
        "Use 2-4 movement patterns and 2-4 work sets each; finish most sets with 2-4 reps in reserve." to "Utilisez 2 à 4 mouvements et faites 2 à 4 séries de travail chacun; terminez la plupart des séries avec 2 à 4 répétitions en réserve.",
        "The intensity gate is closed. Do not use heart-rate zones as the muscular target. Stop a movement for pain or deteriorating technique." to "L'intensité élevée n'est pas indiquée aujourd'hui. N'utilisez pas les zones de FC comme cible musculaire. Arrêtez un mouvement en cas de douleur ou si la technique se dégrade.",
        "context" to "contexte",
        "active min" to "min actives",
        "IMPROVING" to "EN AMÉLIORATION",
        "DECLINING" to "EN BAISSE",
        "LEARNING" to "APPRENTISSAGE",
        "Cardiorespiratory support" to "Soutien cardiorespiratoire",
        "Autonomic resilience" to "Résilience autonome",
        "Sleep regularity" to "Régularité du sommeil",
        "needs attention" to "à surveiller",
        "forming" to "en formation",
        "Optional labs" to "Analyses facultatives",
        "uncalibrated" to "non étalonnés",
        "Make the next session easy aerobic work or mobility." to "Faites de la prochaine séance un travail aérobique facile ou de la mobilité.",
        "Edit nutrition targets" to "Modifier les cibles nutritionnelles",
        "Show evidence details" to "Afficher les détails des données",
        "Estimated starting range" to "Plage de départ estimée",
        "Energy range" to "Plage énergétique",
        "Protein range" to "Plage de protéines",
        "protect bedtime" to "protéger l'heure du coucher",
        "WITHIN RANGE" to "DANS LA PLAGE",
        "Within range" to "Dans la plage",
        "Google Play membership options are loading." to "Chargement des options d'abonnement Google Play.",
        "Check Google Play again" to "Vérifier Google Play de nouveau",
        "Google Play billing is reconnecting." to "Reconnexion à la facturation Google Play.",
        "Google Play billing is unavailable on this device." to "La facturation Google Play n'est pas disponible sur cet appareil.",
        "Alvovel Pro is not published for this account yet." to "Alvovel Pro n'est pas encore publié pour ce compte.",
        "Google Play is temporarily unavailable." to "Google Play est temporairement indisponible.",
        "Check your connection and try again." to "Vérifiez votre connexion et réessayez.",
        "Google Play could not complete that request." to "Google Play n'a pas pu terminer cette demande.",
        "Imperial" to "Impérial",
        "Active source" to "Source active",
        "A release that proves its boundaries" to "Une version qui prouve ses limites",
        "Alvovel now blocks cleartext network traffic by default and refuses insecure Alvovel Cloud or Google Health connector endpoints." to "Alvovel bloque maintenant le trafic réseau non chiffré par défaut et refuse les adresses non sécurisées de Alvovel Cloud ou du connecteur Google Health.",
        "The exact release APK is scanned for privileged credentials, unexpected exported Android entry points, backup exposure and retired cloud paths." to "L'APK exact de la version est analysé pour détecter les identifiants privilégiés, les points d'entrée Android exportés inattendus, l'exposition aux sauvegardes et les anciens chemins infonuagiques.",
        "Every resolved Android runtime dependency is now inventoried with a SHA-256 digest, while the Alvovel Cloud production dependency audit fails on high-risk findings." to "Chaque dépendance Android d'exécution résolue est maintenant inventoriée avec une empreinte SHA-256, tandis que l'audit des dépendances de production de Alvovel Cloud échoue en présence d'un risque élevé.",
        "The obsolete direct Supabase uploader and its packaged configuration are removed; verified Alvovel Cloud remains the supported account-continuity path." to "L'ancien téléverseur direct Supabase et sa configuration intégrée sont supprimés; Alvovel Cloud vérifié demeure le chemin pris en charge pour la continuité du compte.",
        "Settings can now erase this phone's entire local Alvovel model through Android's own app-data wipe after an explicit warning." to "Les réglages peuvent maintenant effacer tout le modèle Alvovel local de ce téléphone au moyen de la suppression des données d'Android après un avertissement explicite.",
        "Personal learning without hindsight" to "Apprentissage personnel sans recul trompeur",
        "Capacity validation now predicts each outcome from earlier same-wearable observations only; later check-ins cannot improve an earlier forecast in hindsight." to "La validation de la Capacité prédit maintenant chaque résultat uniquement à partir d'observations antérieures du même appareil; des bilans ultérieurs ne peuvent plus améliorer rétroactivement une prévision passée.",
        "Skipped optional energy, reaction, nutrition and journal inputs remain unknown and never count as failed outcomes or poor adherence." to "Les données facultatives ignorées sur l'énergie, la réaction, la nutrition et le journal restent inconnues et ne comptent jamais comme un échec ou une mauvaise adhésion.",
        "Workout and experiment follow-up now fails closed when timing, source, calibration epoch or next-morning evidence is not traceable." to "Le suivi des entraînements et des expériences s'abstient maintenant lorsque le moment, la source, l'époque de calibration ou les données du lendemain matin ne sont pas traçables.",
        "Early behavior links stay clearly marked as forming; only strong, repeated same-source associations can qualify as personal Coach evidence." to "Les premiers liens comportementaux restent clairement indiqués comme en formation; seules des associations fortes, répétées et issues de la même source peuvent devenir des preuves personnelles pour le Coach.",
        "Sleep import now keeps distinct naps from the selected writer while collapsing overlapping copies, so measured naps can reach Capacity without mixing wearable lanes." to "L'importation du sommeil conserve maintenant les siestes distinctes de la source choisie tout en fusionnant les copies qui se chevauchent, afin que les siestes mesurées atteignent la Capacité sans mélanger les appareils.",
        "Health Connect exercise count is now derived after one activity writer is selected, preventing duplicate provider records from inflating completed sessions." to "Le nombre d'exercices Health Connect est maintenant calculé après la sélection d'une seule source d'activité, ce qui empêche les doublons d'augmenter le nombre de séances terminées.",
        "Capacity through midnight" to "La Capacité après minuit",
        "Capacity V3 no longer gains points when one continuous wake period crosses midnight; only qualifying measured restoration can raise the within-day model." to "La Capacité V3 ne gagne plus de points lorsqu'une période d'éveil continue traverse minuit; seule une récupération mesurée admissible peut faire remonter le modèle pendant la journée.",
        "A 30,337-check invariant sweep now guards Recovery, Sleep, Exertion and Capacity bounds, direction, missingness, reconstruction and double-counting rules." to "Un audit de 30 337 vérifications protège maintenant les limites, la direction, les données manquantes, la reconstruction et les règles de non-duplication de la Récupération, du Sommeil, de l'Effort et de la Capacité.",
        "The versioned model card and frozen replay bundle now include the midnight boundary so this behavior cannot silently regress." to "La fiche de modèle versionnée et le jeu de relecture figé incluent maintenant la frontière de minuit afin que ce comportement ne puisse plus régresser silencieusement.",
        "One guarded Daily Truth" to "Une vérité quotidienne protégée",
        "Recovery, Sleep, Exertion, Capacity and Coach now publish as one audited current-day revision instead of separate UI updates." to "La Récupération, le Sommeil, l'Effort, la Capacité et le Coach sont maintenant publiés ensemble dans une seule version quotidienne vérifiée plutôt que par mises à jour séparées.",
        "A refresh keeps the previous complete same-day model visible until every replacement score, source receipt and coaching decision is ready." to "Une actualisation conserve le dernier modèle complet de la journée jusqu'à ce que chaque nouveau score, reçu de source et décision du Coach soit prêt.",
        "Wrong-day, stale, cross-source-epoch, incomplete or internally mismatched candidates are withheld before any product page can consume them." to "Toute version datée du mauvais jour, périmée, issue d'une autre période de source, incomplète ou incohérente est retenue avant d'atteindre une page de l'application.",
        "Owner Diagnostics now shows the publication day, revision, source epoch, Coach readiness and the exact reason a candidate was rejected." to "Les diagnostics du propriétaire affichent maintenant le jour publié, la révision, la période de source, l'état du Coach et la raison exacte du rejet d'une version.",
        "Health Connect steps and energy now select one wearable writer and reject replayed or overlapping records before they can inflate Exertion or Capacity." to "Les pas et l'énergie de Health Connect sélectionnent maintenant une seule source de capteur et rejettent les données répétées ou chevauchées avant qu'elles puissent gonfler l'Effort ou la Capacité.",
        "Delayed Google Health and Health Connect activity updates now reconcile in either order without lowering a settled cumulative total or duplicating a workout." to "Les mises à jour d'activité retardées de Google Health et Health Connect se réconcilient maintenant dans n'importe quel ordre sans réduire un total cumulatif finalisé ni dupliquer un entraînement.",
        "Coaching that earns confidence" to "Un coaching qui mérite votre confiance",
        "Coach Core V5 now keeps one final recommendation across Today, Signals, Exertion, Sleep, Longevity and live workouts." to "Le moteur Coach V5 conserve maintenant une recommandation finale unique dans Aujourd'hui, Signaux, Effort, Sommeil, Longévité et les entraînements en direct.",
        "Alvovel distinguishes measured guidance from personally learned guidance and withholds claims when source, timing or follow-up evidence is incomplete." to "Alvovel distingue les conseils fondés sur des mesures de ceux appris personnellement et retient ses conclusions lorsque la source, le moment ou le suivi sont incomplets.",
        "Personal workout history can narrow an overly costly planned dose, but it can never reopen intensity or make a settled plan harder." to "Votre historique d'entraînement peut réduire une séance prévue qui semble trop coûteuse, mais il ne peut jamais réautoriser l'intensité ni rendre un plan établi plus exigeant.",
        "Personal forecasts now use prior-only tests, stay inside one wearable calibration lane and must outperform a simple same-as-today estimate before appearing." to "Les prévisions personnelles utilisent maintenant uniquement des tests antérieurs, restent dans la même période d'étalonnage du capteur et doivent battre une estimation identique à aujourd'hui avant de s'afficher.",
        "Measured sleep, rendered clearly" to "Un sommeil mesuré, présenté clairement",
        "The timestamped hypnogram now uses thicker luminous stage tubes, recessed transitions and clearer lane spacing without smoothing away short measured stages." to "L'hypnogramme horodaté utilise maintenant des segments lumineux plus épais, des transitions en retrait et un espacement plus clair entre les niveaux, sans effacer les courtes phases mesurées.",
        "The stage inspector appears only during a physical long press and disappears on release, while TalkBack keeps explicit inspect and dismiss actions." to "L'inspecteur de phase apparaît seulement pendant un appui long et disparaît au relâchement, tandis que TalkBack conserve des actions explicites pour inspecter et fermer.",
        "The Sleep instrument is verified at phone, Fold-inner and tablet geometries before the signed candidate is promoted." to "L'instrument Sommeil est vérifié aux formats téléphone, écran intérieur pliable et tablette avant la promotion de la version signée.",
        "Recovery with an evidence receipt" to "Une récupération avec preuve du calcul",
        "Recovery now waits for seven prior same-source HRV nights before publishing a personal score." to "La récupération attend maintenant sept nuits antérieures de VFC provenant de la même source avant de publier un score personnel.",
        "Tapping Recovery shows the measured HRV and resting-HR values, personal baselines, component scores, stability modifiers and evidence coverage." to "Toucher Récupération affiche la VFC et la FC au repos mesurées, les références personnelles, les composantes, les modificateurs de stabilité et la couverture des données.",
        "Sleep remains an independent score, while SpO2 stays visible Signals context instead of becoming a hidden Recovery coefficient." to "Le sommeil demeure un score indépendant, tandis que la SpO2 reste un contexte visible dans Signaux plutôt qu'un coefficient caché de récupération.",
        "Capacity no longer charges steps on top of measured cardiovascular Exertion or uses Recovery and Sleep twice in the time-awake drain." to "La capacité ne retranche plus les pas en plus de l'effort cardiovasculaire mesuré et n'utilise plus deux fois la récupération et le sommeil dans le coût du temps éveillé.",
        "Android and Google Cloud now share body model v7, and every main page projects one canonical Coach directive." to "Android et Google Cloud partagent maintenant le modèle corporel v7, et chaque page principale projette une seule directive canonique du Coach.",
        "Sleep that shows its work" to "Un sommeil qui montre son calcul",
        "Earlier" to "Plus tôt",
        "Same window" to "Même horaire",
        "Hold rhythm" to "Garder le rythme",
        "Sleep now balances duration, continuity and regular timing so one excellent-looking domain cannot hide a weak night." to "Le sommeil équilibre maintenant la durée, la continuité et la régularité afin qu'un excellent résultat isolé ne masque pas une mauvaise nuit.",
        "Duration shortfall has a realistic nonlinear cost, while estimated wearable stages are limited to five percent of the score." to "Un manque de durée entraîne une pénalité non linéaire réaliste, tandis que les stades estimés par le capteur sont limités à cinq pour cent du score.",
        "The Sleep page shows the exact component receipt used by Today, Coach, weekly views and Google Cloud." to "La page Sommeil montre les composantes exactes utilisées par Aujourd'hui, le Coach, les vues hebdomadaires et Google Cloud.",
        "A personal in-bed target uses recent measured wake times and estimated sleep need, and waits for enough nights before appearing." to "Une cible personnelle de mise au lit utilise les heures de réveil récemment mesurées et le besoin de sommeil estimé, puis attend assez de nuits avant de s'afficher.",
        "Older cloud scoring can no longer overwrite a newer on-device result during a server rollout." to "Un ancien calcul infonuagique ne peut plus remplacer un résultat plus récent sur l'appareil pendant le déploiement du serveur.",
        "Traceable daily Exertion" to "Effort quotidien traçable",
        "Exertion now uses true local-calendar boundaries, including 23-hour and 25-hour daylight-saving days, without admitting the next midnight." to "L'effort utilise maintenant les vraies limites du jour local, y compris les journées de 23 ou 25 heures lors du changement d'heure, sans inclure le minuit suivant.",
        "Health Connect selects one stable heart-rate writer for the active wearable instead of mixing Fitbit, Samsung, phone and other records." to "Health Connect sélectionne une seule source stable de fréquence cardiaque pour le capteur actif au lieu de mélanger les données Fitbit, Samsung, du téléphone et d'autres sources.",
        "A new score receipt shows the winning source, measured coverage, zone minutes, workout demand, everyday demand and Max HR anchor." to "Une nouvelle preuve du score indique la source retenue, la couverture mesurée, les minutes par zone, la demande d'entraînement, la demande quotidienne et la référence de FC max.",
        "Delayed uploads keep their measurement day, source changes start a new calibration epoch, and incomplete refreshes preserve the last settled evidence." to "Les données transmises en retard conservent leur jour de mesure, les changements de source commencent une nouvelle période d'étalonnage et une synchronisation incomplète préserve les dernières données validées.",
        "One Max HR across Alvovel" to "Une seule FC max partout dans Alvovel",
        "Manual Max HR now takes precedence everywhere: scoring, zones, live workouts and Coach." to "La FC max manuelle a maintenant priorité partout : scores, zones, séances en direct et Coach.",
        "A measured Personal Lab Max HR now becomes the shared anchor when no manual override is set." to "Une FC max mesurée dans le labo personnel devient maintenant la référence commune lorsqu'aucun réglage manuel n'est défini.",
        "The age estimate remains an honest fallback and is clearly labelled instead of appearing measured." to "L'estimation selon l'âge reste une solution de repli transparente et est clairement identifiée comme telle.",
        "Unverified all-day optical peaks never become a personal Max HR anchor." to "Les pics optiques non vérifiés de la journée ne deviennent jamais une référence personnelle de FC max.",
        "Exertion that rejects optical spikes" to "Un effort qui écarte les pics optiques",
        "Daily Exertion now uses one median heart-rate value per measured minute, preventing isolated optical spikes from changing the score." to "L'effort quotidien utilise maintenant une fréquence cardiaque médiane par minute mesurée afin qu'un pic optique isolé ne modifie pas le score.",
        "Missing minutes remain missing and wearable sampling frequency can no longer create extra cardiovascular load." to "Les minutes manquantes restent manquantes et la fréquence d'échantillonnage du capteur ne peut plus créer une charge cardiovasculaire supplémentaire.",
        "Workout and everyday cardiovascular demand are tracked as separate evidence so Coach does not describe an active day as a recorded training session." to "La demande cardiovasculaire des entraînements et celle de la vie quotidienne sont suivies séparément afin que le Coach ne décrive pas une journée active comme une séance enregistrée.",
        "Owner diagnostics now identify the Health Connect writer, raw peak time, robust peak, zone minutes and yesterday-versus-today fingerprint." to "Les diagnostics du propriétaire indiquent maintenant la source Health Connect, l'heure du pic brut, le pic robuste, les minutes par zone et la comparaison entre hier et aujourd'hui.",
        "Honest Google Health recovery" to "Récupération fiable de Google Health",
        "Alvovel now separates a delayed wearable upload from network, Google authorization and cloud service failures." to "Alvovel distingue maintenant une transmission retardée du capteur d'un problème de réseau, d'autorisation Google ou de service infonuagique.",
        "Opening Google Health is offered only after successful cloud checks show that expected wearable evidence is still unpublished." to "L'ouverture de Google Health est proposée seulement lorsque les vérifications infonuagiques réussissent, mais que les données attendues du capteur ne sont toujours pas publiées.",
        "Automatic retries remain bounded and the last settled body model stays visible while new evidence is delayed." to "Les nouveaux essais automatiques restent limités et le dernier modèle corporel finalisé demeure visible pendant le retard des nouvelles données.",
        "Data Sources now explains the actual recovery action instead of treating every sync problem as the same failure." to "Sources de données explique maintenant la bonne action à effectuer au lieu de traiter tous les problèmes de synchronisation de la même façon.",
        "One morning, one answer" to "Un matin, une seule réponse",
        "Measured nights, visible updates" to "Nuits mesurées, mises à jour visibles",
        "Cleaner evidence, one daily answer" to "Des preuves plus claires, une seule réponse",
        "Google Health/Fitbit, Samsung Health and Health Connect now stay in their own evidence lanes so another device cannot silently replace the source you selected." to "Google Health/Fitbit, Samsung Health et Health Connect restent maintenant dans leurs propres sources de preuves afin qu'un autre appareil ne remplace pas silencieusement la source choisie.",
        "Today, Signals, Exertion and live workouts now share one settled daily decision and Alvovel's single 0-100 Exertion scale." to "Aujourd'hui, Signaux, Effort et les entraînements en direct partagent maintenant une seule décision quotidienne établie et l'unique échelle d'Effort de 0 à 100 de Alvovel.",
        "Dormant call and notification access, synthetic production physiology and the standalone duplicate stress page have been removed." to "Les accès inutilisés aux appels et aux notifications, les données physiologiques synthétiques en production et la page autonome de stress en double ont été supprimés.",
        "Honest evidence, clearer updates" to "Des données honnêtes, des mises à jour plus claires",
        "Missing Sleep, workout and Recovery evidence now stays unavailable instead of becoming a zero, a low cost, or a false quality label." to "Les données manquantes de Sommeil, d'entraînement et de Récupération restent maintenant indisponibles au lieu de devenir un zéro, un faible coût ou une fausse étiquette de qualité.",
        "Alvovel checks for new builds on launch and while open, with a persistent bilingual update action in the Hub." to "Alvovel vérifie les nouvelles versions au démarrage et pendant son utilisation, avec une action bilingue persistante dans le Hub.",
        "Returning sign-in, compact onboarding, French public copy and account deletion are clearer and more reliable." to "La connexion des utilisateurs existants, l'accueil compact, le texte public français et la suppression du compte sont plus clairs et plus fiables.",
        "Every public Hub destination is release-tested, and first-run Transformation setup can safely return to the Hub without losing progress." to "Chaque destination publique du Hub est testée en version finale, et la configuration initiale de Transformation peut revenir au Hub sans perdre sa progression.",
        "Live workouts, dependable navigation" to "Entraînements en direct, navigation fiable",
        "Live workouts now keep standard Bluetooth heart rate alive through indoor and strength sessions, process recreation and Bluetooth restarts." to "Les entraînements en direct maintiennent maintenant la fréquence cardiaque Bluetooth standard pendant les séances intérieures et de musculation, après la recréation du processus et les redémarrages Bluetooth.",
        "Recovery, signal details, Strength, Intervals and Wake Window now open as true drill-ins and return to the page that launched them." to "Récupération, les détails des signaux, Musculation, Intervalles et Fenêtre de réveil s'ouvrent maintenant comme de véritables pages secondaires et reviennent à la page de départ.",
        "Strength and Intervals are reachable from Exertion again, with compact bilingual controls that fit phone layouts." to "Musculation et Intervalles sont de nouveau accessibles depuis Effort, avec des commandes bilingues compactes adaptées aux écrans de téléphone.",
        "Release-device tests now isolate app data and traverse every maintained secondary athlete path before publication." to "Les tests sur appareil isolent maintenant les données de l'application et parcourent chaque parcours secondaire maintenu avant la publication.",
        "Ease while today settles." to "Ralentissez pendant la finalisation d'aujourd'hui.",
        "Alvovel has no complete daily plan yet. Stay in Zone 1–2 and use this session as measured movement, not permission for hard work." to "Alvovel n'a pas encore de plan quotidien complet. Restez en zone 1–2 et considérez cette séance comme un mouvement mesuré, pas comme une autorisation d'effort intense.",
        "Stay easy while today settles." to "Restez en douceur pendant la finalisation d'aujourd'hui.",
        "Heart rate can still be recorded, but Alvovel will not prescribe intensity before the complete body model is published." to "La fréquence cardiaque peut toujours être enregistrée, mais Alvovel ne prescrira aucune intensité avant la publication du modèle corporel complet.",
        "A first genuine wearable night enters measured Sleep immediately while Recovery shows honest 1-of-7 personal calibration." to "Une première vraie nuit mesurée par un appareil affiche immédiatement le Sommeil, tandis que la Récupération indique honnêtement une calibration personnelle de 1 sur 7.",
        "Manual, cached or synthetic nights cannot create a Sleep score or pretend overnight physiology was measured." to "Les nuits manuelles, en cache ou synthétiques ne peuvent pas créer un score de Sommeil ni prétendre que la physiologie nocturne a été mesurée.",
        "Alvovel compares beta versions and Android build codes correctly, refreshes the release feed promptly and announces each release once without interrupting the app." to "Alvovel compare correctement les versions bêta et les numéros de build Android, actualise rapidement les versions offertes et annonce chaque mise à jour une seule fois sans interrompre l'application.",
        "Alvovel restores a complete cached day before starting a new provider refresh, so reopening no longer hides valid scores behind dashes." to "Alvovel restaure une journée complète en cache avant de lancer une nouvelle actualisation, afin que la réouverture ne masque plus les scores valides par des tirets.",
        "Sleep, Recovery, Exertion, Capacity and Coach now publish together after foreground and background source transactions finish." to "Le sommeil, la récupération, l'effort, la capacité et le Coach sont maintenant publiés ensemble après la fin des synchronisations au premier plan et en arrière-plan.",
        "Failed refreshes preserve the exact accepted body model instead of recalculating unchanged evidence into a different answer." to "Une actualisation échouée conserve exactement le modèle corporel accepté au lieu de recalculer les mêmes données en une réponse différente.",
        "One settled Coach answer" to "Une seule réponse validée du Coach",
        "Coach no longer shows the previous remembered decision while today's scores and vitals are still settling." to "Le Coach n'affiche plus la décision mémorisée précédente pendant que les scores et les signes vitaux d'aujourd'hui sont en cours de finalisation.",
        "The final evidence contract must pass before Alvovel saves the dated Coach grounding snapshot or publishes the live plan." to "Le contrat final des données doit être validé avant que Alvovel enregistre le contexte daté du Coach ou publie le plan en direct.",
        "On-device Coach answers now require the grounding snapshot to match the current published plan day." to "Les réponses du Coach sur l'appareil exigent maintenant que le contexte corresponde à la date du plan actuellement publié.",
        "Coach input remains disabled during the first morning publication and clearly says that no provisional answer will be shown." to "La saisie du Coach reste désactivée pendant la première publication matinale et indique clairement qu'aucune réponse provisoire ne sera affichée.",
        "Today’s Alvovel Coach card waits for that same shared plan instead of briefly constructing a fallback recommendation." to "La carte Coach Alvovel de la page Aujourd'hui attend ce même plan partagé au lieu de construire brièvement une recommandation de secours.",
        "Finalizing today's body model" to "Finalisation du modèle corporel d'aujourd'hui",
        "Coach will appear after today's scores and vitals settle together." to "Le Coach apparaîtra lorsque les scores et les signes vitaux d'aujourd'hui seront finalisés ensemble.",
        "Waiting for today's scores" to "En attente des scores d'aujourd'hui",
        "Checking scores and vitals" to "Vérification des scores et des signes vitaux",
        "Publish one complete plan" to "Publier un seul plan complet",
        "Waiting" to "En attente",
        "Automatic source completeness" to "Intégrité automatique des sources",
        "Alvovel now learns which overnight signals Google Health actually supplies for this account and detects when expected evidence is delayed." to "Alvovel apprend maintenant quels signaux nocturnes Google Health fournit réellement pour ce compte et détecte les données attendues qui tardent à arriver.",
        "Missing sleep, HRV and resting heart rate receive bounded background retries; respiration, SpO2 and temperature retry separately without penalizing an unavailable optional signal." to "Le sommeil, la VFC et la fréquence cardiaque au repos manquants déclenchent des essais limités en arrière-plan; la respiration, la SpO2 et la température sont réessayées séparément sans pénaliser un signal facultatif indisponible.",
        "Retry state survives app closure, requires a network connection and stops automatically when today's supported evidence is complete or the safe attempt limit is reached." to "L'état des essais survit à la fermeture de l'application, exige une connexion réseau et s'arrête automatiquement lorsque les données prises en charge sont complètes aujourd'hui ou que la limite sûre est atteinte.",
        "Google Health setup now shows the real completeness state and treats opening the provider app as delayed-upload help, not a normal daily sync step." to "La configuration Google Health affiche maintenant l'intégrité réelle et présente l'ouverture de l'application du fournisseur comme une aide en cas de transmission retardée, et non comme une étape quotidienne normale.",
        "One Check-in and faster morning truth" to "Un seul bilan et des données matinales plus rapides",
        "Check-in is now Alvovel's single subjective-input surface; the duplicate Logbook destination is removed while its structured history remains available to Coach and personal experiments." to "Le bilan est maintenant l'unique saisie subjective de Alvovel. Le journal en double disparaît du menu, tandis que son historique structuré reste accessible au Coach et aux expériences personnelles.",
        "Optional check-in context captures late caffeine, alcohol, late meals, travel and hydration without treating an unanswered item as negative evidence." to "Le contexte facultatif du bilan peut noter la caféine tardive, l'alcool, les repas tardifs, les voyages et l'hydratation sans considérer une réponse absente comme une donnée négative.",
        "The Google Health connector now requests only the needed date window and retries delayed overnight signals without blanking an already settled body model." to "Le connecteur Google Health demande maintenant seulement la période nécessaire et réessaie les signaux nocturnes retardés sans masquer un modèle corporel déjà finalisé.",
        "Sleep V2 now has a documented canonical scoring and bedtime-coaching contract that must pass replay validation before replacing the current model." to "Sommeil V2 dispose maintenant d'un contrat documenté pour le score canonique et les conseils d'heure de coucher; il devra réussir la validation par relecture avant de remplacer le modèle actuel.",
        "Strength from plan to response" to "La musculation, du plan à la réponse",
        "Strength now supports editable planned sessions, live heart-rate capture, pause and rest timing while keeping muscular and cardiovascular evidence separate." to "La musculation prend maintenant en charge les séances planifiées modifiables, la fréquence cardiaque en direct, la pause et le repos, tout en séparant les données musculaires et cardiovasculaires.",
        "Exercise history describes comparable completed work after enough sessions, and the post-workout report never turns volume into proof of strength or muscle gain." to "L'historique des exercices décrit le travail comparable accompli après assez de séances, et le bilan ne transforme jamais le volume en preuve de gain de force ou de muscle.",
        "Hevy and Liftosaur imports now open a review with exact duplicate protection and editable exercise matching before anything is saved." to "Les importations Hevy et Liftosaur affichent maintenant une révision avec protection exacte contre les doublons et correspondance modifiable des exercices avant tout enregistrement.",
        "Transformation adds private local before-and-after photos with front, side and back views plus a standardized four-week comparison protocol." to "Transformation ajoute des photos avant-après privées et locales, avec vues de face, de profil et de dos, ainsi qu'un protocole de comparaison standardisé toutes les quatre semaines.",
        "Strength demand that learns your response" to "Une demande de force qui apprend votre réponse",
        "Strength now compares rated working sets, volume and reps left with your own structured history without turning them into cardiovascular Exertion." to "La Force compare maintenant les séries de travail évaluées, le volume et les répétitions restantes à votre propre historique structuré sans les transformer en Effort cardiovasculaire.",
        "Capacity stays unchanged until six comparable strength sessions have complete next-morning outcomes, then shows a bounded and separate Strength cost." to "La Capacité reste inchangée jusqu'à ce que six séances de force comparables aient des résultats complets le lendemain matin, puis affiche un coût de Force distinct et délimité.",
        "Each exercise can now say whether to repeat, review technique or consider one small progression; Alvovel never adds load or sets automatically." to "Chaque exercice peut maintenant indiquer s'il faut répéter, revoir la technique ou envisager une petite progression; Alvovel n'ajoute jamais automatiquement de charge ni de séries.",
        "Pain, technique breakdown, near-failure work and sudden workload jumps block progression instead of being rewarded as successful overload." to "La douleur, la dégradation de la technique, le travail près de l'échec et les hausses soudaines de charge bloquent la progression au lieu d'être récompensés comme une surcharge réussie.",
        "MUSCULAR DEMAND" to "DEMANDE MUSCULAIRE",
        "No strength work recorded" to "Aucun travail de force enregistré",
        "Rate the strength session" to "Évaluez la séance de force",
        "Strength baseline forming" to "Référence de force en étalonnage",
        "Pain needs context" to "La douleur demande du contexte",
        "Technique needs review" to "La technique doit être revue",
        "Below your usual strength demand" to "Demande de force sous votre niveau habituel",
        "Typical strength demand" to "Demande de force habituelle",
        "Above your usual strength demand" to "Demande de force au-dessus de votre niveau habituel",
        "Very high strength demand" to "Demande de force très élevée",
        "Log working sets and rate the finished session to measure muscular demand." to "Consignez les séries de travail et évaluez la séance terminée pour mesurer la demande musculaire.",
        "Sets are saved, but whole-session difficulty is required before Alvovel estimates muscular demand." to "Les séries sont enregistrées, mais la difficulté de toute la séance est requise avant que Alvovel estime la demande musculaire.",
        "personal norm" to "référence personnelle",
        "reported points" to "points déclarés",
        "From your rated strength history" to "Selon votre historique de force évalué",
        "Technique broke down" to "La technique s'est dégradée",
        "Use this when form or control deteriorated, not merely because the set was hard." to "Utilisez ceci lorsque la forme ou le contrôle s'est dégradé, pas seulement parce que la série était difficile.",
        "Technique concern" to "Technique à revoir",
        "Strength" to "Musculation",
        "Personally calibrated strength demand reduced Capacity." to "La demande de musculation étalonnée personnellement a réduit la Capacité.",
        "Strength work is the main remaining drain. Avoid adding unplanned working sets." to "La musculation est la principale dépense restante. N'ajoutez pas de séries de travail non prévues.",
        "One clear post-workout story" to "Une lecture claire après l'entraînement",
        "Completed Exertion now lowers Capacity without being mislabeled as a physiological fatigue warning when measured fatigue risk is low." to "L'Effort accompli réduit maintenant la Capacité sans être présenté à tort comme un avertissement de fatigue physiologique lorsque le risque mesuré est faible.",
        "Today and Signals use the same personal-baseline status colors for HRV, resting heart rate, respiration, temperature and SpO2." to "Aujourd'hui et Signaux utilisent les mêmes couleurs d'état selon vos références personnelles pour la VFC, la fréquence cardiaque au repos, la respiration, la température et la SpO2.",
        "Coach tabs distinguish a measured Result, a personal Test and the Next checkpoint instead of repeating the same label." to "Les onglets du Coach distinguent un Résultat mesuré, un Test personnel et la Prochaine vérification au lieu de répéter la même étiquette.",
        "Unconfirmed workout detection is shown as Activity detected until you choose the sport, rather than exposing an internal detection token." to "Une séance détectée non confirmée s'affiche comme Activité détectée jusqu'à ce que vous choisissiez le sport, sans montrer un terme technique interne.",
        "Capacity is mostly being spent by today's Exertion, not by body-signal warnings." to "La Capacité est surtout utilisée par l'Effort d'aujourd'hui, pas par des avertissements des signaux corporels.",
        "Stop adding hard work once the planned session is complete." to "Cessez l'effort intense après la séance prévue.",
        "Work completed" to "Travail accompli",
        "Fatigue risk remains low. One mild vital variation is worth watching, while today's lower Capacity mainly reflects completed Exertion." to "Le risque de fatigue reste faible. Une légère variation d'un signe vital mérite un suivi, tandis que la Capacité plus basse reflète surtout l'Effort accompli.",
        "Vitals do not show a high-fatigue pattern. Today's lower Capacity mainly reflects completed Exertion, not a new body warning." to "Les signes vitaux ne montrent pas de profil de forte fatigue. La Capacité plus basse reflète surtout l'Effort accompli, pas un nouvel avertissement corporel.",
        "One measured transformation plan" to "Un seul plan de transformation mesuré",
        "Transformation connects a long-term goal to the same daily Coach decision used by Today and Effort, so it cannot create a competing training verdict." to "Transformation relie un objectif à long terme à la même décision quotidienne du Coach utilisée par Aujourd'hui et Effort; elle ne peut donc pas créer une recommandation contradictoire.",
        "Energy and protein appear as bounded planning ranges; targets are withheld for incomplete or under-18 profiles and never presented as clinical measurements." to "L'énergie et les protéines apparaissent sous forme de plages de planification délimitées; les cibles ne sont pas fournies pour les profils incomplets ou de moins de 18 ans et ne sont jamais présentées comme des mesures cliniques.",
        "Nutrition now uses the same Transformation ranges while manual overrides change only the values the user explicitly provides." to "Nutrition utilise maintenant les mêmes plages que Transformation, tandis que les réglages manuels modifient uniquement les valeurs fournies explicitement.",
        "Progress shows recorded sessions, measured days, program time and real weight direction without inventing strength, physique or fat-loss claims." to "Les progrès montrent les séances enregistrées, les jours mesurés, la durée du programme et la tendance réelle du poids sans inventer de gains de force, de physique ou de perte de gras.",
        "Estimated starting range" to "Plage de départ estimée",
        "Building from your measured days" to "Construction à partir de vos journées mesurées",
        "Calibrated from your trend" to "Étalonnée selon votre tendance",
        "Energy and protein prescriptions are withheld for users under 18." to "Les prescriptions d'énergie et de protéines ne sont pas fournies aux personnes de moins de 18 ans.",
        "Complete age, height and weight before Alvovel estimates nutrition ranges." to "Complétez l'âge, la taille et le poids avant que Alvovel estime les plages nutritionnelles.",
        "Measure normal training, nutrition and recovery before making large changes." to "Mesurez l'entraînement, la nutrition et la récupération habituels avant d'apporter de grands changements.",
        "Build repeatable training, protein, meal timing and sleep habits." to "Établissez des habitudes reproductibles d'entraînement, de protéines, d'horaires de repas et de sommeil.",
        "Keep a moderate energy gap while protecting performance and lean tissue." to "Maintenez un déficit énergétique modéré tout en protégeant la performance et la masse maigre.",
        "Progress comparable lifts only when completed work and recovery support it." to "Progressez sur des exercices comparables seulement lorsque le travail accompli et la récupération le permettent.",
        "Progress durable aerobic work without stacking missed sessions." to "Faites progresser le travail aérobique durable sans accumuler les séances manquées.",
        "Progress the planned dose while preserving recovery and consistency." to "Faites progresser la dose prévue tout en préservant la récupération et la régularité.",
        "Use your measured response to refine dose, exercise selection and nutrition ranges." to "Utilisez votre réponse mesurée pour préciser la dose, le choix des exercices et les plages nutritionnelles.",
        "Hold the result with the smallest sustainable training and nutrition structure." to "Maintenez le résultat avec la structure d'entraînement et de nutrition durable la plus simple.",
        "Body model" to "Modèle corporel",
        "Honest when data is unavailable" to "Honnête lorsque les données sont indisponibles",
        "Effort keeps measured daytime activity visible but cannot create its own training verdict when the shared body model is unavailable." to "Effort garde l'activité diurne mesurée visible, mais ne peut pas créer sa propre recommandation d'entraînement lorsque le modèle corporel partagé est indisponible.",
        "Training guidance now stays Calibrating until the central daily plan is ready, preventing partial data from authorizing a workout." to "Les conseils d'entraînement restent maintenant en calibration jusqu'à ce que le plan quotidien central soit prêt, afin que des données partielles ne puissent pas autoriser une séance.",
        "Today gives one clear missing-data explanation and hides empty Capacity drivers instead of repeating unavailable values." to "Aujourd'hui donne une seule explication claire des données manquantes et masque les facteurs de Capacité vides au lieu de répéter des valeurs indisponibles.",
        "Signals dims its body artwork when no vitals exist, so an outage cannot look like a detected red warning." to "Signaux atténue l'illustration du corps lorsqu'aucun signe vital n'est disponible, afin qu'une panne ne ressemble pas à une alerte rouge détectée.",
        "One coach through the whole day" to "Un seul coach pour toute la journée",
        "Morning planning, pre-workout guidance, the warm-up check, live training, session response, evening closure and next-morning review now follow one immutable lifecycle." to "Le plan matinal, les conseils avant l'entraînement, la vérification de l'échauffement, la séance en direct, la réponse à la séance, le bilan du soir et l'examen du lendemain matin suivent maintenant un seul parcours immuable.",
        "Today, Effort, Coach, live workout and Coach notifications use the same current action, stop rule and reassessment point." to "Aujourd'hui, Effort, Coach, l'entraînement en direct et les notifications du Coach utilisent la même action actuelle, la même règle d'arrêt et le même moment de réévaluation.",
        "The first 10 workout minutes are a fixed assessment window; later screens cannot reopen a closed intensity gate or raise the settled dose." to "Les 10 premières minutes d'entraînement constituent une période d'évaluation fixe; les autres écrans ne peuvent pas rouvrir une limite d'intensité fermée ni augmenter la dose établie.",
        "Coach shows the action path first and keeps deeper plan evidence behind one optional explanation, reducing card and information fatigue." to "Le Coach affiche d'abord le parcours d'action et place les données détaillées du plan derrière une explication facultative, ce qui réduit la fatigue liée aux cartes et à l'information.",
        "Last response" to "Dernière réponse",
        "Morning plan" to "Plan du matin",
        "Before training" to "Avant l'entraînement",
        "Warm-up check" to "Vérification de l'échauffement",
        "Live session" to "Séance en direct",
        "Dose complete" to "Dose terminée",
        "Evening close" to "Bilan du soir",
        "Keep normal activity logged while today's body model finishes." to "Continuez d'enregistrer vos activités normales pendant que le modèle corporel du jour se termine.",
        "Yesterday's session included pain. Keep painful loading out of today's plan and review the response." to "La séance d'hier comportait de la douleur. Évitez toute charge douloureuse aujourd'hui et examinez la réponse.",
        "Review how the last completed session landed before setting today's work." to "Examinez la réponse à la dernière séance avant d'établir le travail d'aujourd'hui.",
        "No workout is required today. Use only gentle movement that feels restorative." to "Aucun entraînement n'est requis aujourd'hui. Faites seulement des mouvements doux qui favorisent la récupération.",
        "Start only the session written in today's plan. The first 10 minutes are an assessment, not a test." to "Commencez seulement la séance prévue aujourd'hui. Les 10 premières minutes servent d'évaluation, pas de test.",
        "Build easily for 10 minutes. Continue only if heart rate, breathing, symptoms and perceived effort respond normally." to "Progressez doucement pendant 10 minutes. Continuez seulement si la fréquence cardiaque, la respiration, les symptômes et l'effort perçu réagissent normalement.",
        "Follow today's frozen target. Hold or reduce the dose when the live response or stop conditions say so." to "Suivez la cible établie aujourd'hui. Maintenez ou réduisez la dose si la réponse en direct ou les critères d'arrêt l'exigent.",
        "Stay inside today's easy cap. The live response may reduce the dose, but it cannot add intensity." to "Restez sous la limite facile d'aujourd'hui. La réponse en direct peut réduire la dose, mais elle ne peut pas ajouter d'intensité.",
        "Today's useful training dose is complete. Normal movement is fine; bonus intensity is not needed." to "La dose d'entraînement utile d'aujourd'hui est terminée. Les mouvements habituels conviennent; aucune intensité supplémentaire n'est nécessaire.",
        "No numeric target until Recovery, Sleep and Exertion settle together." to "Aucune cible numérique avant que la récupération, le sommeil et l'effort soient stabilisés ensemble.",
        "The completed work is today's measured dose. Do not add work only to raise a score." to "Le travail terminé constitue la dose mesurée aujourd'hui. N'ajoutez pas de travail uniquement pour augmenter un score.",
        "Stop for pain, dizziness, unusual breathlessness, abnormal heart-rate response, or a warm-up that feels clearly harder than normal." to "Arrêtez en cas de douleur, d'étourdissements, d'essoufflement inhabituel, de réponse cardiaque anormale ou d'échauffement nettement plus difficile qu'à l'habitude.",
        "Recheck when Recovery, Sleep and Exertion publish together." to "Revérifiez lorsque la récupération, le sommeil et l'effort sont publiés ensemble.",
        "Today's plan follows only after the complete morning model is settled." to "Le plan d'aujourd'hui est établi seulement lorsque le modèle matinal complet est stabilisé.",
        "Recheck this evening, or sooner if symptoms change." to "Revérifiez ce soir, ou plus tôt si les symptômes changent.",
        "Recheck before training, then after the first 10 minutes." to "Revérifiez avant l'entraînement, puis après les 10 premières minutes.",
        "Recheck after 10 easy minutes before adding intensity." to "Revérifiez après 10 minutes faciles avant d'ajouter de l'intensité.",
        "At 10 minutes, compare heart rate, breathing, symptoms and effort with normal." to "Après 10 minutes, comparez la fréquence cardiaque, la respiration, les symptômes et l'effort à vos valeurs habituelles.",
        "Recheck at the planned dose boundary and immediately for any stop condition." to "Revérifiez à la limite de la dose prévue et immédiatement si un critère d'arrêt apparaît.",
        "The response is recorded; use the next complete morning model for the next decision." to "La réponse est enregistrée; utilisez le prochain modèle matinal complet pour la prochaine décision.",
        "Record the session response now; Alvovel closes the loop next morning." to "Enregistrez maintenant la réponse à la séance; Alvovel bouclera le suivi demain matin.",
        "Recheck after the next complete Sleep and same-source morning response." to "Revérifiez après le prochain sommeil complet et la réponse matinale provenant de la même source.",
        "Wait for today's complete model" to "Attendez le modèle complet d'aujourd'hui",
        "Wait for today's model" to "Attendez le modèle d'aujourd'hui",
        "Keep normal activity logged." to "Continuez d'enregistrer vos activités normales.",
        "Use the remaining day deliberately" to "Utilisez le reste de la journée avec intention",
        "Stay inside today's plan" to "Suivez le plan du jour",
        "Stop adding training load" to "N'ajoutez plus de charge d'entraînement",
        "Let the workout settle" to "Laissez l'entraînement se stabiliser",
        "Today's planned dose is complete" to "Dose prévue terminée",
        "Close the day for tomorrow" to "Terminez la journée en préparant demain",
        "Keep normal activity logged while Recovery, Sleep and Exertion finish loading together." to "Continuez vos activités normales pendant que la récupération, le sommeil et l'effort se chargent ensemble.",
        "Use only the work still written in today's plan. Do not repeat the completed session to make the score look better." to "Faites seulement le travail encore prévu aujourd'hui. Ne répétez pas une séance terminée pour augmenter le score.",
        "Follow the planned dose and use symptoms, form and the live response as stop signals." to "Suivez la dose prévue et utilisez les symptômes, la technique et la réponse en direct comme signaux d'arrêt.",
        "Avoid more loading today and record where pain occurred. Alvovel cannot determine whether it is an injury." to "Évitez toute charge supplémentaire aujourd'hui et notez l'endroit douloureux. Alvovel ne peut pas déterminer s'il s'agit d'une blessure.",
        "End hard work for today. Recover, eat, hydrate and record how the session felt." to "Terminez le travail intense pour aujourd'hui. Récupérez, mangez, hydratez-vous et notez votre ressenti.",
        "Recover now and record whole-session difficulty, muscular fatigue, quality and any pain." to "Récupérez maintenant et notez la difficulté globale, la fatigue musculaire, la qualité et toute douleur.",
        "Use normal daily movement, food and hydration. Do not add intensity just to raise Exertion." to "Gardez vos mouvements, votre alimentation et votre hydratation habituels. N'ajoutez pas d'intensité uniquement pour augmenter l'effort.",
        "Use the planned session only if this is your normal training window. Do not compress missed hard work solely to hit a score." to "Faites la séance prévue seulement si elle correspond à votre horaire habituel. Ne rattrapez pas du travail intense uniquement pour atteindre un score.",
        "Finish food and hydration, then protect the sleep window that supports tomorrow's plan." to "Terminez de manger et de vous hydrater, puis protégez la période de sommeil qui soutient le plan de demain.",
        "No numeric target until the complete body model settles." to "Aucune cible numérique avant la stabilisation du modèle corporel complet.",
        "The planned session is complete; no additional hard work is needed." to "La séance prévue est terminée; aucun travail intense supplémentaire n'est nécessaire.",
        "Stop painful loading. Seek appropriate care for severe, persistent or concerning symptoms." to "Arrêtez toute charge douloureuse. Consultez pour des symptômes graves, persistants ou inquiétants.",
        "No more intensity today. Recheck after the next complete morning model." to "Aucune autre intensité aujourd'hui. Revérifiez après le prochain modèle matinal complet.",
        "The recommendation changes only after Recovery, Sleep and Exertion settle together." to "La recommandation change seulement lorsque la récupération, le sommeil et l'effort sont stabilisés ensemble.",
        "A later page or a good mood cannot reopen the gate. Only a new complete body model can set a new plan." to "Une autre page ou une bonne humeur ne peut pas rouvrir la limite. Seul un nouveau modèle corporel complet peut établir un nouveau plan.",
        "Pain, sickness signs, an abnormal warm-up or a session landing harder than planned can reduce today's recommendation; none can raise it beyond the settled cap." to "La douleur, des signes de maladie, un échauffement anormal ou une séance plus difficile que prévu peuvent réduire la recommandation; rien ne peut dépasser la limite établie.",
        "More work would add load outside today's plan. Alvovel will treat it as above-plan evidence, not extra credit." to "Plus de travail ajouterait une charge hors du plan. Alvovel la considérera comme un dépassement, pas comme un bonus.",
        "Going harder would ignore the closed intensity gate and would not improve today's coaching score." to "Aller plus fort ignorerait la limite d'intensité et n'améliorerait pas les conseils d'aujourd'hui.",
        "Extra work adds exposure but does not prove a better adaptation." to "Du travail supplémentaire augmente l'exposition sans prouver une meilleure adaptation.",
        "Recheck when the full morning sync completes." to "Revérifiez à la fin de la synchronisation matinale.",
        "Recheck after 10 minutes and again before adding intensity." to "Revérifiez après 10 minutes, puis avant d'ajouter de l'intensité.",
        "Complete the workout response now; Alvovel will close the loop next morning." to "Complétez maintenant le bilan de séance; Alvovel fermera la boucle demain matin.",
        "Recheck after the next complete Sleep and same-source morning response." to "Revérifiez après le prochain sommeil complet et la réponse matinale provenant de la même source.",
        "A hard session is available" to "Une séance intense est possible",
        "Train with purpose today" to "Entraînez-vous avec intention aujourd'hui",
        "Keep today steady" to "Gardez une journée stable",
        "Go easy today" to "Allez-y doucement aujourd'hui",
        "Make today restorative" to "Faites de cette journée une journée de récupération",
        "Your body model is forming" to "Votre modèle corporel se construit",
        "Alvovel will connect recovery, sleep, exertion and context once today's model settles." to "Alvovel reliera la récupération, le sommeil, l'effort et le contexte lorsque le modèle d'aujourd'hui sera stabilisé.",
        "Set today's target" to "Établir la cible du jour",
        "Morning plan settled" to "Plan matinal établi",
        "Check the first 10 min" to "Vérifier les 10 premières minutes",
        "Follow today's target" to "Suivre la cible du jour",
        "Log your workout response" to "Noter votre réponse à l'entraînement",
        "Close food, hydration and sleep" to "Finaliser alimentation, hydratation et sommeil",
        "Compare the morning response" to "Comparer la réponse matinale",
        "Set the next settled plan" to "Établir le prochain plan validé",
        "Recheck after meaningful activity" to "Revérifier après une activité significative",
        "Calibrating" to "Étalonnage",
        "No target yet." to "Aucune cible pour le moment.",
        "Evidence is incomplete." to "Les données sont incomplètes.",
        "A complete model is required." to "Un modèle complet est nécessaire.",
        "Do not chase a score." to "Ne cherchez pas à augmenter un score.",
        "Recheck after sync." to "Revérifiez après la synchronisation.",
        "No completed workout is available yet." to "Aucun entraînement terminé n'est encore disponible.",
        "No response yet." to "Aucune réponse pour le moment.",
        "No frozen plan" to "Aucun plan fixé",
        "No completed workout" to "Aucun entraînement terminé",
        "Pilot evidence is forming." to "Les données pilotes se construisent.",
        "Memory is forming." to "La mémoire se construit.",
    )

    // Maps English display strings to their French equivalents. When a key appears more than once,
    // the later entry wins.
    /**
     * Keys must match the English text exactly, including case, punctuation and ellipsis form.
     * "Steps" and "steps" are separate entries, and so are "Ask your coach…" (one ellipsis
     * character) and "Ask your coach..." (three dots). For a duplicated key, mapOf keeps the key
     * in the position where it first appears but stores the later value. For example, the second
     * "This source supplied stage totals…" entry replaces the earlier translation that used
     * "stades" with one that uses "phases". Any edit to the earlier copy of such a key has no
     * effect.
     */
    private val common = mapOf(
        "Today" to "Aujourd'hui",
        "Yesterday" to "Hier",
        "Yday" to "Hier",
        "Signals" to "Signaux",
        "Effort" to "Effort",
        "Sleep" to "Sommeil",
        "Longevity" to "Longévité",
        "Coach" to "Coach",
        "Settings" to "Réglages",
        "Menu" to "Menu",
        "Back" to "Retour",
        "Close" to "Fermer",
        "Cancel" to "Annuler",
        "Save" to "Enregistrer",
        "Delete" to "Supprimer",
        "Edit" to "Modifier",
        "Done" to "Terminé",
        "Continue" to "Continuer",
        "Confirm" to "Confirmer",
        "Retry" to "Réessayer",
        "Refresh" to "Actualiser",
        "Sync now" to "Synchroniser",
        "Working…" to "Traitement…",
        "Checking…" to "Vérification…",
        "Download" to "Télécharger",
        "Learn more" to "En savoir plus",
        "View details" to "Voir les détails",
        "No data" to "Aucune donnée",
        "Not available" to "Non disponible",
        "Connected" to "Connecté",
        "Disconnected" to "Déconnecté",
        "Available" to "Disponible",
        "Syncing..." to "Synchronisation...",
        "Ready" to "Prêt",
        "Building" to "En construction",
        "Forming" to "En formation",
        "Established" to "Établi",
        "High" to "Élevé",
        "Moderate" to "Modéré",
        "Low" to "Faible",
        "Good" to "Bon",
        "Optimal" to "Optimal",
        "Watch" to "À surveiller",
        "Clear" to "Bon",
        "Normal" to "Normal",
        "Unknown" to "Inconnu",
        "Hide" to "Masquer",
        "Show" to "Afficher",
        "Improving" to "En amélioration",
        "Stable" to "Stable",
        "Under load" to "Sous charge",
        "LIVE" to "EN DIRECT",
        "PREP" to "PRÉPARATION",
        "RUNNING" to "EN COURS",
        "LATEST" to "DERNIÈRE",
        "READY" to "PRÊT",
        "ADD" to "AJOUTER",
        "EDIT" to "MODIFIER",
        "Add Workout" to "Ajouter un entraînement",
        "Edit Workout" to "Modifier l'entraînement",
        "Choose sport…" to "Choisir le sport…",
        "Change sport…" to "Changer de sport…",
        "Edit a manual copy…" to "Modifier une copie manuelle…",
        "More sports" to "Plus de sports",
        "Search sports" to "Rechercher un sport",
        "Optional self-report" to "Autoévaluation facultative",
        "Your correction keeps the original wearable measurements." to "Votre correction conserve les mesures originales du capteur.",
        "No matching sport. Use Other Workout or type a custom sport in Edit Workout." to "Aucun sport correspondant. Utilisez Autre entraînement ou entrez un sport personnalisé dans Modifier l'entraînement.",
        "Exertion is waiting for the next body-model refresh. This session includes a provider HR summary." to "L'effort attend la prochaine actualisation du modèle corporel. Cette séance comprend un résumé de FC du fournisseur.",
        "No Exertion score: this session has no usable workout HR summary or sufficiently complete single-source HR curve." to "Aucun score d'effort : cette séance ne contient ni résumé de FC utilisable ni courbe de FC suffisamment complète provenant d'une seule source.",
        "balanced" to "équilibré",
        "sleep debt" to "dette de sommeil",
        "surplus" to "surplus",
        "TODAY · CHANGE" to "AUJOURD'HUI · CHANGEMENT",
        "TODAY · USUAL ROUTINE" to "AUJOURD'HUI · ROUTINE HABITUELLE",
        "Recovery" to "Récupération",
        "Exertion" to "Effort",
        "Capacity" to "Capacité",
        "Command" to "Directive",
        "Today brief" to "Bilan du jour",
        "Day context" to "Contexte du jour",
        "Body System" to "Système corporel",
        "Body signal" to "Signal corporel",
        "HRV/RHR watch" to "VFC/FCR à surveiller",
        "HRV/RHR baseline forming" to "Référence VFC/FCR en formation",
        "Body Watch" to "Surveillance corporelle",
        "Day Flow" to "Déroulement du jour",
        "Exertion balance is not spiking, but recent days look very similar." to "L'équilibre de l'effort n'augmente pas brusquement, mais les derniers jours se ressemblent beaucoup.",
        "Exertion balance is not spiking, but recent days look very similar. More contrast helps separate hard work from recovery." to "L'équilibre de l'effort n'augmente pas brusquement, mais les derniers jours se ressemblent beaucoup. Une plus grande variation aide à distinguer l'effort intense de la récupération.",
        "Live drivers" to "Facteurs en direct",
        "Start" to "Départ",
        "Activity" to "Activité",
        "Body" to "Corps",
        "Time awake" to "Temps éveillé",
        "Steps" to "Pas",
        "steps" to "pas",
        "Active minutes" to "Minutes actives",
        "Daily active" to "Minutes actives du jour",
        "Daily movement reaches Coach Core" to "Le mouvement quotidien rejoint le Coach Core",
        "Today now presents provider-measured civil-day active time as Daily active and rejects impossible cross-day totals." to "Aujourd'hui présente maintenant le temps actif mesuré par le fournisseur pour la journée civile sous Minutes actives du jour et rejette les totaux impossibles couvrant plusieurs jours.",
        "Active minutes and steps now reach the settled Coach evidence and memory instead of stopping at a display card." to "Les minutes actives et les pas alimentent maintenant les données validées et la mémoire du coach au lieu de s'arrêter à une carte d'affichage.",
        "Coach can explain daily movement while keeping it separate from heart-rate-supported cardiovascular Exertion." to "Le coach peut expliquer le mouvement quotidien tout en le gardant distinct de l'effort cardiovasculaire appuyé par la fréquence cardiaque.",
        "A new input ledger records whether each coaching input is measured, reported, derived or learned, and whether it is decision evidence or context." to "Un nouveau registre des entrées indique si chaque donnée du coach est mesurée, déclarée, dérivée ou apprise, et si elle sert à la décision ou au contexte.",
        "Optional journal and nutrition absence remains neutral and can never be mistaken for a negative signal." to "L'absence facultative de journal ou de données nutritionnelles reste neutre et ne peut jamais être confondue avec un signal négatif.",
        "in Recovery" to "en récupération",
        "no drain" to "aucune baisse",
        "Calibrating from your baseline" to "Étalonnage selon votre référence",
        "Steps waiting for strap/import data" to "Pas en attente des données du capteur",
        "How do you feel?" to "Comment vous sentez-vous?",
        "Measured evidence" to "Données mesurées",
        "Coach memory" to "Mémoire du coach",
        "Open Coach" to "Ouvrir le coach",
        "See evidence" to "Voir les données",
        "Plan evidence" to "Données du plan",
        "Personal baseline" to "Référence personnelle",
        "Your range" to "Votre plage",
        "Above baseline" to "Au-dessus de votre référence",
        "Below baseline" to "Sous votre référence",
        "Within baseline" to "Dans votre plage habituelle",
        "Limited" to "Limité",
        "Keep intensity easy today and let HRV/RHR normalize before another hard push." to "Gardez une intensité légère aujourd'hui et laissez la VFC et la FC au repos revenir à la normale avant un nouvel effort intense.",
        "Keep Exertion light today and watch how you feel. Alvovel cannot identify the cause; seek care for severe or concerning symptoms." to "Gardez l'effort léger aujourd'hui et observez comment vous vous sentez. Alvovel ne peut pas déterminer la cause; consultez en cas de symptômes graves ou inquiétants.",
        "You reported symptoms" to "Vous avez signalé des symptômes",
        "up vs baseline — training, stress, hydration, heat, medication and symptoms can all contribute" to "au-dessus de votre référence — l'entraînement, le stress, l'hydratation, la chaleur, les médicaments et les symptômes peuvent tous y contribuer",
        "Keep wearing this source overnight. Alvovel needs a few more HRV/RHR nights before calling this elevated." to "Continuez à porter cette source la nuit. Alvovel a besoin de quelques nuits supplémentaires de VFC et de FC au repos avant de qualifier ce signal d'élevé.",
        "Keep intensity controlled and add more day-to-day variation before loading again." to "Gardez une intensité contrôlée et variez davantage la charge quotidienne avant d'augmenter de nouveau.",
        "Keep training controlled and make tonight the main recovery session." to "Gardez l'entraînement contrôlé et faites de cette nuit votre principale période de récupération.",
        "Use Today's call as the final intensity gate; if it stays green, vary intensity or make one day clearly easier." to "Utilisez la directive du jour comme limite finale d'intensité; si elle reste verte, variez l'intensité ou prévoyez une journée nettement plus légère.",
        "Avoid late intensity, keep the evening calm, and protect your next sleep window." to "Évitez l'intensité tardive, gardez une soirée calme et protégez votre prochaine période de sommeil.",
        "Stop adding hard work once the planned session is complete." to "Cessez l'effort intense après la séance prévue.",
        "Follow Today's Call and adjust by feel during training." to "Suivez la directive du jour et ajustez selon vos sensations pendant l'entraînement.",
        "Wear the strap tonight and keep logging how you feel." to "Portez votre appareil cette nuit et continuez à noter comment vous vous sentez.",
        "Heart rate variability" to "Variabilité de la fréquence cardiaque",
        "Resting heart rate" to "Fréquence cardiaque au repos",
        "Respiratory rate" to "Fréquence respiratoire",
        "Skin temperature" to "Température cutanée",
        "Blood oxygen" to "Oxygène sanguin",
        "HRV" to "VFC",
        "RHR" to "FC au repos",
        "Respiration" to "Respiration",
        "Temperature" to "Température",
        "SpO₂" to "SpO₂",
        "Primary driver" to "Facteur principal",
        "Fatigue risk" to "Risque de fatigue",
        "System impact" to "Impact sur les systèmes",
        "Nervous" to "Nerveux",
        "Cardiovascular" to "Cardiovasculaire",
        "Immune watch" to "Surveillance immunitaire",
        "Muscular" to "Musculaire",
        "Endocrine" to "Endocrinien",
        "Signal domains" to "Domaines des signaux",
        "History" to "Historique",
        "Trend" to "Tendance",
        "Explanation" to "Explication",
        "Confidence" to "Confiance",
        "Facts" to "Données",
        "Sleep report" to "Rapport de sommeil",
        "Sleep architecture" to "Architecture du sommeil",
        "Sleep stages" to "Stades du sommeil",
        "Sleep score" to "Score de sommeil",
        "SLEEP SCORE" to "SCORE DE SOMMEIL",
        "Night timeline" to "Chronologie de la nuit",
        "Stage totals" to "Total par stade",
        "Stage architecture" to "Architecture des stades",
        "Duration" to "Durée",
        "Debt" to "Dette",
        "Efficiency" to "Efficacité",
        "Timing" to "Horaire",
        "Sleep feel" to "Ressenti au réveil",
        "Asleep" to "Endormissement",
        "Woke" to "Réveil",
        "Awake" to "Éveillé",
        "Light" to "Léger",
        "Deep" to "Profond",
        "REM" to "REM",
        "Restless" to "Agité",
        "Bedtime" to "Coucher",
        "Wake-up" to "Réveil",
        "Wake window" to "Fenêtre de réveil",
        "Inspect by time" to "Examiner par heure",
        "Do tonight" to "À faire ce soir",
        "Tonight" to "Ce soir",
        "Avoid" to "À éviter",
        "Adjust sleep times" to "Ajuster les heures de sommeil",
        "Delete this sleep session?" to "Supprimer cette session de sommeil?",
        "Last night" to "La nuit dernière",
        "1 night ago" to "Il y a 1 nuit",
        "Previous night" to "Nuit précédente",
        "Next night" to "Nuit suivante",
        "slept" to "dormi",
        "Timing variation" to "Variation de l'horaire",
        "Consistency" to "Constance",
        "up to 14 nights" to "jusqu'à 14 nuits",
        "provider score" to "score du fournisseur",
        "Continuity" to "Continuité",
        "Stages" to "Stades",
        "Sleep combines available domains; unsupported data is omitted rather than scored as poor." to "Le score combine les domaines disponibles; les données non prises en charge sont omises plutôt que pénalisées.",
        "This source supplied stage totals without timestamped transitions, so Alvovel will not invent a hypnogram." to "Cette source fournit les totaux par stade sans transitions horodatées; Alvovel n'inventera pas d'hypnogramme.",
        "Sleep supported today" to "Le sommeil soutient votre journée",
        "The night gave you a strong base. Keep your usual sleep timing tonight." to "La nuit vous a donné une base solide. Gardez votre horaire de sommeil habituel ce soir.",
        "Keep bedtime and wake time closer to your usual schedule tonight." to "Rapprochez le coucher et le réveil de votre horaire habituel ce soir.",
        "Keep bedtime and wake time inside a tighter, repeatable window." to "Gardez le coucher et le réveil dans une fenêtre plus stable et répétable.",
        "Life load counts today" to "La charge de vie compte aujourd'hui",
        "Your reported fatigue agrees with reduced physiological capacity today." to "Votre fatigue déclarée concorde avec une capacité physiologique réduite aujourd'hui.",
        "Symptoms change today's plan" to "Les symptômes modifient le plan d'aujourd'hui",
        "You logged sick signs. Keep training gentle and use measured vitals plus how you feel; Alvovel cannot diagnose illness." to "Vous avez noté des signes de maladie. Gardez un entraînement léger et tenez compte des signes vitaux et de votre ressenti; Alvovel ne peut pas diagnostiquer une maladie.",
        "Pain changes today's plan" to "La douleur modifie le plan d'aujourd'hui",
        "Pain is logged. Avoid loading that area and use comfortable movement only; Alvovel cannot identify an injury." to "Une douleur est notée. Évitez de charger cette zone et gardez seulement des mouvements confortables; Alvovel ne peut pas identifier une blessure.",
        "Fuel before intensity" to "Mangez avant l'intensité",
        "Under-fueling is logged. Use a normal meal and fluids before hard work; an incomplete food log alone never triggers this." to "Un apport insuffisant est noté. Prenez un repas normal et des liquides avant un effort intense; un journal alimentaire incomplet ne déclenche jamais ce conseil à lui seul.",
        "Hydration needs attention" to "Votre hydratation demande de l'attention",
        "Hydration risk is logged. Replace fluids normally and watch heat, heart-rate drift, and symptoms before adding intensity." to "Un risque d'hydratation est noté. Remplacez normalement les liquides et surveillez la chaleur, la dérive cardiaque et les symptômes avant d'ajouter de l'intensité.",
        "Soreness changes exercise choice" to "Les courbatures modifient le choix d'exercice",
        "High soreness is logged. Keep painful or heavily fatigued muscles away from hard loading until movement feels normal." to "De fortes courbatures sont notées. Évitez de charger fortement les muscles douloureux ou très fatigués jusqu'à ce que le mouvement redevienne normal.",
        "Low drive is useful context" to "La faible motivation est un contexte utile",
        "Sleep disruption is logged" to "Une perturbation du sommeil est notée",
        "Alvovel will compare your report with measured sleep duration, efficiency, stages, HRV, and resting heart rate." to "Alvovel comparera votre ressenti à la durée, l'efficacité et les stades du sommeil mesurés, ainsi qu'à la VFC et à la FC au repos.",
        "Late caffeine is logged" to "La caféine tardive est notée",
        "Alvovel will compare tonight's duration, efficiency, REM, HRV, and resting heart rate with your explicitly caffeine-free nights." to "Alvovel comparera la durée, l'efficacité, le sommeil paradoxal, la VFC et la FC au repos de cette nuit à vos nuits explicitement sans caféine.",
        "Alcohol is logged" to "La consommation d'alcool est notée",
        "Alvovel will compare tonight's sleep, HRV, and resting heart rate with your explicitly alcohol-free nights." to "Alvovel comparera le sommeil, la VFC et la FC au repos de cette nuit à vos nuits explicitement sans alcool.",
        "Meal timing is logged" to "L'heure du repas est notée",
        "Alvovel will compare overnight heart rate, sleep efficiency, and wake time with your earlier-meal nights." to "Alvovel comparera la FC nocturne, l'efficacité du sommeil et l'heure de réveil à vos nuits où le repas était plus tôt.",
        "Travel changes the comparison" to "Le voyage modifie la comparaison",
        "Travel is logged. Alvovel will separate schedule disruption from training response before learning from this day." to "Un voyage est noté. Alvovel séparera la perturbation de l'horaire de la réponse à l'entraînement avant d'apprendre de cette journée.",
        "Recent work needs a response" to "L'effort récent demande une réponse",
        "A hard session is logged. Alvovel will use the next complete sleep, morning signals, soreness, and performance response before progressing load." to "Une séance intense est notée. Alvovel utilisera le prochain sommeil complet, les signaux matinaux, les courbatures et la réponse de performance avant d'augmenter la charge.",
        "A personal pattern is forming" to "Une tendance personnelle se construit",
        "Today's training is complete" to "L'entraînement d'aujourd'hui est terminé",
        "Stay inside today's range" to "Restez dans la plage d'aujourd'hui",
        "Protect bedtime now" to "Protégez maintenant l'heure du coucher",
        "Keep movement easy today" to "Gardez des mouvements faciles aujourd'hui",
        "Alvovel is learning today" to "Alvovel apprend de votre journée",
        "A hard session fits today" to "Une séance intense convient aujourd'hui",
        "Train steady today" to "Entraînez-vous à un rythme stable aujourd'hui",
        "The useful dose is done. Keep anything else easy." to "La dose utile est terminée. Gardez toute autre activité facile.",
        "Stay controlled and stop hard work at the planned limit." to "Gardez le contrôle et arrêtez l'effort intense à la limite prévue.",
        "Skip late intensity. Give tonight's sleep a clear runway." to "Évitez l'intensité tardive. Préparez une bonne transition vers le sommeil ce soir.",
        "Keep normal movement logged. Alvovel will coach once today's model is complete." to "Continuez d'enregistrer vos mouvements habituels. Alvovel vous conseillera lorsque le modèle du jour sera complet.",
        "Rest, or take a gentle walk for up to 25 minutes." to "Reposez-vous ou faites une marche douce d'au plus 25 minutes.",
        "Use 20-40 minutes of easy movement at a conversational pace." to "Faites 20 à 40 minutes de mouvement facile à une intensité qui permet de parler.",
        "Body baseline is still forming" to "Votre référence corporelle se construit encore",
        "Body signals look steady" to "Les signaux corporels semblent stables",
        "More complete nights will make changes easier to trust." to "Des nuits plus complètes rendront les changements plus fiables.",
        "No corroborated vital pattern is limiting today's plan." to "Aucune tendance corroborée des signes vitaux ne limite le plan d'aujourd'hui.",
        "Sleep is limiting today" to "Le sommeil limite votre journée",
        "Sleep was mixed" to "Le sommeil a été mitigé",
        "Sleep is still settling" to "Le sommeil se stabilise encore",
        "You have been awake a long time. Skip late intensity and wind down." to "Vous êtes éveillé depuis longtemps. Évitez l'intensité tardive et commencez à ralentir.",
        "The night was not perfect, but the full body model decides today's training." to "La nuit n'était pas parfaite, mais le modèle corporel complet détermine l'entraînement d'aujourd'hui.",
        "Alvovel needs a complete night before making a sleep-specific call." to "Alvovel a besoin d'une nuit complète avant de donner un conseil propre au sommeil.",
        "Recheck when you reach today's lower Exertion target." to "Revérifiez lorsque vous atteignez la limite basse de l'effort prévu aujourd'hui.",
        "The next useful move is a consistent bedtime." to "La prochaine action utile est une heure de coucher régulière.",
        "Check how you feel after 10 easy minutes. Stopping is allowed." to "Évaluez votre ressenti après 10 minutes faciles. Vous pouvez arrêter.",
        "The next complete overnight model will sharpen the plan." to "Le prochain modèle nocturne complet précisera le plan.",
        "Warm up for 10 easy minutes. Continue only if breathing and effort feel normal." to "Échauffez-vous facilement pendant 10 minutes. Continuez seulement si la respiration et l'effort semblent normaux.",
        "More than one body signal supports caution today." to "Plus d'un signal corporel justifie la prudence aujourd'hui.",
        "Sleep is the strongest limit today." to "Le sommeil est la limite principale aujourd'hui.",
        "Long wake time is making late intensity less useful." to "La longue durée d'éveil rend l'intensité tardive moins utile.",
        "Recent training is above your usual load." to "L'entraînement récent dépasse votre charge habituelle.",
        "Recent training has had too little easy-hard contrast." to "L'entraînement récent manque de contraste entre journées faciles et intenses.",
        "Recent work and body response both support a lighter day." to "L'effort récent et la réponse corporelle justifient une journée plus légère.",
        "Your check-in adds a real limit that the wearable cannot dismiss." to "Votre bilan ajoute une limite réelle que le capteur ne peut pas écarter.",
        "Today's body model is not complete yet." to "Le modèle corporel d'aujourd'hui n'est pas encore complet.",
        "Recovery and Sleep support today's plan." to "La récupération et le sommeil soutiennent le plan d'aujourd'hui.",
        "Both cardiovascular and muscular evidence were retained; Alvovel will not collapse them into one invented unit." to "Les données cardiovasculaires et musculaires ont été conservées; Alvovel ne les regroupera pas dans une unité inventée.",
        "The completed dose finished above at least one frozen plan boundary. Alvovel will watch the next-morning response before learning from it." to "La dose réalisée a dépassé au moins une limite du plan fixé. Alvovel observera la réponse du lendemain matin avant d'en tirer un apprentissage.",
        "The completed dose finished below the frozen range. That is not a failure; the response still teaches Alvovel what was tolerable." to "La dose réalisée est restée sous la plage fixée. Ce n'est pas un échec; la réponse apprend quand même à Alvovel ce qui était tolérable.",
        "The completed dose landed inside the frozen plan range." to "La dose réalisée se situe dans la plage du plan fixé.",
        "The session was recorded, but the plan did not contain a comparable numeric cardiovascular range." to "La séance a été enregistrée, mais le plan ne contenait pas de plage cardiovasculaire numérique comparable.",
        "Next-morning response is still pending." to "La réponse du lendemain matin est encore en attente.",
        "Do not use partial evidence to authorize intensity." to "N'utilisez pas des données partielles pour autoriser l'intensité.",
        "A complete body model is required." to "Un modèle corporel complet est nécessaire.",
        "More work is not authorized from partial evidence." to "Aucun effort supplémentaire n'est autorisé à partir de données partielles.",
        "Recheck after the model settles." to "Revérifiez lorsque le modèle sera stabilisé.",
        "General progress" to "Progression générale",
        "Today's body model sets the useful dose; no event plan is configured." to "Le modèle corporel d'aujourd'hui fixe la dose utile; aucun plan d'événement n'est configuré.",
        "Add an event only when you want training organized toward a date." to "Ajoutez un événement seulement lorsque vous voulez organiser l'entraînement vers une date.",
        "Today's important session is reduced or moved; it is not deleted from the larger plan." to "La séance importante d'aujourd'hui est réduite ou déplacée; elle n'est pas supprimée du plan global.",
        "Today's planned purpose is complete. Recovery now protects the next useful session." to "L'objectif prévu aujourd'hui est atteint. La récupération protège maintenant la prochaine séance utile.",
        "The next session is set after today's outcome is known." to "La prochaine séance sera définie lorsque le résultat d'aujourd'hui sera connu.",
        "No event plan is configured." to "Aucun plan d'événement n'est configuré.",
        "Set a goal when useful." to "Définissez un objectif lorsque cela vous est utile.",
        "Collect settled days, rated workouts and recommendation feedback before judging Coach V3." to "Accumulez des journées stabilisées, des séances évaluées et des commentaires sur les recommandations avant d'évaluer Coach V3.",
        "Pilot evidence is accumulating. Review misses and contradictions; do not tune automatically." to "Les données pilotes s'accumulent. Examinez les écarts et contradictions; aucun ajustement automatique.",
        "The minimum shadow gates passed. A human review is required before any model change." to "Les seuils minimaux de validation sont atteints. Une révision humaine est requise avant toute modification du modèle.",
        "Start workout" to "Démarrer un entraînement",
        "Add workout" to "Ajouter un entraînement",
        "Recent sessions" to "Séances récentes",
        "All Sessions" to "Toutes les séances",
        "Latest response" to "Dernière réponse",
        "Session report" to "Rapport de séance",
        "Session read" to "Analyse de la séance",
        "Sport intelligence" to "Analyse du sport",
        "Training load" to "Charge d'entraînement",
        "Recent training" to "Entraînement récent",
        "Latest workout" to "Dernier entraînement",
        "Workout data" to "Données d'entraînement",
        "Workout test readiness" to "Préparation au test d'entraînement",
        "Today's Exertion" to "Effort d'aujourd'hui",
        "Typical session Exertion" to "Effort habituel par séance",
        "Aerobic efficiency" to "Efficacité aérobie",
        "Total Workouts" to "Total d'entraînements",
        "Total Time" to "Durée totale",
        "Total Calories" to "Calories totales",
        "Total Distance" to "Distance totale",
        "Most Active" to "Plus actif",
        "Activity Breakdown" to "Répartition des activités",
        "HR Zones" to "Zones cardiaques",
        "Zone detail" to "Détail des zones",
        "Heart-rate curve" to "Courbe de fréquence cardiaque",
        "Choose sport" to "Choisir le sport",
        "Confirm sport" to "Confirmer le sport",
        "Your response" to "Votre réponse",
        "How did that land?" to "Comment avez-vous vécu la séance?",
        "Very easy" to "Très facile",
        "Maximal" to "Maximal",
        "Pain during or after" to "Douleur pendant ou après",
        "Not now" to "Pas maintenant",
        "Check in" to "Faire le bilan",
        "Optional 10-second morning check-in" to "Bilan matinal facultatif de 10 secondes",
        "Steady aerobic session" to "Séance aérobique régulière",
        "Zone 2 to low Zone 3" to "zone 2 jusqu'au bas de la zone 3",
        "Save response" to "Enregistrer la réponse",
        "Identity" to "Identité",
        "Heart rate" to "Fréquence cardiaque",
        "Response" to "Réponse",
        "No workouts yet" to "Aucun entraînement pour le moment",
        "EASY" to "FACILE",
        "GO EASY" to "ALLEZ-Y DOUCEMENT",
        "your check-in" to "votre bilan",
        "HR summary" to "Résumé de FC",
        "needs curve" to "courbe requise",
        "Provider HR" to "FC du fournisseur",
        "HR-backed movement" to "Mouvement mesuré par FC",
        "Logged session" to "Séance consignée",
        "Cardio conditioning" to "Conditionnement cardio",
        "Confirmed" to "Confirmée",
        "HR curve" to "Courbe de FC",
        "Add rating" to "Ajouter une évaluation",
        "Avg HR" to "FC moyenne",
        "Time" to "Durée",
        "duration" to "durée",
        "Low recovery cost" to "Faible coût de récupération",
        "Low recovery cost if sleep is normal." to "Faible coût de récupération si le sommeil reste normal.",
        "Easy aerobic support" to "Soutien aérobie facile",
        "Good for movement quality, blood flow, and consistency." to "Utile pour la qualité du mouvement, la circulation et la régularité.",
        "Over-reading a low-cost session" to "Surestimer une séance peu coûteuse",
        "Recovery cost" to "Coût de récupération",
        "Training effect" to "Effet d'entraînement",
        "What this means" to "Ce que cela signifie",
        "Use with context" to "À interpréter avec contexte",
        "Data confidence is the limiter." to "La confiance des données est la limite.",
        "Do next" to "À faire ensuite",
        "Avoid" to "À éviter",
        "Source" to "Source",
        "Trust" to "Fiabilité",
        "Partial" to "Partielle",
        "Review" to "À vérifier",
        "Estimate" to "Estimation",
        "Loading" to "Chargement",
        "none" to "aucune",
        "checking" to "vérification",
        "Low-moderate" to "Faible à modéré",
        "High-cost stimulus" to "Stimulus très exigeant",
        "Useful training stress" to "Stimulus d'entraînement utile",
        "Controlled work" to "Travail maîtrisé",
        "Live HR captured" to "FC en direct enregistrée",
        "Estimated session" to "Séance estimée",
        "Exact HR window" to "Fenêtre de FC exacte",
        "Provider zone split" to "Répartition en zones du fournisseur",
        "Provider HR summary" to "Résumé de FC du fournisseur",
        "Time-only session" to "Séance avec durée seulement",
        "Checking HR cache" to "Vérification du cache de FC",
        "Detected" to "Détectée",
        "Manual" to "Manuelle",
        "Window HR" to "FC de la fenêtre",
        "Time-only" to "Durée seulement",
        "selected time" to "heure sélectionnée",
        "add HR source" to "ajoutez une source de FC",
        "auto-detected" to "détectée automatiquement",
        "User-confirmed" to "Confirmée par vous",
        "HR-confirmed" to "Confirmée par FC",
        "Imported" to "Importée",
        "Cardio conditioning" to "Conditionnement cardio",
        "Threshold cardio" to "Cardio au seuil",
        "Aerobic conditioning" to "Conditionnement aérobique",
        "General conditioning" to "Conditionnement général",
        "Recovery aerobic" to "Aérobie de récupération",
        "Neuromuscular load" to "Charge neuromusculaire",
        "No curve available" to "Aucune courbe disponible",
        "Loading HR..." to "Chargement de la FC...",
        "Reading local HR cache" to "Lecture du cache de FC local",
        "No HR samples found for this window" to "Aucun échantillon de FC trouvé dans cette fenêtre",
        "Tap or drag the curve to inspect HR" to "Touchez ou glissez sur la courbe pour examiner la FC",
        "HR zone time" to "Temps en zones FC",
        "Saved zone time" to "Temps en zones enregistré",
        "Mountain Biking" to "Vélo de montagne",
        "Running" to "Course",
        "Walking" to "Marche",
        "Hiking" to "Randonnée",
        "Cycling" to "Vélo",
        "Open-water swim" to "Natation en eau libre",
        "Rowing" to "Aviron",
        "Treadmill run" to "Course sur tapis",
        "Indoor cycle" to "Vélo intérieur",
        "Pool swim" to "Natation en piscine",
        "Row machine" to "Rameur",
        "Elliptical" to "Elliptique",
        "Stair climbing" to "Montée d'escaliers",
        "Stair machine" to "Machine à escaliers",
        "Strength" to "Musculation",
        "Weightlifting" to "Haltérophilie",
        "Calisthenics" to "Callisthénie",
        "Boot camp" to "Camp d'entraînement",
        "Exercise class" to "Cours d'exercice",
        "Stretching" to "Étirements",
        "Guided breathing" to "Respiration guidée",
        "Dance" to "Danse",
        "Gymnastics" to "Gymnastique",
        "Boxing" to "Boxe",
        "Martial arts" to "Arts martiaux",
        "Fencing" to "Escrime",
        "Soccer" to "Soccer",
        "American football" to "Football américain",
        "Australian football" to "Football australien",
        "Softball" to "Balle-molle",
        "Table tennis" to "Tennis de table",
        "Disc sports" to "Sports de disque",
        "Rock climbing" to "Escalade",
        "Paddling" to "Pagaie",
        "Sailing" to "Voile",
        "Water polo" to "Water-polo",
        "Scuba diving" to "Plongée sous-marine",
        "Skiing" to "Ski",
        "Snowboarding" to "Planche à neige",
        "Snowshoeing" to "Raquette",
        "Ice skating" to "Patinage sur glace",
        "Skating" to "Patinage",
        "Ice hockey" to "Hockey sur glace",
        "Roller hockey" to "Hockey sur patins",
        "Wheelchair activity" to "Activité en fauteuil roulant",
        "Other" to "Autre",
        "Workout" to "Entraînement",
        "Keep tomorrow lighter unless sleep and signals rebound." to "Gardez demain plus léger, sauf si le sommeil et les signaux se rétablissent.",
        "Tomorrow should stay flexible; push only if morning signals look solid." to "Gardez demain flexible; poussez seulement si les signaux matinaux sont solides.",
        "Confirm the sport or add HR source before using this to steer hard training." to "Confirmez le sport ou ajoutez une source de FC avant d'utiliser cette séance pour guider un entraînement intense.",
        "Make the next session easy unless sleep and Signals rebound clearly." to "Gardez la prochaine séance facile, sauf si le sommeil et les signaux se rétablissent clairement.",
        "Give this stimulus room to adapt; keep the next hard block separated." to "Laissez au corps le temps de s'adapter; espacez le prochain bloc intense.",
        "Repeatable if legs, mood, and morning vitals stay stable." to "Répétable si les jambes, l'humeur et les signes vitaux matinaux restent stables.",
        "Treating the score as exact" to "Traiter le score comme une mesure exacte",
        "Stacking another hard peak today" to "Ajouter un autre pic intense aujourd'hui",
        "Adding intensity just to chase load" to "Ajouter de l'intensité seulement pour augmenter la charge",
        "Ignoring soreness or poor sleep tonight" to "Ignorer les courbatures ou un mauvais sommeil ce soir",
        "Alvovel detected movement in this window, but the sport still needs your confirmation before it becomes trusted training data." to "Alvovel a détecté du mouvement dans cette fenêtre, mais vous devez confirmer le sport avant que la séance devienne une donnée d'entraînement fiable.",
        "Alvovel captured live heart-rate samples during this workout. Exertion, zones and the session read are based on the actual workout curve, then future provider syncs can refine it." to "Alvovel a enregistré la FC en direct pendant cette séance. L'effort, les zones et l'analyse reposent sur la courbe réelle; les prochaines synchronisations pourront les affiner.",
        "No stored HR window was available, so Alvovel used your manual average HR and duration. Useful, but less precise than raw HR samples." to "Aucune fenêtre de FC enregistrée n'était disponible. Alvovel a donc utilisé votre FC moyenne et la durée saisies; c'est utile, mais moins précis que les échantillons bruts.",
        "This report is using heart-rate samples from the selected workout time. Zone time, Exertion, HR recovery and drift can be read from the real curve." to "Ce rapport utilise les échantillons de FC de la période choisie. Les zones, l'effort, la récupération de FC et la dérive proviennent de la courbe réelle.",
        "Alvovel has saved zone data for this workout. The report can explain intensity, but HR recovery and drift need the local HR curve." to "Alvovel possède les zones de cette séance. Le rapport peut expliquer l'intensité, mais la récupération de FC et la dérive exigent la courbe locale.",
        "Average or peak HR exists for this session, but the full HR curve is not available. Alvovel can score load, but not minute-by-minute response yet." to "La FC moyenne ou maximale est disponible, mais pas la courbe complète. Alvovel peut calculer la charge, mais pas encore la réponse minute par minute.",
        "No HR samples or saved zones were found for this workout window. Alvovel will keep it in your log, but it should not drive hard training decisions." to "Aucun échantillon de FC ni aucune zone n'a été trouvé pour cette séance. Alvovel la conserve, mais elle ne doit pas guider une décision d'entraînement intense.",
        "Alvovel is looking for raw HR in the selected workout window before deciding how much to trust this report." to "Alvovel recherche la FC brute de cette séance avant de déterminer la fiabilité du rapport.",
        "Loading local HR cache for this session window." to "Chargement du cache de FC local pour cette séance.",
        "No local HR samples or saved zone split were found for this session window. Alvovel can still show timing, but intensity needs HR from the band or Health Connect." to "Aucun échantillon de FC local ni aucune répartition en zones n'a été trouvé. Alvovel peut afficher l'horaire, mais l'intensité exige la FC du capteur ou de Connexion Santé.",
        "Keep the session conversational; no hard minutes are planned." to "Gardez une intensité qui permet de parler; aucune minute intense n'est prévue.",
        "This session was saved without a frozen starting plan, so Alvovel will not reconstruct one afterward." to "Cette séance a été enregistrée sans plan de départ fixé; Alvovel ne le reconstruira pas après coup.",
        "Avoid forcing intensity when both measured and reported fatigue agree." to "N'imposez pas d'intensité lorsque la fatigue mesurée et votre ressenti concordent.",
        "Avoid forcing intensity when usable capacity is low." to "N'imposez pas d'intensité lorsque la capacité utilisable est faible.",
        "PENDING" to "EN ATTENTE",
        "Response receipt pending" to "Bilan de réponse en attente",
        "Immediate workout evidence is saved. Alvovel is waiting for the next complete morning before judging the response." to "Les données immédiates de l'entraînement sont enregistrées. Alvovel attend le prochain matin complet avant d'évaluer la réponse.",
        "Plan complete" to "Plan terminé",
        "Inside today's plan" to "Dans le plan d'aujourd'hui",
        "Protect recovery tonight" to "Protégez la récupération ce soir",
        "Rest" to "Repos",
        "Maintain" to "Maintenez",
        "Incomplete" to "Incomplet",
        "Day measured" to "Journée mesurée",
        "Partial data" to "Données partielles",
        "Cardio Exertion" to "Effort cardio",
        "How hard workouts felt" to "Difficulté ressentie des entraînements",
        "Strength work" to "Travail de musculation",
        "From heart rate" to "Selon la fréquence cardiaque",
        "Rate how hard a workout felt" to "Évaluez la difficulté ressentie de l'entraînement",
        "Log and rate strength work" to "Enregistrez et évaluez le travail de musculation",
        "Separate from Exertion" to "Séparé de l'effort",
        "No daytime heart rate" to "Aucune fréquence cardiaque de jour",
        "No single source" to "Aucune source unique",
        "needs daytime heart rate" to "fréquence cardiaque de jour requise",
        "Start a workout" to "Démarrer un entraînement",
        "Saved live HR source" to "Source de FC en direct enregistrée",
        "Strength log" to "Journal de musculation",
        "Intervals" to "Intervalles",
        "Training decision" to "Décision d'entraînement",
        "Google API sleep" to "Sommeil Google API",
        "Health Connect sleep" to "Sommeil Health Connect",
        "Apple sleep" to "Sommeil Apple",
        "Samsung sleep" to "Sommeil Samsung",
        "Official API sleep" to "Sommeil de l'API officielle",
        "Alvovel archive sleep" to "Sommeil de l'archive Alvovel",
        "Finalizing longevity" to "Finalisation de la longévité",
        "Detailed trends" to "Tendances détaillées",
        "Health trajectory" to "Trajectoire de santé",
        "Best next lever" to "Meilleur levier suivant",
        "Next experiment" to "Prochaine expérience",
        "What to watch" to "À surveiller",
        "Trend check" to "Vérification de tendance",
        "Connected system" to "Système connecté",
        "Current driver" to "Facteur actuel",
        "Longevity briefing" to "Bilan de longévité",
        "Long-term adaptation" to "Adaptation à long terme",
        "Trajectory" to "Trajectoire",
        "Health markers" to "Marqueurs de santé",
        "Movement" to "Mouvement",
        "Load change" to "Variation de charge",
        "Wearable evidence" to "Données du capteur",
        "Calibration Lab" to "Laboratoire d'étalonnage",
        "Open tests and calibration" to "Ouvrir les tests et l'étalonnage",
        "Healthspan trend" to "Tendance de santé à long terme",
        "Habits compounding" to "Habitudes qui s'additionnent",
        "Consistency wins" to "La constance porte ses fruits",
        "Week in review" to "Bilan de la semaine",
        "Past year" to "Dernière année",
        "Waiting for body-model history" to "En attente de l'historique du modèle corporel",
        "Next checkpoint" to "Prochaine vérification",
        "Check tomorrow's morning model before adding another hard session." to "Vérifiez le modèle matinal de demain avant d'ajouter une autre séance intense.",
        "stabilize" to "stabiliser",
        "protect" to "protéger",
        "recover" to "récupérer",
        "build" to "construire",
        "vary" to "varier",
        "reconnect" to "rééquilibrer",
        "compound" to "progresser",
        "forming" to "en formation",
        "Sleep timing" to "Horaire de sommeil",
        "Sleep limit" to "Sommeil limitant",
        "Low training variety" to "Faible variété d'entraînement",
        "Building your map" to "Construction de votre trajectoire",
        "Alvovel needs a week of sleep, signals, Exertion and movement before it can judge direction." to "Alvovel a besoin d'une semaine de sommeil, de signaux, d'effort et de mouvement avant d'évaluer la trajectoire.",
        "Wear consistently and keep workouts/sleep captured." to "Portez votre appareil régulièrement et enregistrez vos entraînements et votre sommeil.",
        "The system is compounding" to "Vos habitudes renforcent la trajectoire",
        "Sleep, Signals, Exertion and movement are aligned enough to keep building without forcing it." to "Le sommeil, les signaux, l'effort et le mouvement sont assez bien alignés pour continuer à progresser sans forcer.",
        "Keep the rhythm; make only one variable harder at a time." to "Gardez ce rythme et n'augmentez qu'une seule variable à la fois.",
        "Protect the next 3 nights before adding harder Exertion." to "Protégez les trois prochaines nuits avant d'ajouter un effort plus intense.",
        "Body signals need space" to "Vos signaux corporels ont besoin de répit",
        "Keep training easy until HRV/RHR-driven Recovery rebounds." to "Gardez l'entraînement léger jusqu'à ce que la récupération liée à la VFC et à la FC au repos remonte.",
        "Rebuild the aerobic base" to "Rebâtir la base aérobie",
        "Add one repeatable easy aerobic session and rebuild progressively." to "Ajoutez une séance aérobie légère et reproductible, puis progressez graduellement.",
        "Training needs more contrast" to "L'entraînement a besoin de plus de contraste",
        "Exertion is near your base, but recent days are too similar to separate stress from recovery clearly." to "L'effort est près de votre base, mais les derniers jours se ressemblent trop pour distinguer clairement le stress de la récupération.",
        "Make the next day clearly easy or clearly purposeful." to "Faites de la prochaine journée une journée clairement légère ou clairement ciblée.",
        "Training balance needs attention" to "L'équilibre d'entraînement demande votre attention",
        "Make the next session easy aerobic work or mobility." to "Choisissez une séance aérobie légère ou de mobilité la prochaine fois.",
        "Raise the daily floor" to "Rehausser la base quotidienne",
        "Your strongest opportunity is repeatable movement, not harder sessions." to "Votre meilleur levier est un mouvement régulier, pas des séances plus intenses.",
        "Add a daily walk or easy Zone 2 block for 7 days." to "Ajoutez une marche quotidienne ou un bloc léger en zone 2 pendant sept jours.",
        "Your recent sleep average is 7h 19m. Duration is solid; steadier timing is the next lever." to "Votre moyenne de sommeil récente est de 7 h 19. La durée est solide; un horaire plus stable est le prochain levier.",
        "Keep wake time steady and nudge bedtime 20 minutes earlier." to "Gardez une heure de réveil stable et avancez le coucher de 20 minutes.",
        "established estimate" to "estimation établie",
        "estimated" to "estimé",
        "3 nights" to "3 nuits",
        "Lock sleep timing" to "Stabiliser l'horaire de sommeil",
        "Keep wake time consistent and move bedtime 20-30 minutes earlier." to "Gardez une heure de réveil constante et avancez le coucher de 20 à 30 minutes.",
        "Sleep-midpoint variation, Recovery, next-day Exertion." to "Variation du milieu du sommeil, récupération et effort du lendemain.",
        "improving" to "en amélioration",
        "Sleep timing tightened by 28 min vs prior week." to "L'horaire de sommeil s'est resserré de 28 min par rapport à la semaine précédente.",
        "Extend sleep opportunity" to "Allonger la fenêtre de sommeil",
        "Protect 30 more minutes in bed for the next three nights." to "Protégez 30 minutes de plus au lit pendant les trois prochaines nuits.",
        "Hold sleep rhythm" to "Maintenir le rythme de sommeil",
        "Keep sleep opportunity and wake time repeatable for three nights." to "Gardez une fenêtre de sommeil et une heure de réveil régulières pendant trois nuits.",
        "Lower system stress" to "Réduire le stress global",
        "Rebuild the base" to "Rebâtir la base",
        "Create load contrast" to "Créer du contraste dans la charge",
        "Reconnect load" to "Rééquilibrer la charge",
        "Nutrition" to "Nutrition",
        "Journal" to "Journal",
        "Hydration" to "Hydratation",
        "Fuel context" to "Contexte énergétique",
        "FUEL CONTEXT" to "CONTEXTE ÉNERGÉTIQUE",
        "FUEL PLAN" to "PLAN ÉNERGÉTIQUE",
        "Fuel the work ahead" to "Alimenter l'effort à venir",
        "Today's entries shape guidance" to "Les entrées du jour orientent les conseils",
        "Nothing logged yet · no penalty" to "Rien de consigné · aucune pénalité",
        "Start with protein and fluids" to "Commencez par les protéines et les liquides",
        "FUEL RUNWAY" to "TRAJECTOIRE ÉNERGÉTIQUE",
        "Adjusted to today's training plan" to "Ajusté au plan d'entraînement du jour",
        "ENERGY" to "ÉNERGIE",
        "PROTEIN" to "PROTÉINES",
        "FLUIDS" to "LIQUIDES",
        "NEXT" to "À SUIVRE",
        "Add meal" to "Ajouter un repas",
        "TODAY" to "AUJOURD'HUI",
        "Your first entry will appear here" to "Votre première entrée apparaîtra ici",
        "Scan a package or add a meal in seconds." to "Scannez un emballage ou ajoutez un repas en quelques secondes.",
        "Partial log" to "Journal partiel",
        "Reopen today's log" to "Rouvrir le journal du jour",
        "Mark today's log complete" to "Marquer le journal du jour comme complet",
        "Logged item" to "Élément consigné",
        "YOUR PATTERN" to "VOTRE TENDANCE",
        "COACH CONTEXT" to "CONTEXTE DU COACH",
        "CONTEXT" to "CONTEXTE",
        "Timing and meal context help Alvovel learn what works for you." to "L'heure et le contexte des repas aident Alvovel à comprendre ce qui vous convient.",
        "Scan food" to "Scanner un aliment",
        "Search food or scan a package" to "Rechercher un aliment ou scanner un emballage",
        "Recent" to "Récents",
        "Meal" to "Repas",
        "RECENT" to "RÉCENTS",
        "BUILD A MEAL" to "COMPOSER UN REPAS",
        "Foods you add will appear here for faster logging." to "Les aliments ajoutés apparaîtront ici pour accélérer le suivi.",
        "Choose foods from Recent or enter one manually." to "Choisissez des aliments récents ou saisissez-en un manuellement.",
        "Saved entry" to "Entrée enregistrée",
        "Use food" to "Utiliser l'aliment",
        "Add food to meal" to "Ajouter l'aliment au repas",
        "Remove food from meal" to "Retirer l'aliment du repas",
        "Add another food" to "Ajouter un autre aliment",
        "Nutrition values are per serving and are multiplied when added." to "Les valeurs nutritives sont par portion et sont multipliées lors de l'ajout.",
        "ALVOVEL NOTE · confirm context only when true" to "NOTE ALVOVEL · confirmez le contexte seulement s'il est vrai",
        "Save changes" to "Enregistrer les changements",
        "Add to today" to "Ajouter à aujourd'hui",
        "Add foods to build your meal" to "Ajoutez des aliments pour composer votre repas",
        "Select food or enter details" to "Sélectionnez un aliment ou saisissez les détails",
        "Replace today's totals" to "Remplacer les totaux du jour",
        "protein" to "protéines",
        "carbs" to "glucides",
        "Close scanner" to "Fermer le scanner",
        "Flashlight" to "Lampe de poche",
        "Hold steady" to "Gardez l'appareil stable",
        "Alvovel finds the food automatically" to "Alvovel trouve l'aliment automatiquement",
        "Open Food Facts · values remain editable" to "Open Food Facts · valeurs toujours modifiables",
        "Today's guide" to "Guide du jour",
        "Today's log" to "Journal du jour",
        "Energy" to "Énergie",
        "Energy logged" to "Énergie enregistrée",
        "Fluid baseline" to "Référence d'hydratation",
        "Protein" to "Protéines",
        "Carbs" to "Glucides",
        "Fat" to "Lipides",
        "Add food" to "Ajouter un aliment",
        "Edit food" to "Modifier l'aliment",
        "Barcode food" to "Aliment par code-barres",
        "Food lookup with honest evidence" to "Recherche d'aliments fondée sur des données fiables",
        "Strength sessions that preserve the evidence" to "Des séances de force qui préservent les données",
        "Strength sessions now retain each exercise, working set, warm-up, external load, repetition count and optional reps-left rating." to "Les séances de force conservent maintenant chaque exercice, série de travail, échauffement, charge externe, nombre de répétitions et évaluation facultative des répétitions restantes.",
        "Bodyweight work is recorded without inventing external-load volume, and lifting volume is never converted into cardiovascular Exertion." to "Le travail au poids du corps est enregistré sans inventer de volume de charge externe, et le volume de musculation n'est jamais converti en effort cardiovasculaire.",
        "Active sessions survive app interruption, restore the rest timer, and show your prior comparable set when history is available." to "Les séances actives résistent à une interruption de l'application, restaurent le minuteur de repos et affichent votre série comparable précédente lorsque l'historique est disponible.",
        "Hevy and Liftosaur history can be imported from Strength, while the post-workout response gives Coach the muscular context heart rate cannot measure." to "L'historique Hevy et Liftosaur peut être importé depuis Force, tandis que le bilan après l'entraînement fournit au Coach le contexte musculaire que la fréquence cardiaque ne peut pas mesurer.",
        "SESSION BUILDER" to "CRÉATEUR DE SÉANCE",
        "Build a measured session" to "Créer une séance mesurée",
        "TODAY'S STRENGTH PLAN" to "PLAN DE FORCE DU JOUR",
        "PLANNED SESSIONS" to "SÉANCES PLANIFIÉES",
        "Full body foundation" to "Base corps entier",
        "Upper body" to "Haut du corps",
        "Lower body" to "Bas du corps",
        "Delete template" to "Supprimer le modèle",
        "LIVE STRENGTH" to "MUSCULATION EN DIRECT",
        "READY" to "PRÊT",
        "Pause" to "Pause",
        "Resume" to "Reprendre",
        "BPM · CARDIO ONLY" to "BPM · CARDIO SEULEMENT",
        "Reading lifting history..." to "Lecture de l'historique de musculation...",
        "Review Hevy or Liftosaur import" to "Réviser l'importation Hevy ou Liftosaur",
        "REVIEW IMPORT" to "RÉVISER L'IMPORTATION",
        "EXERCISE MATCHING" to "CORRESPONDANCE DES EXERCICES",
        "Keep the evidence clean" to "Préserver la qualité des données",
        "Nothing new to import" to "Aucune nouvelle séance à importer",
        "STRENGTH REPORT" to "BILAN DE MUSCULATION",
        "TWO-AXIS SESSION" to "SÉANCE À DEUX AXES",
        "Done" to "Terminé",
        "Close" to "Fermer",
        "Delete photo" to "Supprimer la photo",
        "Remove exercise" to "Retirer l'exercice",
        "Edit set" to "Modifier la série",
        "Delete set" to "Supprimer la série",
        "＋ Add set" to "＋ Ajouter une série",
        "SESSION NOW" to "SÉANCE EN COURS",
        "REST" to "REPOS",
        "REST TIMER" to "MINUTEUR DE REPOS",
        "+  Add exercise" to "+  Ajouter un exercice",
        "Importing lifting history..." to "Importation de l'historique de musculation...",
        "Import Hevy or Liftosaur history" to "Importer l'historique Hevy ou Liftosaur",
        "Finish session" to "Terminer la séance",
        "Choose an exercise" to "Choisir un exercice",
        "Search or name an exercise" to "Rechercher ou nommer un exercice",
        "Bodyweight" to "Poids du corps",
        "Warm-up set" to "Série d'échauffement",
        "Tracked, but excluded from working volume." to "Enregistrée, mais exclue du volume de travail.",
        "Blank load records a bodyweight set." to "Une charge vide enregistre une série au poids du corps.",
        "External load excludes your body mass." to "La charge externe exclut votre masse corporelle.",
        "Add set" to "Ajouter une série",
        "Save set" to "Enregistrer la série",
        "STRENGTH EVIDENCE" to "DONNÉES DE FORCE",
        "Measured log" to "Journal mesuré",
        "External-load volume describes the lifting work. It is not converted into cardiovascular Exertion." to "Le volume de charge externe décrit le travail de musculation. Il n'est pas converti en effort cardiovasculaire.",
        "Barcode scans now resolve names and nutrition through the packaged-food database, with prior Alvovel entries available when the service or product is unavailable." to "Les codes-barres trouvent maintenant le nom et les valeurs nutritives dans la base de données des aliments emballés; vos entrées Alvovel antérieures restent disponibles si le service ou le produit ne l'est pas.",
        "Package size can no longer masquerade as serving size, and kilojoule-only labels are converted to editable calorie values." to "Le format de l'emballage ne peut plus être confondu avec une portion, et les étiquettes indiquant seulement des kilojoules sont converties en calories modifiables.",
        "Partial nutrition logs remain neutral until you explicitly mark the day complete, so a breakfast cannot be scored as a full day or become a false coaching limiter." to "Les journaux nutritionnels partiels restent neutres jusqu'à ce que vous marquiez explicitement la journée comme complète; un déjeuner ne peut donc pas être évalué comme une journée entière ni limiter faussement le coaching.",
        "Transformation phases now require complete measured program days; calendar time alone cannot manufacture personalized progress." to "Les phases de transformation exigent maintenant des journées de programme complètes et mesurées; le temps écoulé seul ne peut pas fabriquer des progrès personnalisés.",
        "Scan barcode" to "Scanner un code-barres",
        "Scan" to "Scanner",
        "Daily targets" to "Cibles quotidiennes",
        "Use automatic" to "Utiliser les cibles automatiques",
        "Replace totals" to "Remplacer les totaux",
        "Check-in" to "Bilan",
        "Saved" to "Enregistré",
        "Save check-in" to "Enregistrer le bilan",
        "Check-in saved" to "Bilan enregistré",
        "Mood" to "Humeur",
        "Neutral" to "Neutre",
        "Great" to "Excellent",
        "Calm" to "Calme",
        "Poor" to "Mauvais",
        "Okay" to "Correct",
        "Rested" to "Reposé",
        "Soreness" to "Courbatures",
        "Mod." to "Mod.",
        "Mild" to "Légères",
        "None" to "Aucune",
        "Symptoms" to "Symptômes",
        "Only log what is present." to "Notez seulement les symptômes présents.",
        "Headache" to "Mal de tête",
        "Sore throat" to "Mal de gorge",
        "Congestion" to "Congestion",
        "Stomach" to "Inconfort digestif",
        "Feverish" to "Sensation fiévreuse",
        "Heavy" to "Copieux",
        "Workout feel" to "Ressenti à l'entraînement",
        "Easy" to "Facile",
        "Hard" to "Difficile",
        "Late caffeine" to "Caféine tardive",
        "Alcohol" to "Alcool",
        "Late meal" to "Repas tardif",
        "High soreness" to "Fortes courbatures",
        "Good hydration" to "Bonne hydratation",
        "Reflection" to "Réflexion",
        "What should Alvovel remember?" to "Que devrait retenir Alvovel?",
        "Patterns Alvovel is learning" to "Tendances que Alvovel apprend",
        "No personal link is strong enough yet. Alvovel compares only explicitly logged days and needs repeated nights before speaking." to "Aucun lien personnel n'est encore assez solide. Alvovel compare uniquement les jours que vous avez consignés et attend plusieurs nuits avant de tirer une conclusion.",
        "Nutrition is optional" to "Le suivi nutritionnel est facultatif",
        "Nothing is assumed from an empty or partial log. Your wearable scores and coaching remain unchanged." to "Alvovel ne tire aucune conclusion d'un journal vide ou incomplet. Vos scores du capteur et vos conseils restent inchangés.",
        "optional" to "facultatif",
        "logged coverage" to "données consignées",
        "meal or macros" to "repas ou macros",
        "barcode" to "code-barres",
        "Water" to "Eau",
        "Nothing logged" to "Aucun aliment consigné",
        "Under-fueled" to "Apport insuffisant",
        "Heavy meal" to "Repas copieux",
        "Fluid is a planning baseline. Add workout losses separately when sweat rate, heat, duration, or body-mass change are known." to "L'hydratation affichée est une base de planification. Ajoutez les pertes liées à l'entraînement lorsque la transpiration, la chaleur, la durée ou la variation de poids sont connues.",
        "Add food, scan a package, or log water. Each item stays editable so one mistake never changes the whole day." to "Ajoutez un aliment, scannez un emballage ou consignez de l'eau. Chaque entrée reste modifiable afin qu'une erreur ne change jamais toute la journée.",
        "Leave a field blank to keep Alvovel's automatic planning range. Calories stay optional because a wearable alone cannot determine your energy goal." to "Laissez un champ vide pour conserver la plage automatique de Alvovel. Les calories restent facultatives, car un capteur ne peut pas déterminer seul votre objectif énergétique.",
        "Targets guide logging. They do not diagnose dehydration, energy deficiency, or readiness." to "Les cibles guident le suivi. Elles ne diagnostiquent ni la déshydratation, ni un manque d'énergie, ni l'état de préparation.",
        "Coach context · confirm only when true" to "Contexte du coach · confirmez seulement si c'est vrai",
        "Hold the barcode inside the frame. Alvovel will fill the code, then food lookup comes next." to "Placez le code-barres dans le cadre. Alvovel saisira le code, puis recherchera l'aliment.",
        "Looking up…" to "Recherche…",
        "Find food" to "Rechercher l'aliment",
        "Finding food…" to "Recherche de l'aliment…",
        "Found. Check the serving and label values before adding." to "Aliment trouvé. Vérifiez la portion et les valeurs de l'étiquette avant de l'ajouter.",
        "Found in your Alvovel history. Check the serving before adding." to "Aliment trouvé dans votre historique Alvovel. Vérifiez la portion avant de l'ajouter.",
        "Food service unavailable. Loaded your last saved values." to "Service alimentaire indisponible. Vos dernières valeurs enregistrées ont été chargées.",
        "Product not in the food database. Enter the label values once; Alvovel will remember it after you add it." to "Produit absent de la base alimentaire. Saisissez les valeurs de l'étiquette une fois; Alvovel les reconnaîtra après l'ajout.",
        "Food lookup is unavailable. You can still enter the food manually." to "La recherche d'aliments est indisponible. Vous pouvez tout de même saisir l'aliment manuellement.",
        "No network connection. You can still enter the food manually." to "Aucune connexion réseau. Vous pouvez tout de même saisir l'aliment manuellement.",
        "This product could not be read. You can still enter it manually." to "Ce produit n'a pas pu être lu. Vous pouvez tout de même le saisir manuellement.",
        "Enter a valid barcode." to "Saisissez un code-barres valide.",
        "Show recent only" to "Afficher seulement les plus récents",
        "Show earlier entries" to "Afficher les entrées précédentes",
        "Partial day log" to "Journal quotidien partiel",
        "Day marked complete" to "Journée marquée comme complète",
        "Only a complete log can be compared with daily targets. Context flags work at any time." to "Seul un journal complet peut être comparé aux cibles quotidiennes. Les indicateurs de contexte fonctionnent en tout temps.",
        "Mark complete" to "Marquer complet",
        "Reopen" to "Rouvrir",
        "Partial nutrition log" to "Journal nutritionnel partiel",
        "Keep logging only if useful. Alvovel will not treat today's totals as a fuel or hydration limiter." to "Continuez seulement si ce suivi vous est utile. Alvovel ne traitera pas les totaux du jour comme une limite énergétique ou d'hydratation.",
        "Mark a day complete only when the food and drink record represents the whole day." to "Marquez une journée complète seulement lorsque les aliments et boissons consignés représentent toute la journée.",
        "Fluid coverage is low" to "Peu de liquides consignés",
        "Your completed log contains little fluid. Intake alone still cannot diagnose dehydration or prove a training limiter." to "Votre journal complet contient peu de liquides. L'apport seul ne permet toujours pas de diagnostiquer une déshydratation ni de prouver une limite à l'entraînement.",
        "Completed log has gaps" to "Journal complet avec données manquantes",
        "One or more daily anchors are missing. Alvovel will show coverage without calling it under-fueling." to "Une ou plusieurs données quotidiennes manquent. Alvovel affichera la couverture sans conclure à un apport insuffisant.",
        "Only add values you can estimate reliably." to "Ajoutez uniquement les valeurs que vous pouvez estimer de façon fiable.",
        "Repeated complete logs can reveal which habits move your signals." to "Des journaux complets répétés peuvent révéler les habitudes qui influencent vos signaux.",
        "Food name" to "Nom de l'aliment",
        "Serving size" to "Taille de la portion",
        "Servings" to "Portions",
        "Calories" to "Calories",
        "Protein g" to "Protéines (g)",
        "Carbs g" to "Glucides (g)",
        "Fat g" to "Lipides (g)",
        "Water ml" to "Eau (ml)",
        "Fluid ml" to "Liquides (ml)",
        "Calories kcal (optional)" to "Calories (kcal, facultatif)",
        "Fuel limiter reported" to "Apport insuffisant signalé",
        "You marked today as under-fueled. Alvovel will use that report as context, not infer it from a partial food log." to "Vous avez signalé un apport insuffisant aujourd'hui. Alvovel l'utilisera comme contexte sans le déduire d'un journal alimentaire incomplet.",
        "Sleep watch" to "Sommeil à surveiller",
        "Tonight's sleep may be affected by timing, alcohol, caffeine or meal load." to "Le sommeil de ce soir pourrait être influencé par l'horaire, l'alcool, la caféine ou un repas copieux.",
        "Targets well covered" to "Cibles bien couvertes",
        "Logged protein, carbs and fluid cover most of today's planning ranges." to "Les protéines, glucides et liquides consignés couvrent la majorité des plages prévues aujourd'hui.",
        "Targets still building" to "Cibles en cours",
        "This is logged target progress, not a biological readiness score." to "Il s'agit de la progression des cibles consignées, pas d'un score biologique de préparation.",
        "Refuel after today's work" to "Refaites le plein après l'effort du jour",
        "Fuel before output" to "Mangez avant l'effort",
        "Use a normal meal with carbohydrate, protein, and fluid after today's completed work." to "Prenez un repas normal avec des glucides, des protéines et des liquides après l'effort terminé aujourd'hui.",
        "Use regular meals with carbs, protein, and fluids; do not add hard training just because you ate more." to "Prenez des repas normaux avec glucides, protéines et liquides; n'ajoutez pas d'entraînement intense simplement parce que vous avez davantage mangé.",
        "Do not treat a flat day as illness unless vitals also move." to "Ne considérez pas une journée sans énergie comme une maladie à moins que les signes vitaux changent aussi.",
        "Compare workout HR cost after a better fuel day." to "Comparez le coût cardiaque d'une séance après une journée mieux alimentée.",
        "Fluid context is still building" to "Le contexte d'hydratation se construit",
        "Keep logging drinks. Intake alone cannot diagnose dehydration or prove a training limiter." to "Continuez de consigner vos boissons. L'apport seul ne peut ni diagnostiquer une déshydratation ni prouver une limite d'entraînement.",
        "Heat, sweat, session duration and body-mass change are needed for a stronger fluid read." to "La chaleur, la transpiration, la durée de la séance et la variation de poids sont nécessaires pour mieux interpréter l'hydratation.",
        "Compare similar sessions only after Alvovel has enough fluid and workout context." to "Comparez des séances semblables seulement lorsque Alvovel dispose d'assez de contexte sur l'hydratation et l'entraînement.",
        "Protect sleep quality" to "Protégez la qualité du sommeil",
        "Keep training controlled and lower stimulation tonight." to "Gardez l'entraînement contrôlé et réduisez la stimulation ce soir.",
        "Alcohol or late caffeine can fragment sleep and lower HRV." to "L'alcool ou la caféine tardive peuvent fragmenter le sommeil et réduire la VFC.",
        "Treat lower recovery carefully if sleep confirms it." to "Interprétez prudemment une récupération plus faible si le sommeil le confirme.",
        "Timing may affect sleep" to "L'horaire peut affecter le sommeil",
        "Keep the evening calm and avoid stacking more load." to "Gardez une soirée calme et évitez d'ajouter de la charge.",
        "Late or heavy food can raise overnight HR for some people." to "Un repas tardif ou copieux peut augmenter la fréquence cardiaque nocturne chez certaines personnes.",
        "Use sleep HR, wake-ups, and HRV before blaming fitness." to "Consultez la fréquence cardiaque du sommeil, les réveils et la VFC avant de mettre en cause la condition physique.",
        "Log food or fluid only when you want nutrition-linked insights; Alvovel will not penalize an empty day." to "Consignez aliments ou liquides seulement si vous souhaitez des analyses nutritionnelles; Alvovel ne pénalise pas une journée vide.",
        "Alvovel will avoid over-reading nutrition until it has data." to "Alvovel n'interprétera pas excessivement la nutrition avant d'avoir des données.",
        "Repeated logs will reveal which habits move your signals." to "Des journaux répétés montreront quelles habitudes influencent vos signaux.",
        "Nutrition picture incomplete" to "Portrait nutritionnel incomplet",
        "Add only the missing anchors you can estimate reliably; partial logging is not evidence of under-fueling." to "Ajoutez seulement les éléments manquants que vous pouvez estimer correctement; un journal partiel ne prouve pas un apport insuffisant.",
        "Alvovel will avoid over-reading nutrition until it has enough context." to "Alvovel n'interprétera pas excessivement la nutrition avant d'avoir assez de contexte.",
        "Repeated complete-enough logs can reveal which habits move your signals." to "Des journaux suffisamment complets et répétés peuvent montrer quelles habitudes influencent vos signaux.",
        "Fuel is partly built" to "L'apport est partiellement couvert",
        "Use the next meal to cover the missing macro; today's planned dose is already complete." to "Utilisez le prochain repas pour couvrir le macronutriment manquant; la dose d'effort prévue aujourd'hui est déjà terminée.",
        "Repair and glycogen support tomorrow's readiness." to "La réparation et les réserves de glycogène soutiennent la préparation de demain.",
        "Look for better soreness, HR drift, and morning drive." to "Surveillez l'évolution des courbatures, de la dérive cardiaque et de la motivation matinale.",
        "Nutrition is not today's limiter" to "La nutrition ne limite pas votre journée",
        "Let Exertion, vitals, and warm-up feel drive the session." to "Laissez l'effort, les signes vitaux et le ressenti à l'échauffement guider la séance.",
        "Keep the timing clean so sleep can do its job." to "Gardez un horaire régulier afin que le sommeil puisse faire son travail.",
        "If scores drop, Alvovel should look beyond food first." to "Si les scores baissent, Alvovel cherchera d'abord une cause autre que l'alimentation.",
        "PERSONAL CALIBRATION" to "ÉTALONNAGE PERSONNEL",
        "Alvovel works from wearable history first. Tests only add anchors you actually measured." to "Alvovel utilise d'abord l'historique de votre capteur. Les tests ajoutent seulement des repères que vous avez réellement mesurés.",
        "Field-test path" to "Parcours de tests sur le terrain",
        "No bloodwork required" to "Aucune analyse sanguine requise",
        "Performance anchors" to "Repères de performance",
        "Enter measured results only" to "Entrez uniquement des résultats mesurés",
        "Optional health markers" to "Marqueurs de santé facultatifs",
        "Alvovel does not require laboratory data" to "Alvovel n'exige aucune donnée de laboratoire",
        "Performance calibration saved." to "Étalonnage de performance enregistré.",
        "Performance calibration cleared." to "Étalonnage de performance effacé.",
        "Healthspan markers saved." to "Marqueurs de santé à long terme enregistrés.",
        "Healthspan markers cleared." to "Marqueurs de santé à long terme effacés.",
        "Missing tests or health markers never lower Recovery, Sleep, Exertion or Capacity. They only limit how specifically Alvovel can prescribe zones or interpret long-term context." to "L'absence de tests ou de marqueurs ne réduit jamais la récupération, le sommeil, l'effort ou la capacité. Elle limite seulement la précision des zones prescrites et du contexte à long terme.",
        "Overnight body state" to "État corporel nocturne",
        "Accumulated today" to "Cumulé aujourd'hui",
        "Last sleep period" to "Dernière période de sommeil",
        "Usable evidence" to "Données utilisables",
        "Evidence forming" to "Données en formation",
        "Preparing today's plan" to "Préparation du plan d'aujourd'hui",
        "Keep normal activity logged while Alvovel waits for the complete body model." to "Continuez vos activités normales pendant que Alvovel attend le modèle corporel complet.",
        "No training target yet" to "Aucune cible d'entraînement pour l'instant",
        "Sleep, Recovery and Exertion must settle together before Alvovel gives a daily plan." to "Le sommeil, la récupération et l'effort doivent être finalisés ensemble avant que Alvovel propose un plan quotidien.",
        "Recheck after the complete body model is ready." to "Revérifiez lorsque le modèle corporel complet sera prêt.",
        "Capacity estimated; training target pending" to "Capacité estimée; cible d'entraînement en attente",
        "Normal movement is tracked. Use live heart rate or record a workout before relying on a training dose." to "Les mouvements habituels sont suivis. Utilisez la fréquence cardiaque en direct ou enregistrez une séance avant de vous fier à une dose d'entraînement.",
        "No intensity target without heart-rate load" to "Aucune cible d'intensité sans charge cardiaque",
        "Capacity uses Recovery, Sleep, measured movement and time awake; Exertion remains unknown." to "La capacité utilise la récupération, le sommeil, les mouvements mesurés et le temps éveillé; l'effort demeure inconnu.",
        "Recheck after heart-rate activity or a scored workout is available." to "Revérifiez lorsqu'une activité cardiaque ou une séance évaluée sera disponible.",
        "Capacity estimated · Exertion missing" to "Capacité estimée · Effort manquant",
        "Capacity with honest partial evidence" to "Capacité avec données partielles transparentes",
        "Capacity remains available when Recovery and Sleep are measured but continuous heart-rate Exertion is missing." to "La capacité reste disponible lorsque la récupération et le sommeil sont mesurés, même si l'effort basé sur la fréquence cardiaque continue est manquant.",
        "Movement-only Capacity is visibly lower confidence and never invents an Exertion score or clears an intensity target." to "Une capacité fondée uniquement sur les mouvements affiche une confiance réduite et n'invente jamais un score d'effort ni une cible d'intensité.",
        "One Capacity across Alvovel" to "Une seule capacité dans Alvovel",
        "Today, Hub, Recovery, Signals, Exertion and Coach now read the same accepted partial-evidence publication." to "Aujourd'hui, le Hub, la récupération, les signaux, l'effort et le Coach lisent maintenant la même publication acceptée à données partielles.",
        "Coach shows measured Recovery and Sleep beside estimated Capacity, keeps Exertion blank, and visibly withholds the training target." to "Le Coach affiche la récupération et le sommeil mesurés près de la capacité estimée, garde l'effort vide et retient clairement la cible d'entraînement.",
        "Capacity continuity" to "Continuité de la capacité",
        "Honest Exertion evidence" to "Données d'effort honnêtes",
        "Workout continuity" to "Continuité des séances",
        "A calmer first step" to "Une première étape plus calme",
        "The account and data terms now use Alvovel's cinematic visual system instead of a bright legacy page." to "Les conditions du compte et des données utilisent maintenant l'univers cinématographique de Alvovel plutôt qu'une ancienne page lumineuse.",
        "Legal points remain fully readable, scrollable and explicitly accepted." to "Les points juridiques restent entièrement lisibles, défilables et acceptés explicitement.",
        "English and French now cover the complete account gate." to "L'anglais et le français couvrent maintenant toute la porte d'entrée du compte.",
        "Compact workout continuity remains available to verified Alvovel accounts." to "La continuité compacte des séances reste disponible pour les comptes Alvovel vérifiés.",
        "Cached Recovery and measured Sleep now restore Capacity immediately after reopening Alvovel." to "La récupération en cache et le sommeil mesuré restaurent maintenant la capacité dès la réouverture de Alvovel.",
        "Alvovel still withholds Capacity when either morning anchor is missing." to "Alvovel retient toujours la capacité si l'un des deux repères matinaux est manquant.",
        "Missing Exertion stays blank, and restored partial Capacity cannot issue a training target." to "L'effort manquant reste vide et une capacité partielle restaurée ne peut pas produire de cible d'entraînement.",
        "Cold-start Capacity now has deterministic model and emulator regression coverage." to "La capacité au démarrage à froid est maintenant couverte par des tests déterministes du modèle et de l'émulateur.",
        "Exertion now distinguishes a missing heart-rate path from a measured score." to "L'effort distingue maintenant un trajet cardiaque manquant d'un score réellement mesuré.",
        "Verified Alvovel accounts now restore compact live, manual and strength workout summaries after reinstall." to "Les comptes Alvovel vérifiés restaurent maintenant des résumés compacts des séances en direct, manuelles et de musculation après une réinstallation.",
        "Raw heart-rate streams, GPS routes, private notes and detailed strength sets stay on the original phone." to "Les flux bruts de fréquence cardiaque, les trajets GPS, les notes privées et le détail des séries de musculation restent sur le téléphone d'origine.",
        "Restored summaries remain low-priority history and cannot manufacture current Exertion." to "Les résumés restaurés restent un historique de faible priorité et ne peuvent pas inventer l'effort actuel.",
        "Today explains which evidence is missing and rechecks after heart-rate activity or a scored workout becomes available." to "Aujourd'hui explique les données manquantes et réévalue la situation lorsqu'une activité cardiaque ou une séance évaluée devient disponible.",
        "The limited-evidence path now has complete English and French coaching copy." to "Le parcours à données limitées propose maintenant un accompagnement complet en anglais et en français.",
        "Evidence missing" to "Données manquantes",
        "Confidence unknown" to "Confiance inconnue",
        "Baseline forming" to "Référence en formation",
        "Measured days available to your current body model" to "Jours mesurés disponibles pour votre modèle corporel actuel",
        "HRV + RHR" to "VFC + FC au repos",
        "Counts describe data coverage, not medical accuracy or certainty." to "Ces nombres décrivent la couverture des données, pas une précision ou une certitude médicale.",
        "covered" to "couvert",
        "Sharpen Alvovel without bloodwork" to "Affinez Alvovel sans analyse sanguine",
        "Field tests and workout history are the main athlete path. Use lab tests only as optional context." to "Les tests sur le terrain et l'historique d'entraînement sont la voie principale pour les athlètes. Les analyses de laboratoire restent un contexte facultatif.",
        "Set a threshold" to "Établissez un seuil",
        "Use a hard steady run or ride to enter threshold HR, FTP, or critical power." to "Utilisez une course ou une sortie soutenue et stable pour entrer la FC au seuil, la FTP ou la puissance critique.",
        "Let workouts teach Alvovel" to "Laissez les entraînements apprendre à Alvovel",
        "Manual workout windows pull HR from that time, so later entries still improve Exertion." to "Les plages d'entraînement manuelles récupèrent la FC de cette période; un ajout tardif améliore donc toujours l'effort.",
        "Retest when fitness changes" to "Refaites le test lorsque votre forme change",
        "Repeat after a major block, injury break, or about 8-12 weeks of training." to "Répétez après un bloc important, une pause pour blessure ou environ 8 à 12 semaines d'entraînement.",
        "Check alertness" to "Vérifiez la vigilance",
        "Repeat the optional three-minute reaction check on the same phone and at a similar time." to "Répétez le test de réaction facultatif de trois minutes sur le même téléphone et à une heure semblable.",
        "Repeat a submaximal session" to "Répétez une séance sous-maximale",
        "Keep mode, pace or power, duration and conditions fixed; record final steady heart rate." to "Gardez le mode, l'allure ou la puissance, la durée et les conditions identiques; notez la fréquence cardiaque stable finale.",
        "Measure one-minute recovery" to "Mesurez la récupération à une minute",
        "After a comparable planned effort, record the heart-rate drop at exactly 60 seconds in the same posture." to "Après un effort planifié comparable, notez la baisse de fréquence cardiaque à exactement 60 secondes dans la même posture.",
        "Repeatable submaximal session" to "Séance sous-maximale répétable",
        "Repeat the same mode, pace or power, duration and conditions. Compare mean heart rate from the final 30-60 seconds only when steady-state coverage is adequate." to "Répétez le même mode, la même allure ou puissance, la même durée et les mêmes conditions. Comparez la fréquence cardiaque moyenne des 30 à 60 dernières secondes seulement si l'état stable est suffisamment couvert.",
        "Stop for pain, faintness, severe or unusual breathlessness, or other concerning symptoms. This is not a maximal test or VO2max measurement." to "Arrêtez en cas de douleur, malaise, essoufflement grave ou inhabituel, ou autre symptôme préoccupant. Ce n'est ni un test maximal ni une mesure de VO2max.",
        "Final steady heart rate" to "Fréquence cardiaque stable finale",
        "One-minute heart-rate recovery" to "Récupération de la fréquence cardiaque à une minute",
        "After a comparable planned effort, record the difference between end-exercise heart rate and heart rate exactly 60 seconds into the same recovery posture." to "Après un effort planifié comparable, notez la différence entre la fréquence cardiaque de fin d'exercice et celle mesurée exactement 60 secondes plus tard dans la même posture de récupération.",
        "Alvovel compares repeatable personal results only. It does not apply clinical diagnostic cutoffs from supervised stress tests." to "Alvovel compare uniquement vos résultats personnels répétables. Il n'applique pas les seuils diagnostiques cliniques des épreuves d'effort supervisées.",
        "Heart-rate drop after 60 seconds" to "Baisse de fréquence cardiaque après 60 secondes",
        "Conditions changed or the protocol was interrupted" to "Les conditions ont changé ou le protocole a été interrompu",
        "Enter a result you measured during this exact protocol. Alvovel compares only your own repeatable tests." to "Entrez un résultat mesuré pendant ce protocole précis. Alvovel compare uniquement vos propres tests répétables.",
        "Save measured test" to "Enregistrer le test mesuré",
        "First valid test saved. Alvovel will not judge it against a population cutoff." to "Premier test valide enregistré. Alvovel ne le comparera pas à un seuil de population.",
        "This test is not comparable because the fixed protocol was incomplete or confounded." to "Ce test n'est pas comparable, car le protocole fixe était incomplet ou comportait des facteurs perturbateurs.",
        "Only test when healthy, rested enough, and safe to push hard." to "Faites un test seulement si vous êtes en santé, suffisamment reposé et en mesure de fournir un effort intense sans danger.",
        "Optional lab context" to "Contexte de laboratoire facultatif",
        "Used for trend context and confidence only. Alvovel does not diagnose from lab values." to "Utilisé uniquement pour le contexte des tendances et leur confiance. Alvovel ne pose aucun diagnostic à partir de valeurs de laboratoire.",
        "Save optional markers" to "Enregistrer les marqueurs facultatifs",
        "Anchor coverage" to "Couverture des repères",
        "profile completeness" to "profil complété",
        "Save calibration" to "Enregistrer l'étalonnage",
        "Updated" to "Mis à jour",
        "physiological load" to "charge physiologique",
        "morning autonomic index" to "indice autonome du matin",
        "Below usual" to "Sous votre niveau habituel",
        "Within range" to "Dans votre plage habituelle",
        "Elevated" to "Élevée",
        "Lower" to "Plus faible",
        "Lower hours" to "Heures plus faibles",
        "High load" to "Charge élevée",
        "Moderate load" to "Charge modérée",
        "Low load" to "Charge faible",
        "LOW" to "FAIBLE",
        "LOW-MODERATE" to "FAIBLE À MODÉRÉE",
        "HIGH" to "ÉLEVÉE",
        "Downshift before more intensity." to "Réduisez la charge avant toute autre intensité.",
        "Train steady. Avoid stacking intensity late." to "Entraînez-vous de façon stable. Évitez d'accumuler de l'intensité tardivement.",
        "Recent hours stayed elevated. Keep the next block easy." to "Les dernières heures sont restées élevées. Gardez le prochain bloc facile.",
        "Day pattern" to "Profil de la journée",
        "Workout" to "Entraînement",
        "tagged out" to "exclu",
        "excluded" to "exclu",
        "none found" to "aucun détecté",
        "Return to baseline" to "Retour à la référence",
        "Settle" to "Stabilisation",
        "Calm time" to "Temps calme",
        "Body flags" to "Alertes corporelles",
        "watch next hour" to "surveillez la prochaine heure",
        "stable today" to "stable aujourd'hui",
        "needs HR" to "FC requise",
        "needs resting HR" to "FC au repos requise",
        "watch" to "à surveiller",
        "clear" to "aucune",
        "Readiness" to "État de forme",
        "Recovery Pressure needs both overnight HRV and resting heart rate plus 7 paired baseline nights." to "L’état de forme (readiness) a besoin de la VFC nocturne, de la FC au repos et de 7 nuits de référence appariées.",
        "Wear through a full day and night to unlock Recovery Pressure." to "Portez votre capteur pendant une journée et une nuit complètes pour activer l’état de forme.",
        "Use this as context" to "Utilisez ceci comme contexte",
        "personalized" to "personnalisé",
        "estimated" to "estimé",
        "Check-in: high stress reported · separate from this index" to "Bilan : stress élevé déclaré · distinct de cet indice",
        "Check-in: some stress reported · separate from this index" to "Bilan : un peu de stress déclaré · distinct de cet indice",
        "Check-in: life stress reported · separate from this index" to "Bilan : stress de vie déclaré · distinct de cet indice",
        "Sleep debt context" to "Contexte de dette de sommeil",
        "Resp illness check" to "Surveillance respiratoire",
        "Daytime forming" to "Journée en cours",
        "HRV forming" to "VFC en formation",
        "RHR forming" to "FC au repos en formation",
        "Recent hours stayed elevated; downshift and watch the next block." to "Les dernières heures sont restées élevées; réduisez la charge et surveillez le prochain bloc.",
        "HRV is below baseline while resting HR is elevated." to "La VFC est sous votre référence tandis que la FC au repos est élevée.",
        "HRV is below your baseline." to "La VFC est sous votre référence.",
        "Resting HR is running above baseline." to "La FC au repos est au-dessus de votre référence.",
        "A few daytime blocks rose above your calm baseline." to "Quelques périodes de la journée ont dépassé votre référence calme.",
        "HRV and resting HR are near your baseline." to "La VFC et la FC au repos sont proches de votre référence.",
        "Reported stress counts today" to "Le stress déclaré compte aujourd'hui",
        "You reported high stress. Alvovel treats that as subjective context and compares it with reaction time, sleep, and measured morning signals." to "Vous avez déclaré un stress élevé. Alvovel le traite comme un contexte subjectif et le compare au temps de réaction, au sommeil et aux signaux mesurés le matin.",
        "Your check-in shows higher load" to "Votre bilan indique une charge plus élevée",
        "Your answered check-in dimensions suggest higher subjective fatigue. Alvovel keeps this separate from measured vitals and will compare both before learning from it." to "Les réponses à votre bilan suggèrent une fatigue subjective plus élevée. Alvovel la distingue des signes vitaux mesurés et comparera les deux avant d'en tirer un apprentissage.",
        "0 acute" to "aucune alerte aiguë",
        "Athlete" to "Athlète",
        "Local body model" to "Modèle corporel local",
        "CONNECTIONS" to "CONNEXIONS",
        "ACCOUNT" to "COMPTE",
        "Your bands & where each metric comes from" to "Vos capteurs et la provenance de chaque mesure",
        "Cloud account" to "Compte infonuagique",
        "Sign in" to "Se connecter",
        "Create account" to "Créer un compte",
        "Use existing account" to "Utiliser un compte existant",
        "Account sync is active for settled daily summaries" to "La synchronisation des résumés quotidiens validés est active",
        "Verify your email to enable account sync" to "Vérifiez votre adresse courriel pour activer la synchronisation",
        "Restore an account created during Alvovel setup" to "Restaurer un compte créé pendant la configuration de Alvovel",
        "Local-only mode in this build" to "Mode local seulement dans cette version",
        "Units, profile & scoring" to "Unités, profil et calcul des scores",
        "Alvovel cloud account" to "Compte infonuagique Alvovel",
        "Alvovel stores compact settled daily summaries for future account continuity. Local data remains the offline source." to "Alvovel conserve des résumés quotidiens validés et compacts pour assurer la continuité du compte. Les données locales restent la source hors ligne.",
        "Verify the link sent to your email before account sync begins." to "Vérifiez le lien envoyé par courriel avant le début de la synchronisation.",
        "Sending..." to "Envoi...",
        "Resend verification email" to "Renvoyer le courriel de vérification",
        "Restoring..." to "Restauration...",
        "Restore recent summaries" to "Restaurer les résumés récents",
        "Cloud accounts are not configured in this build. Alvovel remains fully local." to "Les comptes infonuagiques ne sont pas configurés dans cette version. Alvovel reste entièrement local.",
        "Email" to "Courriel",
        "Password" to "Mot de passe",
        "Your Alvovel account protects provider access and restores your body profile. Passwords are handled by Google Identity Platform and never stored by Alvovel." to "Votre compte Alvovel protège l'accès aux fournisseurs et restaure votre profil corporel. Les mots de passe sont gérés par Google Identity Platform et ne sont jamais conservés par Alvovel.",
        "Checking..." to "Vérification...",
        "I've verified" to "J'ai vérifié",
        "Signing in..." to "Connexion...",
        "Sign out" to "Se déconnecter",
        "Delete account" to "Supprimer le compte",
        "Reset password" to "Réinitialiser le mot de passe",
        "Delete Alvovel account?" to "Supprimer le compte Alvovel?",
        "This permanently removes your cloud profile, settled summaries, Coach continuity, membership record and connected Google Health token. Data stored only on this phone is not erased." to "Cette action supprime définitivement votre profil infonuagique, vos résumés validés, la continuité du Coach, votre abonnement et le jeton Google Health connecté. Les données conservées uniquement sur ce téléphone ne sont pas effacées.",
        "Deleting..." to "Suppression...",
        "Delete permanently" to "Supprimer définitivement",
        "Keep account" to "Conserver le compte",
        "Disconnect Google Health?" to "Déconnecter Google Health?",
        "Alvovel will revoke access when Google permits it and permanently delete its cloud token. Measurements already imported to this phone remain in your history." to "Alvovel révoquera l'accès lorsque Google le permet et supprimera définitivement son jeton infonuagique. Les mesures déjà importées sur ce téléphone resteront dans votre historique.",
        "Disconnecting..." to "Déconnexion...",
        "Keep connected" to "Rester connecté",
        "Google Health was already disconnected. Imported history remains on this phone." to "Google Health était déjà déconnecté. L'historique importé reste sur ce téléphone.",
        "Alvovel disconnected and deleted its token. Review Google Account access to finish provider revocation." to "Alvovel s'est déconnecté et a supprimé son jeton. Vérifiez les accès de votre compte Google pour terminer la révocation.",
        "Google Health disconnected. Imported history remains on this phone." to "Google Health est déconnecté. L'historique importé reste sur ce téléphone.",
        "Google Health could not be disconnected." to "Impossible de déconnecter Google Health.",
        "Check your email, verify the account, then return here." to "Consultez votre courriel, vérifiez le compte, puis revenez ici.",
        "Password reset email sent" to "Courriel de réinitialisation envoyé",
        "Verification email sent" to "Courriel de vérification envoyé",
        "Personal experiments" to "Expériences personnelles",
        "Learn what changes your body" to "Découvrez ce qui influence votre corps",
        "Alvovel compares one reversible change with your usual routine in a balanced, randomized sequence. Your wearable supplies the outcome; missing logs never lower your health scores." to "Alvovel compare un changement réversible à votre routine habituelle dans une séquence équilibrée et aléatoire. Votre capteur fournit le résultat; les journaux manquants ne réduisent jamais vos scores de santé.",
        "Choose one question" to "Choisissez une question",
        "Primary outcome" to "Résultat principal",
        "Chosen before the experiment so Alvovel cannot search for the nicest result." to "Choisi avant l'expérience afin que Alvovel ne puisse pas retenir uniquement le résultat le plus favorable.",
        "40 days" to "40 jours",
        "Ten randomized A/B cycles, declared before day one" to "Dix cycles A/B aléatoires, définis avant le premier jour",
        "2-day periods" to "Périodes de 2 jours",
        "First day after a switch is excluded" to "Le premier jour après un changement est exclu",
        "Next morning" to "Lendemain matin",
        "Recovery, sleep, HRV or resting HR" to "Récupération, sommeil, VFC ou FC au repos",
        "5 paired cycles" to "5 cycles appariés",
        "Minimum before Alvovel estimates an effect" to "Minimum avant que Alvovel estime un effet",
        "7 paired cycles" to "7 cycles appariés",
        "Minimum before a directional conclusion" to "Minimum avant une conclusion directionnelle",
        "BASELINE CHECK" to "VÉRIFICATION DE LA RÉFÉRENCE",
        "The threshold is frozen before day one and cannot move to make the result look better." to "Le seuil est fixé avant le premier jour et ne peut pas être modifié pour embellir le résultat.",
        "MEASUREMENT ROUTE NEEDED" to "SOURCE DE MESURE REQUISE",
        "Choose one Primary route in Data Sources before starting. Automatic source switching is not stable enough for a personal experiment." to "Choisissez une source principale dans Sources de données avant de commencer. Le changement automatique de source n'est pas assez stable pour une expérience personnelle.",
        "SLEEP TIMING NEEDED" to "HORAIRE DE SOMMEIL REQUIS",
        "This experiment needs at least seven measured sleep-onset times to register a personal cutoff." to "Cette expérience exige au moins sept heures d'endormissement mesurées pour établir une limite personnelle.",
        "Previous experiments" to "Expériences précédentes",
        "Protect bedtime" to "Protéger l'heure du coucher",
        "Begin your sleep routine 30 minutes earlier." to "Commencez votre routine de sommeil 30 minutes plus tôt.",
        "Keep your usual bedtime routine." to "Conservez votre routine de coucher habituelle.",
        "Tests whether a realistic timing change improves measured sleep, rather than assuming earlier is always better." to "Vérifie si un changement d'horaire réaliste améliore le sommeil mesuré, sans supposer qu'un coucher plus tôt est toujours préférable.",
        "Earlier caffeine cutoff" to "Arrêt plus tôt de la caféine",
        "Avoid caffeine within 8 hours of planned sleep." to "Évitez la caféine dans les 8 heures avant le sommeil prévu.",
        "Follow your usual caffeine timing." to "Gardez votre horaire habituel de caféine.",
        "Caffeine response varies. This tests your own next-morning sleep response without recommending more caffeine." to "La réponse à la caféine varie. Ce test mesure votre propre sommeil du lendemain sans recommander davantage de caféine.",
        "Consistent hydration" to "Hydratation constante",
        "Spread your usual fluid intake across the day; avoid forced or excessive drinking." to "Répartissez votre apport habituel en liquides sur la journée; évitez de boire de façon forcée ou excessive.",
        "Follow your usual hydration pattern." to "Suivez vos habitudes d'hydratation habituelles.",
        "Tests consistency, not a universal water target. Medical fluid restrictions always take priority." to "Teste la constance, pas une cible universelle d'eau. Les restrictions médicales de liquides ont toujours priorité.",
        "Earlier final meal" to "Dernier repas plus tôt",
        "Finish your final substantial meal at least 3 hours before planned sleep." to "Terminez votre dernier repas important au moins 3 heures avant le sommeil prévu.",
        "Follow your usual meal timing." to "Gardez votre horaire de repas habituel.",
        "Tests timing only. Alvovel does not infer food quality or energy adequacy from an incomplete food log." to "Teste seulement l'horaire. Alvovel ne déduit ni la qualité des aliments ni l'apport énergétique d'un journal incomplet.",
        "Earlier hard training" to "Entraînement intense plus tôt",
        "Available after Alvovel records comparable vigorous sessions with reliable start times." to "Disponible lorsque Alvovel aura enregistré des séances intenses comparables avec des heures de début fiables.",
        "Model online" to "Modèle en ligne",
        "Syncing" to "Synchronisation",
        "Primary" to "Principale",
        "Fallback" to "Source de secours",
        "Reconnect" to "Reconnecter",
        "Tap connect" to "Touchez pour connecter",
        "Cached" to "En cache",
        "Enabled" to "Activé",
        "Unavailable" to "Indisponible",
        "SDK needed" to "SDK requis",
        "Vitals" to "Signes vitaux",
        "Body model" to "Modèle corporel",
        "No source yet" to "Aucune source",
        "Connected source" to "Source connectée",
        "No workouts" to "Aucun entraînement",
        "Today model" to "Modèle du jour",
        "Today temp" to "Température du jour",
        "Today SpO2" to "SpO2 du jour",
        "Today API" to "API du jour",
        "Denied by API" to "Refusé par l'API",
        "No API rows" to "Aucune donnée API",
        "Not returned" to "Non retourné",
        "Temp/O2 in model" to "Temp./O2 dans le modèle",
        "Sync API" to "Synchroniser l'API",
        "Waiting BPM" to "En attente de la FC",
        "Connecting" to "Connexion",
        "Share HR" to "Partager la FC",
        "BLE ready" to "BLE prêt",
        "Scanning" to "Recherche",
        "Standard HR" to "FC standard",
        "Test" to "Tester",
        "Result" to "Résultat",
        "Activity detected" to "Activité détectée",
        "Activity response" to "Réponse à l'activité",
        "Workout load recorded" to "Charge d'entraînement enregistrée",
        "Mild signal variation" to "Légère variation des signaux",
        "samples" to "échantillons",
        "Subscribed" to "Abonné",
        "Google confirmation needed" to "Confirmation Google requise",
        "Share HR before workout" to "Partagez la FC avant la séance",
        "Nearby scan" to "Recherche à proximité",
        "Inspect device" to "Examiner l'appareil",
        "Not tested" to "Non testé",
        "Fitbit live HR is streaming" to "La FC Fitbit est diffusée en direct",
        "Fitbit live HR connected" to "FC Fitbit en direct connectée",
        "Connecting live HR" to "Connexion à la FC en direct",
        "Confirm Fitbit live HR" to "Confirmer la FC Fitbit en direct",
        "Fitbit live HR saved" to "FC Fitbit en direct enregistrée",
        "Live HR source found" to "Source de FC en direct trouvée",
        "Looking for live HR" to "Recherche de FC en direct",
        "Set up workout HR" to "Configurer la FC d'entraînement",
        "Waiting for the first beat" to "En attente du premier battement",
        "Keep the band close" to "Gardez le capteur à proximité",
        "Open Google Health and choose your active device" to "Ouvrez Google Health et choisissez votre appareil actif",
        "Turn on Share Heart Rate for your active device before training" to "Activez Partager la fréquence cardiaque pour votre appareil actif avant l'entraînement",
        "Tap Live HR to save it" to "Touchez FC en direct pour l'enregistrer",
        "Open your active device's Share Heart Rate screen and keep it nearby" to "Ouvrez l'écran Partager la fréquence cardiaque de votre appareil actif et gardez-le à proximité",
        "Google Health > Connections > active device > Share Heart Rate" to "Google Health > Connexions > appareil actif > Partager la fréquence cardiaque",
        "Open Google Health > Connections > active device > Share Heart Rate" to "Ouvrez Google Health > Connexions > appareil actif > Partager la fréquence cardiaque",
        "Winning data" to "Données prioritaires",
        "Automatic" to "Automatique",
        "Per metric" to "Par mesure",
        "Connect" to "Connecter",
        "Dev tools" to "Outils de développement",
        "Hub" to "Centre",
        "Setup" to "Configurer",
        "Sync" to "Synchroniser",
        "Your primary source owns every metric it supplies. Alvovel uses one stable fallback only for unsupported metrics." to "Votre source principale contrôle chaque mesure qu'elle fournit. Alvovel utilise une seule source de secours stable pour les mesures non prises en charge.",
        "Active" to "Actif",
        "Select" to "Choisir",
        "Not connected" to "Non connecté",
        "Changing trackers starts a new calibration period so HRV, resting heart rate, sleep, and temperature are never compared across devices." to "Changer de capteur démarre une nouvelle période d'étalonnage afin que la VFC, la FC au repos, le sommeil et la température ne soient jamais comparés entre appareils.",
        "Google requires one confirmation before Fitbit Air broadcasts live HR. Alvovel reconnects automatically after that approval." to "Google exige une confirmation avant que Fitbit diffuse la FC en direct. Alvovel se reconnecte automatiquement après cette autorisation.",
        "Always visible is optional. Turn it on if you want faster workout reconnects; leave it off if you prefer to share only when training." to "L'option Toujours visible est facultative. Activez-la pour accélérer la reconnexion; laissez-la désactivée pour partager seulement pendant l'entraînement.",
        "Disconnect" to "Déconnecter",
        "Scanning..." to "Recherche...",
        "Scan again" to "Rechercher de nouveau",
        "Forget saved" to "Oublier la source",
        "Copy" to "Copier",
        "Breathe" to "Respirer",
        "HR" to "FC",
        "Resp" to "Resp.",
        "Temp" to "Temp.",
        "Your full body model is active" to "Votre modèle corporel complet est actif",
        "Turn your data into decisions" to "Transformez vos données en décisions",
        "Alvovel Pro learns how your body responds, then gives you a clear next move." to "Alvovel Pro apprend comment votre corps réagit, puis vous propose une prochaine action claire.",
        "Living coach" to "Coach vivant",
        "Action, Body, Sleep and Next messages that change with your day." to "Des messages Action, Corps, Sommeil et Ensuite qui évoluent avec votre journée.",
        "See which habits repeatedly help or hurt your own outcomes." to "Découvrez quelles habitudes améliorent ou nuisent régulièrement à vos propres résultats.",
        "Athlete tools" to "Outils pour athlètes",
        "Workout planning, response receipts and deeper performance guidance." to "Planification des séances, bilans de réponse et conseils de performance approfondis.",
        "One body model" to "Un seul modèle corporel",
        "Keep separate wearable baselines and use several supported sources safely." to "Conservez des références distinctes par capteur et utilisez plusieurs sources prises en charge en toute sécurité.",
        "Long-term direction" to "Orientation à long terme",
        "Deeper trends, health trajectory and cloud continuity." to "Tendances approfondies, trajectoire de santé et continuité infonuagique.",
        "Manage subscription" to "Gérer l'abonnement",
        "Change or cancel your plan securely in Google Play." to "Modifiez ou annulez votre forfait en toute sécurité dans Google Play.",
        "Preview paywall" to "Prévisualiser l'offre",
        "Annual plan" to "Forfait annuel",
        "Best value" to "Meilleur rapport qualité-prix",
        "Monthly plan" to "Forfait mensuel",
        "Cancel through Google Play" to "Annulation dans Google Play",
        "Restore purchase" to "Restaurer l'achat",
        "Check Google Play and restore an active Alvovel Pro plan." to "Vérifiez Google Play et restaurez un forfait Alvovel Pro actif.",
        "Alvovel Pro products must be published in Google Play before purchases can begin." to "Les produits Alvovel Pro doivent être publiés dans Google Play avant de pouvoir effectuer des achats.",
        "Check again" to "Vérifier de nouveau",
        "Exit paywall preview" to "Quitter la prévisualisation",
        "Your measurements, safety warnings and data export remain available without Pro." to "Vos mesures, avertissements de sécurité et exports de données restent accessibles sans Pro.",
        "Premium management" to "Gestion de Alvovel Pro",
        "Select a verified member or enter an email, then grant timed access." to "Choisissez un membre vérifié ou entrez un courriel, puis accordez un accès limité dans le temps.",
        "Loading members..." to "Chargement des membres...",
        "Member email" to "Courriel du membre",
        "Access days" to "Jours d'accès",
        "Granting..." to "Attribution...",
        "Grant Alvovel Pro" to "Accorder Alvovel Pro",
        "Free" to "Gratuit",
        "Founder access" to "Accès fondateur",
        "Alvovel Pro active" to "Alvovel Pro actif",
        "No feature locks on this account" to "Aucune fonctionnalité verrouillée sur ce compte",
        "Your Google Play subscription is active." to "Votre abonnement Google Play est actif.",
        "Alvovel Free" to "Alvovel gratuit",
        "Alvovel account" to "Compte Alvovel",
        "Profile" to "Profil",
        "Language" to "Langue",
        "Units" to "Unités",
        "Backup & restore" to "Sauvegarde et restauration",
        "What's new" to "Nouveautés",
        "Alvovel release" to "Version de Alvovel",
        "Dark entry, honest signals" to "Entrée sombre, signaux honnêtes",
        "The account and data terms now use Alvovel's dark cinematic background, glass surface and dark system bars instead of the bright legacy screen." to "Les conditions du compte et des données utilisent maintenant le fond cinématographique sombre, la surface vitrée et les barres système sombres de Alvovel plutôt que l'ancien écran lumineux.",
        "Today and Signals still explain correlated same-source baseline changes, but Alvovel no longer presents them as illness or injury prediction." to "Aujourd'hui et Signaux expliquent toujours les variations corrélées par rapport à une référence de même source, mais Alvovel ne les présente plus comme une prédiction de maladie ou de blessure.",
        "The hidden default-on illness alert and its notification channel are retired; user-reported symptoms still safely lower training guidance." to "L'alerte de maladie cachée et activée par défaut ainsi que son canal de notification sont retirés; les symptômes signalés par l'utilisateur réduisent toujours prudemment les conseils d'entraînement.",
        "Public product copy now distinguishes measured evidence, estimates, personal associations and uncertainty." to "Le texte public du produit distingue maintenant les données mesurées, les estimations, les associations personnelles et l'incertitude.",
        "One dark visual system" to "Un seul système visuel sombre",
        "Alvovel's shared canvas, cards, dialogs and Material controls now use one dark cinematic palette instead of retaining a hidden white theme." to "Le canevas, les cartes, les dialogues et les contrôles Material partagés de Alvovel utilisent maintenant une seule palette cinématographique sombre au lieu de conserver un thème blanc caché.",
        "Supporting evidence cards use deep glass, restrained domain light and readable semantic text over nature backgrounds." to "Les cartes de données complémentaires utilisent un verre profond, une lumière thématique discrète et un texte sémantique lisible sur les paysages naturels.",
        "Every public Hub destination and representative specialist route still passes navigation, clipping and contrast checks." to "Chaque destination publique du Hub et chaque parcours spécialisé représentatif réussissent toujours les vérifications de navigation, de rognage et de contraste.",
        "A direct release render now prevents the shared card primitive or its text hierarchy from returning to a bright legacy surface." to "Un rendu direct de la version empêche maintenant la carte partagée ou sa hiérarchie de texte de revenir à une ancienne surface lumineuse.",
        "Cinematic through every route" to "Cinématographique dans chaque parcours",
        "Strength, Intervals and specialist tools now keep Alvovel's dark nature canvas instead of returning to a bright legacy background." to "La musculation, les intervalles et les outils spécialisés conservent maintenant le paysage naturel sombre de Alvovel au lieu de revenir à un ancien fond lumineux.",
        "Every public Hub destination is now opened, returned from and visually checked in the release build." to "Chaque destination publique du Hub est maintenant ouverte, quittée et vérifiée visuellement dans la version de production.",
        "Recovery, HRV detail, Strength, Intervals and Wake Window now retain exact release screenshots for clipping and contrast review." to "La récupération, le détail de la VFC, la musculation, les intervalles et la fenêtre de réveil conservent maintenant des captures exactes de la version pour vérifier le rognage et le contraste.",
        "The returning-user legal acknowledgement and scoring guide remain cinematic, explicit and fully bilingual." to "L'acceptation légale des utilisateurs existants et le guide des scores restent cinématographiques, explicites et entièrement bilingues.",
        "One cinematic language" to "Un seul langage cinématographique",
        "The scoring guide and release experience now stay inside Alvovel's cinematic visual system from the first frame." to "Le guide des scores et l'expérience de mise à jour restent maintenant dans l'univers cinématographique de Alvovel dès la première image.",
        "Score explanations no longer show decorative sample numbers or private test-account language." to "Les explications des scores n'affichent plus de valeurs décoratives ni de texte lié à un compte de test privé.",
        "Recovery, Exertion and Sleep explanations now distinguish measurements, estimates, uncertainty and supporting Signals." to "Les explications de la récupération, de l'effort et du sommeil distinguent maintenant les mesures, les estimations, l'incertitude et les signaux complémentaires.",
        "English and French now cover the complete scoring guide." to "L'anglais et le français couvrent maintenant tout le guide des scores.",
        "Alvovel learns with you" to "Alvovel apprend avec vous",
        "This release makes coaching continuous: the same body model now follows the plan, the session, the outcome and your next response." to "Cette version rend le coaching continu : le même modèle corporel suit maintenant le plan, la séance, le résultat et votre prochaine réponse.",
        "How Alvovel works" to "Comment fonctionne Alvovel",
        "Continue to Alvovel" to "Continuer vers Alvovel",
        "July 2026" to "Juillet 2026",
        "Plan toward a real goal" to "Planifier vers un objectif réel",
        "Event goals now show whether the available preparation runway is on track or compressed, without pretending a short timeline can be made safe by stacking work." to "Les objectifs d'événement indiquent maintenant si la période de préparation est suffisante ou comprimée, sans prétendre qu'un délai court devient sécuritaire en accumulant les séances.",
        "Weekly volume stays at the athlete's declared or observed tolerance until same-source completed responses support a review; Alvovel never raises it automatically." to "Le volume hebdomadaire reste au niveau toléré déclaré ou observé jusqu'à ce que des réponses complètes provenant de la même source justifient une révision; Alvovel ne l'augmente jamais automatiquement.",
        "The old ratio-only What-if choices are replaced by a same-source personal session simulation with explicit evidence and confidence gates." to "Les anciens choix hypothétiques fondés uniquement sur un ratio sont remplacés par une simulation personnelle de séance provenant de la même source, avec des données et des seuils de confiance explicites.",
        "Projected finish Capacity reuses Alvovel's existing Capacity model, while next-morning Recovery impact stays hidden until at least six comparable outcomes exist." to "La capacité prévue à la fin réutilise le modèle de capacité existant de Alvovel, tandis que l'effet sur la récupération du lendemain reste masqué jusqu'à l'obtention d'au moins six résultats comparables.",
        "What happened next" to "Ce qui s'est passé ensuite",
        "Alvovel now joins a frozen recommendation, the completed workout or registered experiment, and the later measured response into one episode." to "Alvovel réunit maintenant une recommandation figée, l'entraînement terminé ou l'expérience enregistrée et la réponse mesurée plus tard dans un même épisode.",
        "Only same-source, same-calibration-epoch, traceable follow-up evidence can enter personal learning." to "Seules les données de suivi traçables provenant de la même source et de la même période de calibration peuvent servir à l'apprentissage personnel.",
        "Missing feedback stays unknown, while illness, travel, disrupted sleep, and source changes make the result inconclusive or withheld." to "Une réponse manquante reste inconnue, tandis que la maladie, le voyage, un sommeil perturbé ou un changement de source rendent le résultat incertain ou non retenu.",
        "Today, Effort, Longevity, and Coach now share the same evidence-linked response without claiming that a recommendation caused it." to "Aujourd'hui, Effort, Longévité et Coach partagent maintenant la même réponse liée aux données sans prétendre que la recommandation en est la cause.",
        "Evidence with a clock" to "Des données avec une horloge",
        "Alvovel now keeps when each daily metric was observed, when it was imported and which wearable calibration epoch supplied it." to "Alvovel conserve maintenant le moment où chaque mesure quotidienne a été observée et importée, ainsi que la période de calibration du dispositif qui l'a fournie.",
        "Exact sleep-session windows ground Sleep, HRV and resting heart rate without inventing timestamps for date-only provider values." to "Les intervalles exacts des séances de sommeil soutiennent le sommeil, la VFC et la fréquence cardiaque au repos sans inventer d'heure pour les valeurs datées seulement.",
        "A delayed sync can no longer make old physiology look current, and a prior wearable epoch cannot authorize today's intensity." to "Une synchronisation tardive ne peut plus faire paraître d'anciennes données physiologiques comme actuelles, et une ancienne période du dispositif ne peut pas autoriser l'intensité aujourd'hui.",
        "Owner diagnostics now show observation precision, timestamps, import time and source epoch for every resolved metric." to "Les diagnostics du propriétaire affichent maintenant la précision d'observation, les heures, le moment d'importation et la période de source de chaque mesure résolue.",
        "The session is saved. Alvovel is waiting for a complete, traceable next morning." to "La séance est enregistrée. Alvovel attend un lendemain matin complet et traçable.",
        "The measured next-morning response stayed within your same-source personal pattern. This describes one response; it does not prove adaptation." to "La réponse mesurée le lendemain matin est restée dans votre profil personnel avec la même source. Cela décrit une réponse sans prouver une adaptation.",
        "Multiple response domains showed a higher cost than your same-source personal pattern. Treat this as a dose-response observation, not a diagnosis." to "Plusieurs dimensions de la réponse ont montré un coût supérieur à votre profil personnel avec la même source. Il s'agit d'une observation dose-réponse, pas d'un diagnostic.",
        "Pain was reported after this session. Alvovel records the safety signal but cannot determine whether the workout caused an injury." to "Une douleur a été signalée après cette séance. Alvovel conserve ce signal de sécurité sans pouvoir déterminer si l'entraînement a causé une blessure.",
        "Wearable signals and your alertness check did not agree, so Alvovel will not call this dose absorbed yet." to "Les signaux du dispositif et votre test de vigilance ne concordent pas; Alvovel ne considère donc pas encore cette dose comme absorbée.",
        "The response was measured, but it is not yet clear enough to change personal coaching." to "La réponse a été mesurée, mais elle n'est pas encore assez claire pour modifier le coaching personnel.",
        "No frozen starting recommendation was saved." to "Aucune recommandation initiale figée n'a été enregistrée.",
        "The recommendation and follow-up came from different wearable lanes." to "La recommandation et le suivi proviennent de sources de dispositif différentes.",
        "The calibration epoch changed before the response was complete." to "La période de calibration a changé avant la fin du suivi.",
        "The next-morning measurements do not have enough timing and source provenance for learning." to "Les mesures du lendemain matin ne sont pas assez traçables dans le temps et la source pour permettre l'apprentissage.",
        "Evidence behind every decision" to "Des données derrière chaque décision",
        "Every daily metric now carries its evidence kind, source basis, freshness, confidence and quality flags into the shared body model." to "Chaque mesure quotidienne transmet maintenant son type de donnée, ses sources, sa fraîcheur, sa confiance et ses indicateurs de qualité au modèle corporel partagé.",
        "Recovery, Exertion and Sleep are labeled as Alvovel calculations instead of looking like direct wearable measurements." to "La récupération, l'effort et le sommeil sont identifiés comme des calculs Alvovel plutôt que comme des mesures directes du dispositif.",
        "Untraceable source values and historical evidence now close the coaching intensity gate instead of supporting a confident plan." to "Les valeurs sans source vérifiable et les données historiques ferment maintenant l'accès à l'intensité au lieu de soutenir un plan trop confiant.",
        "The body-intelligence graph rejects stale or unknown decision evidence, while Today and Signals explain the evidence quality in plain language." to "Le graphe d'intelligence corporelle rejette les données décisionnelles périmées ou inconnues, tandis qu'Aujourd'hui et Signaux expliquent clairement leur qualité.",
        "More honest sleep evidence" to "Des données de sommeil plus fidèles",
        "Google Health restlessness stays distinct instead of being silently relabeled as REM or awake time." to "L'agitation signalée par Google Health reste distincte au lieu d'être silencieusement reclassée en sommeil paradoxal ou en temps d'éveil.",
        "Only confirmed awake stages contribute to awake minutes and awakening counts." to "Seules les périodes d'éveil confirmées contribuent aux minutes éveillées et au nombre de réveils.",
        "The Sleep timeline can identify restless segments and explains the provider limitation without changing your REM total." to "La chronologie du sommeil peut identifier les segments agités et explique la limite de la source sans modifier votre total de sommeil paradoxal.",
        "The support menu now stays focused while the full Coach opens directly from Today's coaching command." to "Le menu reste ciblé, tandis que le Coach complet s'ouvre directement depuis la recommandation de la page Aujourd'hui.",
        "A calmer device setup" to "Une configuration d'appareil plus simple",
        "Devices & Data now starts with the wearable you own instead of exposing Alvovel's internal routing board." to "Appareils et données commence maintenant par le capteur que vous possédez plutôt que d'afficher le routage interne de Alvovel.",
        "Fitbit and Pixel Watch, Samsung Galaxy Watch, and Health Connect each have one focused connection card with contextual setup steps." to "Fitbit et Pixel Watch, Samsung Galaxy Watch et Health Connect disposent chacun d'une fiche de connexion claire avec des étapes adaptées.",
        "The screen keeps only the essential actions: choose a source, connect it, sync now, or prepare live workout heart rate." to "L'écran conserve seulement les actions essentielles : choisir une source, la connecter, synchroniser ou préparer la FC d'entraînement en direct.",
        "A new cinematic alpine data-stream background keeps the page distinct while installed companion-app icons identify available sources." to "Un nouveau paysage alpin cinématographique traversé de flux de données distingue la page, tandis que les icônes des applications installées identifient les sources disponibles.",
        "Correctable workout identity" to "Identité des entraînements modifiable",
        "Imported Samsung and Health Connect sessions can now be corrected to the sport you actually performed without changing their measured physiology." to "Les séances importées de Samsung et Health Connect peuvent maintenant être corrigées selon le sport réellement pratiqué sans modifier les mesures physiologiques.",
        "Sport corrections survive provider resync and remain isolated from other wearable records at the same time." to "Les corrections de sport résistent à la resynchronisation et restent isolées des enregistrements simultanés provenant d'autres capteurs.",
        "The searchable activity catalog now includes more than 70 sports while keeping the common choices quick to reach." to "Le catalogue d'activités consultable comprend maintenant plus de 70 sports tout en gardant les choix courants rapidement accessibles.",
        "A missing Exertion score now names the missing heart-rate evidence; optional session feedback is no longer mislabeled as Not scored." to "Un score d'effort absent indique maintenant les données cardiaques manquantes; l'évaluation facultative de la séance n'est plus présentée à tort comme non calculée.",
        "Stable sync and workout Exertion" to "Synchronisation stable et effort des entraînements",
        "Grounded body intelligence" to "Intelligence corporelle fondée sur vos données",
        "Alvovel now connects measured signals, reported context, scores, workouts, decisions and outcomes through one timestamped evidence graph." to "Alvovel relie maintenant les signaux mesurés, le contexte déclaré, les scores, les entraînements, les décisions et les résultats dans un graphe de données horodatées.",
        "Personal patterns remain labeled associations until a registered same-person experiment provides stronger evidence." to "Les tendances personnelles restent des associations jusqu'à ce qu'une expérience individuelle enregistrée fournisse des données plus solides.",
        "Coach asks one high-value question only when the answer can close a safety gate or improve future personal guidance." to "Le coach pose une seule question utile lorsque la réponse peut valider une limite de sécurité ou améliorer les conseils personnels futurs.",
        "Morning changes and workout responses now close earlier coaching loops without claiming that a recommendation caused the outcome." to "Les changements matinaux et les réponses aux entraînements complètent maintenant les conseils précédents sans prétendre qu'une recommandation a causé le résultat.",
        "How did your last session feel overall?" to "Comment avez-vous ressenti votre dernière séance dans l'ensemble?",
        "Your RPE, muscular fatigue, quality and pain report close the workout-response loop." to "Votre effort perçu, votre fatigue musculaire, la qualité et toute douleur complètent le bilan de la séance.",
        "Any pain or illness signs before hard work?" to "Avez-vous de la douleur ou des signes de maladie avant un effort intense?",
        "Wearables cannot reliably know pain or symptoms." to "Les capteurs ne peuvent pas détecter fiablement la douleur ou les symptômes.",
        "One useful answer" to "Une réponse utile",
        "What changed after the last plan" to "Ce qui a changé depuis le dernier plan",
        "Opening Alvovel or syncing a provider now keeps the last settled scores and vitals visible until one complete replacement is ready." to "L'ouverture de Alvovel ou la synchronisation d'une source conserve maintenant les derniers scores et signes vitaux validés jusqu'à ce qu'un remplacement complet soit prêt.",
        "Transient partial database updates no longer erase the shared Today and Coach body-model bundle." to "Les mises à jour partielles et temporaires de la base de données n'effacent plus le modèle corporel partagé par Aujourd'hui et le Coach.",
        "Samsung Health and Health Connect workouts now use dense heart rate when available, or provider-measured average heart rate and duration as a labeled lower-confidence TRIMP estimate." to "Les entraînements de Samsung Health et Health Connect utilisent maintenant la fréquence cardiaque détaillée lorsqu'elle est disponible, ou la fréquence cardiaque moyenne et la durée mesurées par la source comme estimation TRIMP clairement indiquée et moins fiable.",
        "Heart-rate-detected sessions now establish a non-duplicating daily Exertion floor until the provider daily score catches up." to "Les séances détectées par la fréquence cardiaque établissent maintenant un seuil quotidien d'effort sans doublon jusqu'à la mise à jour du score quotidien de la source.",
        "Honest stress and autonomic signals" to "Stress déclaré et signaux autonomes bien distingués",
        "Structured stress levels now override obsolete binary journal rows, including entries saved by earlier Alvovel builds." to "Les niveaux de stress structurés remplacent maintenant les anciennes réponses binaires du journal, y compris celles enregistrées par des versions précédentes de Alvovel.",
        "Choosing Some stress now stays moderate context instead of being mislabeled as high stress." to "Choisir Un peu de stress reste maintenant un contexte modéré au lieu d'être présenté à tort comme un stress élevé.",
        "The morning index requires HRV, resting heart rate and at least seven paired personal-baseline nights." to "L'indice du matin nécessite la VFC, la fréquence cardiaque au repos et au moins sept nuits appariées pour établir votre référence personnelle.",
        "Recorded workout windows and immediate heart-rate recovery are excluded from the daytime activation pattern." to "Les périodes d'entraînement enregistrées et la récupération cardiaque immédiate sont exclues du profil d'activation de la journée.",
        "One daily truth across Alvovel" to "Une vérité quotidienne dans Alvovel",
        "Today, Signals, Exertion, Sleep, Longevity and Coach now share one immutable daily evidence and decision contract." to "Aujourd'hui, Signaux, Effort, Sommeil, Longévité et le Coach partagent maintenant un seul contrat quotidien immuable de preuves et de décision.",
        "Every resolved metric keeps its winning source, confidence, competing candidates and the reason another source did not win." to "Chaque mesure résolue conserve sa source gagnante, son niveau de confiance, les autres sources candidates et la raison pour laquelle elles n'ont pas été retenues.",
        "Alvovel rejects a live daily contract when its date, headline scores or coaching decision disagree internally." to "Alvovel rejette un contrat quotidien en direct lorsque sa date, ses scores principaux ou sa décision d'entraînement ne concordent pas.",
        "Today and Exertion now display the exact frozen Recovery, Exertion, Sleep and Capacity values used by Coach." to "Aujourd'hui et Effort affichent maintenant exactement les mêmes valeurs figées de Récupération, Effort, Sommeil et Capacité que le Coach.",
        "Useful even without overnight wear" to "Utile même sans port nocturne",
        "A completed sync with missing overnight data now explains the limitation instead of remaining on an endless calibration message." to "Une synchronisation terminée sans données nocturnes explique maintenant la limite au lieu de rester bloquée sur un étalonnage sans fin.",
        "Alvovel does not create a Sleep or Recovery score from typed sleep times; those metrics require compatible overnight sensor evidence." to "Alvovel ne crée pas de score de sommeil ou de récupération à partir d'heures saisies; ces mesures nécessitent des données nocturnes provenant d'un capteur compatible.",
        "Signals and Exertion continue showing genuine daytime evidence when overnight metrics are unavailable." to "Les signaux et l'effort continuent d'afficher les données réelles de la journée lorsque les mesures nocturnes sont indisponibles.",
        "French bottom navigation and limited-data guidance now fit compact phone screens without wrapped labels." to "La navigation en français et les indications de données limitées s'adaptent maintenant aux écrans compacts sans libellés coupés.",
        "One connected body model" to "Un modèle corporel unifié",
        "Recovery, Exertion, Sleep, Capacity, Signals and coaching use the same settled daily data instead of making separate guesses." to "La récupération, l'effort, le sommeil, la capacité, les signaux et le coaching utilisent les mêmes données quotidiennes validées plutôt que des estimations séparées.",
        "Your baseline comes first" to "Votre référence passe en premier",
        "Alvovel learns each connected source separately and compares measurements with your own history before calling a change meaningful." to "Alvovel apprend chaque source séparément et compare les mesures à votre propre historique avant de considérer un changement comme significatif.",
        "Confidence grows with use" to "La confiance augmente avec l'utilisation",
        "Scores appear only when their required inputs are ready. Recommendations become more personal as Alvovel observes consistent nights, workouts and outcomes." to "Les scores apparaissent seulement lorsque les données requises sont prêtes. Les recommandations se personnalisent à mesure que Alvovel observe des nuits, des entraînements et des résultats cohérents.",
        "Evidence, not diagnosis" to "Des données, pas un diagnostic",
        "Alvovel explains the signals behind its guidance and communicates uncertainty. It supports training decisions but does not diagnose illness or injury." to "Alvovel explique les signaux derrière ses conseils et communique l'incertitude. Il soutient les décisions d'entraînement sans diagnostiquer une maladie ou une blessure.",
        "How your scores work" to "Fonctionnement de vos scores",
        "Support & contact" to "Soutien et contact",
        "Contact & support" to "Contact et soutien",
        "Data Sources" to "Sources de données",
        "Connected sources" to "Sources connectées",
        "Choose a device above" to "Choisissez un appareil ci-dessus",
        "Selecting a source starts its secure connection flow immediately." to "Le choix d'une source lance immédiatement sa connexion sécurisée.",
        "Choose a source above" to "Choisissez une source ci-dessus",
        "Choose the device or app you use. Alvovel will open the correct setup next." to "Choisissez l'appareil ou l'application que vous utilisez. Alvovel ouvrira ensuite la configuration appropriée.",
        "Preview mode never changes source settings or starts account login." to "Le mode aperçu ne modifie jamais les sources et ne lance aucune connexion.",
        "Other Health Connect source" to "Autre source Health Connect",
        "Any compatible health app can share supported records through Health Connect." to "Toute application de santé compatible peut partager les données prises en charge par Health Connect.",
        "Use Health Connect when the wearable's Android app shares records there." to "Utilisez Health Connect lorsque l'application Android du capteur y partage ses données.",
        "Connect through Health Connect" to "Connecter par Health Connect",
        "Alvovel imports attributed records only when the companion app writes them, and keeps each source baseline separate." to "Alvovel importe seulement les données attribuées que l'application compagnon transmet et conserve une référence distincte pour chaque source.",
        "Fitbit / Pixel Watch" to "Fitbit / Pixel Watch",
        "DEVICES & DATA" to "APPAREILS ET DONNÉES",
        "Choose your wearable" to "Choisissez votre capteur",
        "Alvovel keeps each device in its own calibration lane." to "Alvovel conserve un étalonnage distinct pour chaque appareil.",
        "Google Health API" to "API Google Health",
        "Use Google Health API first, Health Connect as backup." to "Utilisez d'abord l'API Google Health, puis Health Connect comme solution de secours.",
        "Best path: Google Health" to "Meilleure source : Google Health",
        "Samsung Galaxy Watch" to "Samsung Galaxy Watch",
        "Other Android source" to "Autre source Android",
        "In use" to "Utilisé",
        "Available" to "Disponible",
        "Unavailable" to "Indisponible",
        "Ready to connect" to "Prêt à connecter",
        "Unavailable on this phone" to "Indisponible sur ce téléphone",
        "Reconnect required" to "Reconnexion requise",
        "Use this device" to "Utiliser cet appareil",
        "Connect your Google account once." to "Connectez votre compte Google une seule fois.",
        "If data is stale, open Google Health and let your wearable finish syncing." to "Si les données sont anciennes, ouvrez Google Health et laissez votre capteur terminer la synchronisation.",
        "Return to Alvovel and tap Sync now." to "Revenez dans Alvovel et touchez Synchroniser.",
        "Tap Connect and approve Samsung Health read access." to "Touchez Connecter et autorisez la lecture dans Samsung Health.",
        "Keep Samsung Health allowed to run in the background." to "Autorisez Samsung Health à fonctionner en arrière-plan.",
        "Alvovel imports supported sleep, vitals and workouts directly." to "Alvovel importe directement les données prises en charge sur le sommeil, les signes vitaux et les entraînements.",
        "Choose the records Alvovel may read." to "Choisissez les données que Alvovel peut lire.",
        "Make sure your wearable's companion app writes to Health Connect." to "Assurez-vous que l'application de votre capteur transmet ses données à Health Connect.",
        "Alvovel uses attributed records without mixing device baselines." to "Alvovel utilise les données attribuées sans mélanger les références des appareils.",
        "No wearable data received yet" to "Aucune donnée de capteur reçue",
        "SETUP" to "CONFIGURATION",
        "Setup guide" to "Guide de configuration",
        "Workout HR" to "FC d'entraînement",
        "Live HR connected" to "FC en direct connectée",
        "Live HR saved" to "FC en direct enregistrée",
        "Last sync" to "Dernière synchronisation",
        "Use Samsung Health directly with its official on-device SDK." to "Utilisez directement Samsung Health avec son SDK officiel sur l'appareil.",
        "Connect Samsung Health" to "Connecter Samsung Health",
        "One native permission flow imports available sleep stages, heart rate, SpO2, skin temperature, steps and workouts." to "Une autorisation native importe les phases de sommeil, la fréquence cardiaque, la SpO2, la température cutanée, les pas et les entraînements disponibles.",
        "No tracker yet" to "Aucun capteur pour le moment",
        "Use phone, manual workouts, journal and future sources." to "Utilisez le téléphone, les entraînements manuels, le journal et de futures sources.",
        "Start simple" to "Commencer simplement",
        "You can enter workouts, mood and context now, then connect a band any time in Settings." to "Vous pouvez noter vos entraînements, votre humeur et votre contexte maintenant, puis connecter un capteur plus tard dans les réglages.",
        "You can connect a wearable later from Data Sources. Optional inputs are never penalized." to "Vous pourrez connecter un capteur plus tard dans Sources de données. Les données facultatives ne sont jamais pénalisées.",
        "Health Connect access was not granted." to "L'accès à Health Connect n'a pas été accordé.",
        "Health Connect is not available on this device." to "Health Connect n'est pas disponible sur cet appareil.",
        "Google Health connector is not configured in this build." to "Le connecteur Google Health n'est pas configuré dans cette version.",
        "Google Health authorization expired. Reconnect Google Health." to "L'autorisation Google Health a expiré. Reconnectez Google Health.",
        "Google Health is not connected. Connect Google Health." to "Google Health n'est pas connecté. Connectez Google Health.",
        "Could not open Google Health login." to "Impossible d'ouvrir la connexion Google Health.",
        "Google Health connected." to "Google Health est connecté.",
        "Google Health returned, but the account was not linked." to "Google Health a répondu, mais le compte n'a pas été associé.",
        "Profile saved on this phone; account sync will retry later." to "Le profil est enregistré sur ce téléphone; la synchronisation du compte sera réessayée plus tard.",
        "Sign in once to restore secure wearable access. Your existing profile and local history stay unchanged." to "Connectez-vous une fois pour restaurer l'accès sécurisé à votre capteur. Votre profil et votre historique local restent inchangés.",
        "Verify this account to protect provider access and cloud continuity." to "Vérifiez ce compte pour protéger l'accès aux fournisseurs et la continuité infonuagique.",
        "Recommended for Google Health, Samsung Health and other apps that write to Android's health hub." to "Recommandé pour Google Health, Samsung Health et les autres applications qui écrivent dans le centre de santé Android.",
        "Reading your available health history..." to "Lecture de votre historique de santé disponible...",
        "Opening secure Google login..." to "Ouverture de la connexion Google sécurisée...",
        "Reading your Google Health history..." to "Lecture de votre historique Google Health...",
        "Reading your permitted Samsung Health history..." to "Lecture de votre historique Samsung Health autorisé...",
        "Alvovel asks Samsung Health for read-only access and keeps Samsung's baseline separate." to "Alvovel demande un accès en lecture seule à Samsung Health et conserve sa référence séparément.",
        "Best for Fitbit and Pixel Watch when the Alvovel connector is available. Health Connect remains your fallback." to "Idéal pour Fitbit et Pixel Watch lorsque le connecteur Alvovel est disponible. Health Connect demeure la solution de secours.",
        "Alvovel Body Model" to "Modèle corporel Alvovel",
        "Health hub" to "Centre de santé",
        "Official APIs" to "API officielles",
        "Live wearable stream" to "Flux en direct du capteur",
        "Health Connect Hub" to "Centre Health Connect",
        "Sleep source" to "Source du sommeil",
        "Band battery" to "Batterie du capteur",
        "Connect Health Connect" to "Connecter Health Connect",
        "Set up Health Connect backup" to "Configurer la solution de secours Health Connect",
        "Setting up Health Connect backup..." to "Configuration de la solution de secours Health Connect...",
        "Health Connect backup ready" to "Solution de secours Health Connect prête",
        "Instrument" to "Instrument",
        "This section is on the way." to "Cette section est en préparation.",
        "Couldn't check. Try again." to "Vérification impossible. Réessayez.",
        "Alvovel updates are not configured yet." to "Les mises à jour de Alvovel ne sont pas encore configurées.",
        "Checks GitHub for the latest version when you tap — nothing else is sent." to "Vérifie la dernière version sur GitHub lorsque vous touchez le bouton; aucune autre donnée n'est envoyée.",
        "A private body model for your wearable data. Everything stays on this phone unless you choose to connect a source, export a backup or use a cloud feature." to "Un modèle corporel privé pour les données de vos capteurs. Tout reste sur ce téléphone sauf si vous connectez une source, exportez une sauvegarde ou utilisez une fonction infonuagique.",
        "Optional. Writes only Alvovel-computed nightly vitals into Health Connect so other apps can use them." to "Facultatif. Écrit uniquement les signes vitaux nocturnes calculés par Alvovel dans Health Connect afin que d'autres applications puissent les utiliser.",
        "Google Health needs the Alvovel connector. The old local token is ignored because it cannot keep Fitbit sleep, temperature and SpO2 synced reliably." to "Google Health nécessite le connecteur Alvovel. L'ancien jeton local est ignoré, car il ne peut pas synchroniser de façon fiable le sommeil, la température et la SpO2 de Fitbit.",
        "Google Health needs Alvovel's Cloud connector before it can sync Fitbit cloud data. Health Connect remains the local fallback until the connector is configured." to "Google Health nécessite le connecteur infonuagique de Alvovel pour synchroniser les données Fitbit. Health Connect demeure la solution locale jusqu'à sa configuration.",
        "Import staged. Fully close and reopen Alvovel to load the new data." to "Importation préparée. Fermez complètement Alvovel, puis rouvrez l'application pour charger les nouvelles données.",
        "Tap Inspect to check for hidden 180D HR service" to "Touchez Inspecter pour rechercher un service de FC 180D masqué",
        "Use these values when a wearable provider asks for the Android package name and signing certificate." to "Utilisez ces valeurs lorsqu'un fournisseur demande le nom du paquet Android et le certificat de signature.",
        "Not enough data for this window." to "Pas assez de données pour cette période.",
        "Alvovel shows the evidence and action, not hidden formula weights. This is wearable coaching, not medical clearance." to "Alvovel montre les données et l'action, pas les pondérations cachées de la formule. Il s'agit de coaching par capteur, pas d'une autorisation médicale.",
        "Movement, Exertion, and Recovery context" to "Contexte de mouvement, d'effort et de récupération",
        "Capacity needs at least Recovery or Sleep data. It becomes sharper as Alvovel learns your baseline." to "La capacité nécessite au moins des données de récupération ou de sommeil. Elle devient plus précise à mesure que Alvovel apprend votre référence.",
        "This source supplied stage totals without timestamped transitions, so Alvovel will not invent a hypnogram." to "Cette source a fourni les totaux des phases sans transitions horodatées; Alvovel n'inventera donc pas d'hypnogramme.",
        "No stage data recorded for this night." to "Aucune phase de sommeil enregistrée pour cette nuit.",
        "Stage totals are available, but this source did not provide a timestamped timeline." to "Les totaux des phases sont disponibles, mais cette source n'a pas fourni de chronologie horodatée.",
        "Drag across the chart to inspect when each stage happened." to "Faites glisser votre doigt sur le graphique pour voir quand chaque phase s'est produite.",
        "Removes this recorded sleep and recomputes the day without it. This can't be undone." to "Supprime ce sommeil enregistré et recalcule la journée sans celui-ci. Cette action est irréversible.",
        "No nights with sleep data yet — your ledger fills in as you wear a compatible tracker to bed." to "Aucune nuit avec des données de sommeil pour le moment; l'historique se remplira lorsque vous porterez un capteur compatible au lit.",
        "This metric needs at least two nights of data." to "Cette mesure nécessite au moins deux nuits de données.",
        "Rule: live HR owns workout minutes; provider API refines history; Health Connect fills missing records." to "Règle : la FC en direct détermine les minutes d'entraînement; l'API précise l'historique et Health Connect complète les données manquantes.",
        "Efficiency compares distance per heartbeat within the same sport. Second-half HR change is descriptive unless pace, power and conditions were comparable." to "L'efficacité compare la distance par battement dans un même sport. Le changement de FC en deuxième moitié reste descriptif sauf si l'allure, la puissance et les conditions étaient comparables.",
        "Second-half HR" to "FC en deuxième moitié",
        "descriptive change" to "changement descriptif",
        "Alvovel needs one well-covered HR source before showing recovery or second-half change." to "Alvovel a besoin d'une source de FC bien couverte avant d'afficher la récupération ou le changement en deuxième moitié.",
        "Share of imported zone time, duration-weighted across sessions — approximate." to "Part du temps importé dans les zones, pondérée selon la durée des séances; valeur approximative.",
        "Measured cost and follow-up · not proof of adaptation" to "Coût mesuré et suivi · pas une preuve d'adaptation",
        "Rate how hard the whole session felt, muscular fatigue, quality and pain. Alvovel keeps this separate from measured HR Exertion." to "Évaluez la difficulté globale, la fatigue musculaire, la qualité et la douleur. Alvovel conserve ce ressenti séparément de l'effort cardiaque mesuré.",
        "Exertion intelligence" to "Intelligence de l'effort",
        "This turns the detected bout into calibrated training data." to "Cette action transforme la période détectée en données d'entraînement étalonnées.",
        "If live HR exists in that window, Alvovel fills average HR, peak HR, Exertion and calories automatically." to "Si une FC en direct existe pour cette période, Alvovel remplit automatiquement la FC moyenne, la FC maximale, l'effort et les calories.",
        "Enter a sport, valid times like 10:00–10:30, and optional HR/calories only if you want to override missing data." to "Choisissez un sport, des heures valides comme 10:00–10:30, puis ajoutez la FC ou les calories seulement pour remplacer des données manquantes.",
        "Auto-sync while open" to "Synchronisation automatique pendant l'utilisation",
        "Automatic Health Connect sync" to "Synchronisation automatique Health Connect",
        "With background permission, Alvovel checks Health Connect while closed. While open, it refreshes at the interval below. Live HR remains separate." to "Avec l'autorisation d'arrière-plan, Alvovel vérifie Health Connect même fermé. Pendant l'utilisation, il s'actualise selon l'intervalle ci-dessous. La FC en direct reste distincte.",
        "Background refresh scheduled; waiting for the first successful import" to "Actualisation en arrière-plan planifiée; en attente de la première importation réussie",
        "One secure login gives Alvovel cloud sleep, vitals and activity. After onboarding, Wearables > Google Health guides automatic sync and live HR." to "Une connexion sécurisée donne à Alvovel le sommeil, les signes vitaux et l'activité infonuagiques. Après l'accueil, Capteurs > Google Health guide la synchronisation automatique et la FC en direct.",
        "Share Alvovel metrics back" to "Partager les mesures Alvovel",
        "Supported provider connections" to "Connexions prises en charge",
        "History imports" to "Importation de l'historique",
        "Backup & Move" to "Sauvegarder et transférer",
        "Primary wearable" to "Capteur principal",
        "Primary route" to "Source principale",
        "Live HR" to "FC en direct",
        "Google Health connector" to "Connecteur Google Health",
        "Open Google Health Connections" to "Ouvrir les connexions Google Health",
        "Automatic history sync" to "Synchronisation automatique de l'historique",
        "Alvovel refreshes its cloud connection in the background. Google Health must also be allowed to run in the background so your wearable can upload fresh data without opening the app." to "Alvovel actualise sa connexion infonuagique en arrière-plan. Google Health doit aussi être autorisé à fonctionner en arrière-plan afin que votre capteur transmette de nouvelles données sans ouvrir l'application.",
        "Alvovel checks only the signals this source has actually supplied before. Missing core evidence retries sooner; an unavailable optional signal never lowers a score." to "Alvovel vérifie seulement les signaux que cette source a déjà fournis. Les données essentielles manquantes sont réessayées plus rapidement; un signal facultatif indisponible ne réduit jamais un score.",
        "Wearable upload delayed? Open Google Health" to "Transmission du capteur retardée? Ouvrir Google Health",
        "Allow automatic Google Health sync" to "Autoriser la synchronisation automatique Google Health",
        "Keep Google Health syncing" to "Maintenir la synchronisation Google Health",
        "Android will open Google Health's app settings. Alvovel cannot change these controls for you." to "Android ouvrira les réglages de l'application Google Health. Alvovel ne peut pas modifier ces contrôles à votre place.",
        "Battery > Unrestricted" to "Batterie > Sans restriction",
        "Mobile data > Allow background data" to "Données mobiles > Autoriser les données en arrière-plan",
        "Permissions > Allow Nearby devices" to "Autorisations > Autoriser les appareils à proximité",
        "Google Health is selected automatically." to "Google Health est sélectionné automatiquement.",
        "Open settings" to "Ouvrir les réglages",
        "In Google Health settings, tap Battery and choose Unrestricted." to "Dans les réglages Google Health, touchez Batterie et choisissez Sans restriction.",
        "Open Google Health and sync" to "Ouvrir Google Health et synchroniser",
        "If today's wearable data is missing, open Google Health, wait for its device sync, then return to Alvovel. Alvovel will refresh the API automatically." to "Si les données du capteur d'aujourd'hui manquent, ouvrez Google Health, attendez la synchronisation du capteur, puis revenez dans Alvovel. Alvovel actualisera automatiquement l'API.",
        "Set up live workout heart rate" to "Configurer la fréquence cardiaque en direct",
        "Live heart rate is separate from history sync. In Google Health, open Connections, choose the device you are wearing, then turn on Share Heart Rate. Alvovel can reconnect to the saved broadcast afterward." to "La fréquence cardiaque en direct est distincte de l'historique. Dans Google Health, ouvrez Connexions, choisissez l'appareil que vous portez, puis activez Partager la fréquence cardiaque. Alvovel pourra ensuite se reconnecter au flux enregistré.",
        "Turn on live heart rate" to "Activer la fréquence cardiaque en direct",
        "Open Google Health" to "Ouvrir Google Health",
        "Tap Connections and choose the device you are wearing" to "Touchez Connexions et choisissez l'appareil que vous portez",
        "Tap Share heart rate, then return to Alvovel" to "Touchez Partager la fréquence cardiaque, puis revenez dans Alvovel",
        "Google does not expose a direct link to this device setting, so Alvovel keeps the route visible while Google Health opens." to "Google n'offre pas de lien direct vers ce réglage de l'appareil; Alvovel garde donc le chemin visible pendant l'ouverture de Google Health.",
        "Background refresh allowed" to "Actualisation en arrière-plan autorisée",
        "Background refresh needs permission" to "L'actualisation en arrière-plan doit être autorisée",
        "Sign in once with the Google account used by your wearable" to "Connectez-vous une fois avec le compte Google utilisé par votre capteur",
        "Allow Google Health background data and unrestricted battery use in Android settings" to "Autorisez les données en arrière-plan et l'utilisation sans restriction de la batterie pour Google Health dans les réglages Android",
        "For live workouts, open Connections, choose your active device, then turn on Share Heart Rate" to "Pour les séances en direct, ouvrez Connexions, choisissez votre appareil actif, puis activez Partager la fréquence cardiaque",
        "Wearables" to "Appareils portables",
        "Choose the source you wear. Alvovel keeps each source's baseline separate and shows exactly what it can read." to "Choisissez la source que vous portez. Alvovel garde une référence distincte pour chaque source et indique exactement ce qu'il peut lire.",
        "Fitbit and Google wearable cloud data" to "Données infonuagiques des appareils Fitbit et Google",
        "Android sleep, activity, vitals and workouts" to "Sommeil, activité, signes vitaux et entraînements Android",
        "Direct Samsung Health data when supported" to "Données Samsung Health directes lorsqu'elles sont prises en charge",
        "Advanced data controls" to "Contrôles avancés des données",
        "Health Connect permission was not completed." to "L'autorisation Health Connect n'a pas été complétée.",
        "Could not open Google sign-in." to "Impossible d'ouvrir la connexion Google.",
        "Google Health did not confirm the connection." to "Google Health n'a pas confirmé la connexion.",
        "Use Android's private health hub as a source and gap-filler. Alvovel requests only supported health categories." to "Utilisez le centre de santé privé d'Android comme source et pour combler les données manquantes. Alvovel demande uniquement les catégories prises en charge.",
        "Review the requested health categories" to "Vérifiez les catégories de santé demandées",
        "Return here; the first import starts automatically" to "Revenez ici; la première importation démarre automatiquement",
        "Connect Samsung Health directly when the licensed Data SDK is available; Health Connect can fill unsupported categories." to "Connectez Samsung Health directement lorsque le SDK de données sous licence est disponible; Health Connect peut compléter les catégories non prises en charge.",
        "Keep Samsung Health installed and signed in" to "Gardez Samsung Health installé et connecté",
        "Approve Alvovel's health-data request" to "Autorisez la demande de données de santé de Alvovel",
        "Alvovel imports and creates a separate Samsung baseline" to "Alvovel importe les données et crée une référence Samsung distincte",
        "Finish Samsung's permission screen, then try again." to "Terminez l'écran d'autorisation Samsung, puis réessayez.",
        "Alvovel needs more adjacent personal days before it will forecast." to "Alvovel a besoin de plus de journées personnelles adjacentes avant de produire une prévision.",
        "Relax 4-6" to "Détente 4-6",
        "Coherence 5.5" to "Cohérence 5,5",
        "Box 4-4" to "Carrée 4-4",
        "Allow background access so Alvovel can refresh while closed" to "Autorisez l'accès en arrière-plan pour que Alvovel s'actualise lorsqu'il est fermé",
        "Signals Covered" to "Signaux couverts",
        "Live HR test" to "Test de FC en direct",
        "Every" to "Toutes les",
        "Previous day" to "Jour précédent",
        "Next day" to "Jour suivant",
        "Quick capture" to "Saisie rapide",
        "Log what your wearable cannot know." to "Notez ce que votre capteur ne peut pas savoir.",
        "Start workout" to "Démarrer un entraînement",
        "Begin live HR, zones and Exertion tracking." to "Démarrez le suivi de la FC, des zones et de l'effort en direct.",
        "Morning check-in" to "Bilan matinal",
        "Evening recap" to "Bilan du soir",
        "Confirm anything the wearable could not see today." to "Confirmez ce que le capteur n'a pas pu voir aujourd'hui.",
        "Optional. Confirm only today; silence stays unknown." to "Facultatif. Confirmez seulement aujourd'hui; l'absence de réponse reste inconnue.",
        "Did any of these happen today?" to "L'un de ces événements s'est-il produit aujourd'hui?",
        "Caffeine late in the day" to "Caféine tard dans la journée",
        "Meal close to bedtime" to "Repas près de l'heure du coucher",
        "None of these today" to "Aucun de ces événements aujourd'hui",
        "This recap helps future comparisons. It never changes a score by itself." to "Ce bilan aide les comparaisons futures. Il ne modifie jamais un score à lui seul.",
        "Save evening recap" to "Enregistrer le bilan du soir",
        "Choose an answer" to "Choisissez une réponse",
        "Late caffeine last night" to "Caféine tardive hier soir",
        "None of these last night" to "Aucun de ces éléments hier soir",
        "Today's caffeine" to "Caféine d'aujourd'hui",
        "Energy, stress, soreness, drive and symptoms." to "Énergie, stress, courbatures, motivation et symptômes.",
        "Reaction check" to "Test de réaction",
        "A short alertness test compared only with your baseline." to "Un court test de vigilance comparé uniquement à votre référence.",
        "Meals and macros for training and Recovery context." to "Repas et macros pour contextualiser l'entraînement et la récupération.",
        "Add hydration without leaving Today." to "Ajoutez votre hydratation sans quitter la page Aujourd'hui.",
        "Your report adds context the wearable cannot measure." to "Votre ressenti ajoute un contexte que le capteur ne peut pas mesurer.",
        "Only selected answers are saved." to "Seules les réponses sélectionnées sont enregistrées.",
        "Rough" to "Difficile",
        "Low energy" to "Peu d'énergie",
        "Energy okay" to "Énergie correcte",
        "High energy" to "Énergie élevée",
        "Poor sleep" to "Mauvais sommeil",
        "Sleep okay" to "Sommeil correct",
        "Restful sleep" to "Sommeil réparateur",
        "Some stress" to "Un peu de stress",
        "High stress" to "Stress élevé",
        "Fresh" to "En forme",
        "Some soreness" to "Quelques courbatures",
        "Very sore" to "Très courbaturé",
        "Low drive" to "Faible motivation",
        "Drive okay" to "Motivation correcte",
        "High drive" to "Forte motivation",
        "Pain or injury" to "Douleur ou blessure",
        "Sick signs" to "Signes de maladie",
        "Add optional context" to "Ajouter un contexte facultatif",
        "Hide optional context" to "Masquer le contexte facultatif",
        "Habits and schedule changes help Alvovel learn your personal patterns." to "Les habitudes et les changements d'horaire aident Alvovel à apprendre vos tendances personnelles.",
        "Select only what applies. Unanswered context never lowers a score." to "Sélectionnez seulement ce qui s'applique. Une réponse manquante ne réduit jamais un score.",
        "Travel" to "Voyage",
        "Well hydrated" to "Bien hydraté",
        "Reflection signal: Travel" to "Signal de réflexion : voyage",
        "Choose at least one answer" to "Choisissez au moins une réponse",
        "Tap to begin" to "Touchez pour commencer",
        "About 3 minutes · personal baseline only" to "Environ 3 minutes · référence personnelle seulement",
        "Wait" to "Attendez",
        "Tap" to "Touchez",
        "Too soon" to "Trop tôt",
        "Test invalid" to "Test non valide",
        "Check complete" to "Test terminé",
        "Save result" to "Enregistrer le résultat",
        "Adds hydration context for fatigue and training drift." to "Ajoute le contexte d'hydratation à la fatigue et à la dérive d'entraînement.",
        "Quick check-in" to "Bilan rapide",
        "Structured check-in" to "Bilan structuré",
        "Felt sore?" to "Courbatures ressenties?",
        "Felt stressed?" to "Stress ressenti?",
        "Felt sick?" to "Signes de maladie ressentis?",
        "Low motivation?" to "Faible motivation?",
        "Reflection signal: Pain or injury" to "Signal de réflexion : douleur ou blessure",
        "Live body model" to "Modèle corporel en direct",
        "Historical review" to "Consultation de l'historique",
        "Syncing today's body model" to "Synchronisation du modèle corporel d'aujourd'hui",
        "Waiting for today's sleep and vitals" to "En attente du sommeil et des signes vitaux d'aujourd'hui",
        "Limited overnight evidence" to "Données nocturnes limitées",
        "No overnight wearable data" to "Aucune donnée nocturne du bracelet",
        "Overnight data unavailable" to "Données nocturnes indisponibles",
        "Overnight sensor data is required" to "Des données de capteur nocturnes sont requises",
        "Recovery needs valid overnight physiology" to "La récupération nécessite des données physiologiques nocturnes valides",
        "Overnight physiology unavailable" to "Données physiologiques nocturnes indisponibles",
        "Wear a compatible tracker overnight to unlock Sleep, Recovery and full Capacity. Daytime activity and workouts still work." to "Portez un capteur compatible la nuit pour activer le sommeil, la récupération et la capacité complète. L'activité et les entraînements de jour restent disponibles.",
        "I can track today's movement and workouts. Wear a compatible tracker overnight to add Sleep, HRV, Recovery and full Capacity; I will not estimate them from missing sensor data." to "Je peux suivre les mouvements et entraînements du jour. Portez un capteur compatible la nuit pour ajouter le sommeil, la VFC, la récupération et la capacité complète; je ne les estimerai pas sans données de capteur.",
        "Sleep timing is available, but overnight HRV is not. I can guide sleep timing and track activity, but I will not authorize hard training from missing recovery evidence." to "L'horaire de sommeil est disponible, mais pas la VFC nocturne. Je peux guider l'horaire et suivre l'activité, mais je n'autoriserai pas un entraînement intense sans données de récupération.",
        "Poor" to "Mauvais",
        "Okay" to "Correct",
        "Restful" to "Réparateur",
        "High capacity" to "Capacité élevée",
        "Moderate capacity" to "Capacité modérée",
        "Limited capacity" to "Capacité limitée",
        "Low capacity" to "Capacité faible",
        "Very low capacity" to "Capacité très faible",
        "Based on your data" to "Selon vos données",
        "ESTIMATED" to "ESTIMÉ",
        "Today's call" to "Recommandation du jour",
        "Why this call" to "Pourquoi cette recommandation",
        "Do now" to "À faire maintenant",
        "Main reason" to "Raison principale",
        "Key drivers" to "Facteurs principaux",
        "Next check" to "Prochaine vérification",
        "Target" to "Cible",
        "If you do more" to "Si vous en faites plus",
        "Last plan vs result" to "Dernier plan et résultat",
        "What changes this" to "Ce qui peut changer la recommandation",
        "What changed and what comes next" to "Ce qui a changé et la suite",
        "What your day is doing to your body" to "L'effet de votre journée sur votre corps",
        "Day snapshot" to "Aperçu de la journée",
        "Goal continuity" to "Continuité de l'objectif",
        "Personalization" to "Personnalisation",
        "Unlock full coach" to "Déverrouiller le coach complet",
        "Finalizing signals" to "Finalisation des signaux",
        "Heart Rate" to "Fréquence cardiaque",
        "Measured trend" to "Tendance mesurée",
        "Measurement confidence" to "Confiance de la mesure",
        "Source confidence" to "Confiance de la source",
        "Source" to "Source",
        "What this signal can tell you" to "Ce que ce signal peut indiquer",
        "Not enough history yet" to "Pas encore assez d'historique",
        "Not enough readings in this range" to "Pas assez de mesures dans cette période",
        "Typical watch" to "À surveiller selon votre référence",
        "Typical ok" to "Dans votre plage habituelle",
        "In range" to "Dans la plage",
        "Long day fatigue" to "Fatigue d'une longue journée",
        "Signals steady" to "Signaux stables",
        "Autonomic" to "Autonome",
        "Sleep rhythm" to "Rythme de sommeil",
        "Vital watch" to "Signes vitaux",
        "Load response" to "Réponse à la charge",
        "Cardio" to "Cardio",
        "3d steady" to "Stable sur 3 j",
        "This is worth watching, but it does not overrule today's plan." to "Ce signal mérite d'être surveillé, mais il ne remplace pas le plan d'aujourd'hui.",
        "High stress is logged. Alvovel treats it as context and will compare it with reaction time, sleep, and morning signals." to "Un stress élevé est enregistré. Alvovel le traite comme un contexte et le comparera au temps de réaction, au sommeil et aux signaux matinaux.",
        "Low drive is logged. Alvovel will compare it with sleep, life stress, reaction time, and workout response before learning from it." to "Une faible motivation est enregistrée. Alvovel la comparera au sommeil, au stress quotidien, au temps de réaction et à la réponse à l'entraînement avant d'en tirer une tendance.",
        "Choose a longer interval to see the measured trend." to "Choisissez une période plus longue pour voir la tendance mesurée.",
        "More nights needed before Alvovel can judge timing drift." to "Alvovel a besoin de plus de nuits pour évaluer la dérive de l'horaire.",
        "Not enough history in this range — try 3M, 6M, or ALL." to "Pas assez d'historique pour cette période; essayez 3 M, 6 M ou TOUT.",
        "Sleep window over recent nights" to "Fenêtre de sommeil des nuits récentes",
        "Bedtime & wake time" to "Heure du coucher et du réveil",
        "Hours vs Needed" to "Heures dormies et besoin",
        "HOW TODAY WAS MEASURED" to "COMMENT LA JOURNÉE A ÉTÉ MESURÉE",
        "Each number measures something different" to "Chaque valeur mesure un aspect différent",
        "Raised-heart-rate time" to "Temps à fréquence cardiaque élevée",
        "Heart-rate source" to "Source de fréquence cardiaque",
        "Intensity read" to "Analyse de l'intensité",
        "7-day Exertion" to "Effort sur 7 jours",
        "Fuel" to "Énergie",
        "Logged" to "Enregistré",
        "Your pattern" to "Votre tendance",
        "Progress" to "Progression",
        "Last result" to "Dernier résultat",
        "Next" to "Ensuite",
        "Session response" to "Réponse à la séance",
        "Training mix" to "Répartition de l'entraînement",
        "Recent work" to "Travail récent",
        "Log" to "Journal",
        "No sessions in this range yet." to "Aucune séance dans cette période pour le moment.",
        "Calibration queue" to "Étalonnage à compléter",
        "Accuracy" to "Précision",
        "Session range" to "Période des séances",
        "Add" to "Ajouter",
        "Live HR status" to "État de la FC en direct",
        "Used for live zones, workout Exertion, and session reports." to "Utilisée pour les zones en direct, l'effort d'entraînement et les rapports de séance.",
        "Post-workout audit" to "Bilan après l'entraînement",
        "Edit details…" to "Modifier les détails…",
        "Dismiss (not a workout)" to "Ignorer (ce n'est pas un entraînement)",
        "Edit…" to "Modifier…",
        "Duplicate as manual…" to "Dupliquer manuellement…",
        "Response receipt" to "Bilan de la réponse",
        "RPE / 10" to "RPE / 10",
        "Use this for pain, not normal exertion or muscle burn." to "Utilisez ceci pour une douleur, pas pour l'effort normal ni la brûlure musculaire.",
        "One change. Watch the loop." to "Un seul changement. Observez la réponse.",
        "Sleep, Signals, Exertion and Longevity move together" to "Sommeil, signaux, effort et longévité évoluent ensemble",
        "What moves the needle next" to "Ce qui fera une différence ensuite",
        "Daily healthspan signal" to "Signal quotidien de santé à long terme",
        "Make Healthspan more personal" to "Personnaliser davantage la santé à long terme",
        "Recovery, HRV, resting HR and Exertion" to "Récupération, VFC, FC au repos et effort",
        "recent base" to "référence récente",
        "Nutrition values below are per serving and are multiplied when you add the entry." to "Les valeurs nutritionnelles sont par portion et seront multipliées selon la quantité ajoutée.",
        "One plan. Clear answers." to "Un plan. Des réponses claires.",
        "LIVE BODY MODEL" to "MODÈLE CORPOREL EN DIRECT",
        "TODAY'S COACHING ARC" to "PARCOURS DU COACH AUJOURD'HUI",
        "COACH MEMORY" to "MÉMOIRE DU COACH",
        "ALVOVEL REMEMBERS" to "ALVOVEL SE SOUVIENT",
        "RECENTLY NOTICED" to "OBSERVÉ RÉCEMMENT",
        "ASK ALVOVEL" to "DEMANDER À ALVOVEL",
        "CONVERSATION" to "CONVERSATION",
        "Ask your coach…" to "Demandez à votre coach…",
        "Ask your coach..." to "Demandez à votre coach...",
        "Try asking" to "Essayez de demander",
        "What should I do today?" to "Que devrais-je faire aujourd'hui?",
        "Why is this my plan?" to "Pourquoi est-ce mon plan?",
        "What is lowering my Capacity?" to "Qu'est-ce qui réduit ma capacité?",
        "Why this plan fits" to "Pourquoi ce plan convient",
        "Why Alvovel changed the plan" to "Pourquoi Alvovel a modifié le plan",
        "Protect the useful dose" to "Protégez la dose utile",
        "Give tomorrow better evidence" to "Donnez de meilleures données à demain",
        "Recovery is not ready" to "La récupération n'est pas prête",
        "Alvovel does not have enough complete morning physiology to publish Recovery. It will not substitute Sleep alone." to "Alvovel ne dispose pas d'assez de données physiologiques matinales complètes pour publier la récupération. Le sommeil seul ne la remplacera pas.",
        "Capacity is not ready" to "La capacité n'est pas prête",
        "Capacity needs measured Recovery and Sleep. If only cardiovascular Exertion is missing, Alvovel may show a lower-confidence movement-based estimate without issuing a training target." to "La capacité nécessite une récupération et un sommeil mesurés. Si seul l'effort cardiovasculaire manque, Alvovel peut afficher une estimation fondée sur le mouvement avec une confiance réduite, sans fixer de cible d'entraînement.",
        "Exertion is not ready" to "L'effort n'est pas prêt",
        "Today's useful dose is complete" to "La dose utile d'aujourd'hui est terminée",
        "No complete daily load is available yet. Alvovel will not turn missing activity into a zero-effort conclusion." to "Aucune charge quotidienne complète n'est encore disponible. Alvovel ne transformera pas une activité manquante en conclusion d'effort nul.",
        "There is no numerical target until today's plan is complete." to "Il n'y a aucune cible numérique avant que le plan d'aujourd'hui soit complet.",
        "No hard minutes are planned." to "Aucune minute intense n'est prévue.",
        "A weekly trend is still forming" to "La tendance hebdomadaire se construit encore",
        "The history is present but too incomplete for a responsible trend summary." to "L'historique est présent, mais trop incomplet pour produire un résumé responsable de la tendance.",
        "No explicit context is logged today" to "Aucun contexte explicite n'est noté aujourd'hui",
        "Your check-in is part of the model" to "Votre bilan fait partie du modèle",
        "Alvovel treats missing journal entries as unknown and never penalizes you for not logging." to "Alvovel traite les entrées de journal manquantes comme inconnues et ne vous pénalise jamais si vous ne les remplissez pas.",
        "A clean comparison is not ready" to "Une comparaison fiable n'est pas prête",
        "Alvovel needs a previous complete day from the same wearable calibration lane before describing a change." to "Alvovel a besoin d'une journée complète précédente provenant de la même source d'étalonnage avant de décrire un changement.",
        "No large measured change" to "Aucun changement mesuré important",
        "The available same-source signals are close to yesterday. Alvovel is using the full trend instead of forcing a reason." to "Les signaux disponibles de la même source sont proches de ceux d'hier. Alvovel utilise la tendance complète plutôt que d'inventer une raison.",
        "What changed since yesterday" to "Ce qui a changé depuis hier",
        "Do not progress intensity yet" to "N'augmentez pas encore l'intensité",
        "The hard block is already open" to "Le bloc intense est déjà prévu",
        "One quality block fits" to "Un bloc de qualité convient",
        "Earn progression in the warm-up" to "Validez la progression pendant l'échauffement",
        "Today's evidence keeps hard work closed. Reassess tomorrow, or stop sooner if symptoms, pain, breathing, or normal pace feel wrong." to "Les données d'aujourd'hui maintiennent l'effort intense fermé. Réévaluez demain ou arrêtez plus tôt si les symptômes, la douleur, la respiration ou l'allure habituelle semblent anormaux.",
        "Use the first 10 easy minutes as a check. Continue only if heart rate, breathing, form, and perceived effort behave normally; stay below today's hard-minute and Exertion limits." to "Utilisez les 10 premières minutes faciles comme vérification. Continuez seulement si la FC, la respiration, la technique et l'effort perçu se comportent normalement; restez sous les limites de minutes intenses et d'effort d'aujourd'hui.",
        "Do not test training progression while symptoms remain." to "Ne testez pas une progression d'entraînement tant que les symptômes persistent.",
        "Keep the painful area unloaded and record whether comfortable movement changes." to "Évitez de charger la zone douloureuse et notez l'évolution lors de mouvements confortables.",
        "An earlier caffeine cutoff would create a cleaner next-night comparison." to "Arrêter la caféine plus tôt permettrait une comparaison plus claire la nuit suivante.",
        "An alcohol-free comparison night would make tomorrow easier to interpret." to "Une nuit de comparaison sans alcool rendrait la journée de demain plus facile à interpréter.",
        "An earlier final meal would create a cleaner sleep comparison." to "Un dernier repas plus tôt permettrait une comparaison du sommeil plus claire.",
        "Repeat the check-in tomorrow so Alvovel can separate life load from training load." to "Répétez le bilan demain afin que Alvovel puisse séparer la charge de vie de la charge d'entraînement.",
        "Sleep is influencing today's plan" to "Le sommeil influence le plan d'aujourd'hui",
        "Sleep evidence is incomplete" to "Les données de sommeil sont incomplètes",
        "Sleep supported the day" to "Le sommeil a soutenu la journée",
        "No complete sleep result is available, so Alvovel will not invent a sleep explanation." to "Aucun résultat complet de sommeil n'est disponible; Alvovel n'inventera pas d'explication.",
        "Under-fueling was explicitly logged" to "Un apport insuffisant a été explicitement noté",
        "Hydration risk was explicitly logged" to "Un risque d'hydratation a été explicitement noté",
        "Late caffeine is part of tonight's context" to "La caféine tardive fait partie du contexte de cette nuit",
        "Alcohol is part of tonight's context" to "L'alcool fait partie du contexte de cette nuit",
        "Meal timing is part of tonight's context" to "L'heure du repas fait partie du contexte de cette nuit",
        "Nutrition is optional context" to "La nutrition est un contexte facultatif",
        "Fuel normally before intensity. Alvovel uses this because you reported it, not because a partial food log looked low." to "Mangez normalement avant l'intensité. Alvovel utilise ce signal parce que vous l'avez déclaré, et non parce qu'un journal alimentaire partiel semblait faible.",
        "Nothing is inferred from an empty or partial log. Nutrition changes coaching only when explicitly reported or supported by repeated personal evidence." to "Aucune conclusion n'est tirée d'un journal vide ou partiel. La nutrition modifie les conseils seulement lorsqu'elle est explicitement déclarée ou appuyée par des données personnelles répétées.",
        "What Alvovel is learning" to "Ce que Alvovel apprend",
        "Personal memory is still forming" to "La mémoire personnelle se construit encore",
        "Alvovel needs at least four exposed and six explicitly unexposed same-source nights before showing an observational link. Missing logs never count as controls." to "Alvovel a besoin d'au moins quatre nuits exposées et six nuits explicitement non exposées provenant de la même source avant d'afficher un lien observationnel. Les journaux manquants ne comptent jamais comme témoins.",
        "Personalized to this source lane" to "Personnalisé pour cette source",
        "Useful, with estimated limits" to "Utile, avec des limites estimées",
        "Still calibrating" to "Étalonnage en cours",
        "Personal behavior links are still forming." to "Les liens entre vos comportements et vos résultats se construisent encore.",
        "What Alvovel remembers" to "Ce dont Alvovel se souvient",
        "Memory is forming. Alvovel will retain settled decisions, explicit logs, workouts, responses and qualified patterns as they arrive." to "La mémoire se construit. Alvovel conservera les décisions stabilisées, les entrées explicites, les entraînements, les réponses et les tendances qualifiées à mesure qu'ils arrivent.",
        "Your goal is not saved yet" to "Votre objectif n'est pas encore enregistré",
        "Complete the body profile so Alvovel can connect daily coaching to a longer training direction." to "Complétez le profil corporel afin que Alvovel puisse relier les conseils quotidiens à une orientation d'entraînement à long terme.",
        "No completed workout is in Coach memory yet" to "Aucun entraînement terminé n'est encore dans la mémoire du Coach",
        "Alvovel will remember the sport, duration and supported session evidence after the next saved workout." to "Alvovel mémorisera le sport, la durée et les données de séance prises en charge après le prochain entraînement enregistré.",
        "A workout response is not recorded yet" to "Aucune réponse à l'entraînement n'est encore enregistrée",
        "After a workout, add RPE, muscular fatigue, session quality and pain context. Alvovel will join that with heart-rate and next-morning evidence." to "Après un entraînement, ajoutez le RPE, la fatigue musculaire, la qualité de la séance et le contexte de douleur. Alvovel les reliera aux données de FC et du lendemain matin.",
        "Progress needs more settled days" to "La progression demande plus de journées stabilisées",
        "Alvovel needs at least three remembered decisions before describing direction without guessing." to "Alvovel a besoin d'au moins trois décisions mémorisées avant de décrire une orientation sans deviner.",
        "Same-source progress is still forming" to "La progression de la même source se construit encore",
        "A wearable change restarted the comparison lane, so Alvovel will not blend incompatible baselines." to "Un changement de capteur a redémarré la comparaison; Alvovel ne mélangera pas des références incompatibles.",
        "Source memory is still forming" to "La mémoire des sources se construit encore",
        "Alvovel will remember calibration-lane changes and prevent cross-device baseline comparisons." to "Alvovel mémorisera les changements de source d'étalonnage et empêchera les comparaisons de références entre appareils.",
        "Personal patterns are still forming" to "Les tendances personnelles se construisent encore",
        "Alvovel requires explicit exposed and unexposed days plus repeated same-source outcomes. Missing logs never count as controls." to "Alvovel exige des journées explicitement exposées et non exposées ainsi que des résultats répétés de la même source. Les journaux manquants ne comptent jamais comme témoins.",
        "What Alvovel has learned so far" to "Ce que Alvovel a appris jusqu'à présent",
        "No personal experiment is in Coach memory yet" to "Aucune expérience personnelle n'est encore dans la mémoire du Coach",
        "Alvovel will remember a registered protocol and only carry its result into coaching after the evidence gate is complete." to "Alvovel mémorisera un protocole enregistré et intégrera son résultat aux conseils seulement lorsque les données requises seront complètes.",
        "Manage memory" to "Gérer la mémoire",
        "Useful today?" to "Utile aujourd'hui?",
        "Marked useful" to "Marqué utile",
        "Marked not yet useful" to "Marqué pas encore utile",
        "Memory begins with the next settled model" to "La mémoire commencera avec le prochain modèle stabilisé",
        "Cloud continuity" to "Continuité infonuagique",
        "Restore structured memory" to "Restaurer la mémoire structurée",
        "Reset learned memory" to "Réinitialiser la mémoire apprise",
        "Confirm reset" to "Confirmer la réinitialisation",
        "Forget conversation" to "Effacer la conversation",
        "Conversation data" to "Données de conversation",
        "On-device answers only" to "Réponses sur l'appareil seulement",
        "Thinking…" to "Réflexion…",
        "You" to "Vous",
        "YOU" to "VOUS",
        "Why" to "Pourquoi",
        "Dose" to "Dose",
        "Morning" to "Matin",
        "MORNING" to "MATIN",
        "Now" to "Maintenant",
        "NOW" to "MAINTENANT",
        "Recently" to "Récemment",
        "Learning" to "Apprentissage",
        "Personal experiment" to "Expérience personnelle",
        "Swipe to review" to "Balayez pour consulter",
        "Goal" to "Objectif",
        "Pilot" to "Pilote",
        "Not yet" to "Pas encore",
        "Other" to "Autre",
        "Check for updates" to "Rechercher des mises à jour",
        "Create or sign in" to "Créer un compte ou se connecter",
        "Manage account" to "Gérer le compte",
        "Manual override" to "Réglage manuel",
        "Use Auto" to "Utiliser Auto",
        "Training goal" to "Objectif d'entraînement",
        "Measurement system" to "Système de mesure",
        "Recent changes and what to expect" to "Changements récents et ce qui vous attend",
        "Export…" to "Exporter…",
        "Import…" to "Importer…",
    )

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

    // This file shows part of the AlvovelFrenchDisplay object. It holds the pattern-based
    // translation of display strings into French, and the helpers that format clock
    // times and month-day dates.
    //
    // Members used here, declared in other parts of the object:
    // private val exact: Map<String, String>
    // private val common: Map<String, String>
    // private val phrases: List<Pair<String, String>>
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
