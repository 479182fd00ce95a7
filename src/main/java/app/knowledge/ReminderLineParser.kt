package app.knowledge

import java.util.Locale

/**
 * Parses a single reminder line into a [Task]: the date form before the first
 * whitespace (leading zeros removed, lowercased) and the text after it.
 */
object ReminderLineParser : (String) -> Task {
    /**
     * A line with no whitespace gives a single part, and parts[1] throws. dateIndex -2 is replaced
     * later in loadSortedReminders.
     */
    override fun invoke(s: String): Task {
        // Limit 2 keeps the spaces inside the reminder text.
        val parts = Reminders.WHITESPACE_PATTERN.split(s, limit = 2)
        return Task(
            Reminders.LEADING_ZEROS_PATTERN.replaceFirst(parts[0], "").lowercase(Locale.getDefault()),
            ' ',
            parts[1],
            -2
        )
    }
}
