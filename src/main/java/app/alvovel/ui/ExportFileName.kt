package app.alvovel.ui

import java.time.LocalDate

/** The suggested name of a backup export, dated with today's date. */
fun exportFileName(): String = "alvovel-backup-${LocalDate.now()}.alvovel"
