/*
 * Turns a fixed-layout civil datetime string into epoch seconds plus the zone offset in minutes
 * that it carried. parse checks digits and separators at fixed positions 0 to 18 and reads the
 * offset from the string's tail with offsetMinutes. It counts whole days since 1970-01-01 with
 * daysFromCivil, then adds the time of day and subtracts the offset.
 */
package app.alvovel.ingest

/**
 * Provider-local civil datetime -> epoch seconds + the zone offset it carries.
 *
 * Uses the exact epoch recurrence (days-from-civil + time - offset) rather than Instant.parse, so
 * both the floating wall-time form (`2024-01-01T06:30:00`, no zone, offset 0) and the offset form
 * (`2024-01-01T06:30:00-05:00`) land on the same linear `day*86400 + seconds-since-midnight` timeline.
 */
internal class HealthDate(val epoch: Double, val offsetMin: Int) {
    companion object {
        fun parse(raw: String): HealthDate? {
            val s = raw.trim()
            // Nineteen characters cover yyyy-MM-ddTHH:mm:ss, so every fixed index read below is in
            // range; anything after index 18, such as fractional seconds, is looked at only by
            // offsetMinutes.
            if (s.length < 19) return null
            val y = s.intAt(0, 4) ?: return null; if (s[4] != '-') return null
            val mo = s.intAt(5, 2) ?: return null; if (s[7] != '-') return null
            val d = s.intAt(8, 2) ?: return null
            if (s[10] != 'T' && s[10] != ' ' && s[10] != 't') return null
            val h = s.intAt(11, 2) ?: return null; if (s[13] != ':') return null
            val mi = s.intAt(14, 2) ?: return null; if (s[16] != ':') return null
            val se = s.intAt(17, 2) ?: return null
            val off = offsetMinutes(s)
            val days = daysFromCivil(y, mo, d)
            // Example: 2024-01-01T06:30:00-05:00 gives days 19723 and offset -300, so 19723*86400
            // + 23400 + 0 + 0 + 18000 = 1704108600, which is 11:30 UTC.
            return HealthDate(days.toDouble() * 86400.0 + h * 3600.0 + mi * 60.0 + se - off * 60.0, off)
        }

        private fun String.intAt(start: Int, len: Int): Int? {
            if (start + len > length) return null
            var n = 0
            for (i in start until start + len) { val c = this[i]; if (c !in '0'..'9') return null; n = n * 10 + (c - '0') }
            return n
        }

        // days_from_civil: days since 1970-01-01 for a (y, m, d).
        private fun daysFromCivil(y0: Int, m: Int, d: Int): Long {
            val y = if (m <= 2) y0 - 1 else y0
            // This is floor division by 400 for negative years. For 1970-01-01 the month shift
            // gives y 1969, era 4, yoe 369, doy 306 and doe 135080, and 4*146097 + 135080 - 719468
            // = 0.
            val era = (if (y >= 0) y else y - 399) / 400
            val yoe = (y - era * 400).toLong()
            val doy = ((153 * (if (m > 2) m - 3 else m + 9) + 2) / 5 + d - 1).toLong()
            val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
            return era * 146097L + doe - 719468L
        }

        fun offsetMinutes(raw: String): Int {
            val s = raw.trim()
            if (s.endsWith("Z") || s.endsWith("z")) return 0
            // Only the last six characters are scanned for a sign, so +05:00, -0500 and +05 are
            // all found; a string that ends in plain seconds has no sign there and gets offset 0.
            val tail = s.takeLast(6)
            val signIdx = tail.indexOfFirst { it == '+' || it == '-' }
            if (signIdx < 0) return 0
            val part = tail.substring(signIdx)
            val sign = if (part.startsWith("-")) -1 else 1
            val digits = part.drop(1).filter { it.isDigit() }
            if (digits.length < 2) return 0
            // The colon is dropped by the digit filter, so -05:30 gives digits 0530 and -(5*60+30)
            // = -330; with only two or three digits, just the hours are read.
            val hh = if (digits.length >= 4) digits.substring(0, 2).toIntOrNull() ?: 0 else digits.substring(0, 2).toIntOrNull() ?: 0
            val mm = if (digits.length >= 4) digits.substring(2, 4).toIntOrNull() ?: 0 else 0
            return sign * (hh * 60 + mm)
        }
    }
}
