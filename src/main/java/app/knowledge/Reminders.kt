/*
 * Loads the bullet items of posts titled reminders and resolves each item's date form to a day
 * offset from today up to seven days ahead. The visible items are then grouped by that offset.
 * loadSortedReminders mutates the parsed Task objects in place, setting visibility, form and
 * dateIndex, and both buildReminderTable and sendReminderNotification render from its sorted map.
 * updateReminders sends the notification only when a reminders post is present, and
 * prependDateErrors writes validation failures as markup ahead of a post's content.
 */
package app.knowledge

import android.app.NotificationManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.core.app.NotificationCompat
import app.date.DateFormatter
import app.db.DbQueries
import app.model.Post
import app.main.core.features.feed.SiteRow
import app.stripes.StripeRepository
import app.util.DbUtils
import app.main.core.features.dates.DateValidator
import com.kd.quickinfo.R
import java.util.GregorianCalendar
import java.util.SortedMap
import java.util.TreeMap

/**
 * Logic for the Reminders feature: loading, parsing, validating, and
 * rendering reminders (notification + table), plus post processing.
 */
object Reminders {

    @JvmField val WHITESPACE_PATTERN = Regex("\\s+")
    /**
     * Only zeros at the start are removed, so '05.06' becomes '5.06'.
     */
    val LEADING_ZEROS_PATTERN = Regex("^0+")

    /** Builds the reminders table row, or null when there are no reminders. */
    fun buildReminderTable(context: Context, readableDatabase: SQLiteDatabase): SiteRow? {
        val reminders = loadSortedReminders(readableDatabase)
        val size = reminders.values.sumOf { it.size }
        if (reminders.isEmpty()) return null
        val tab = "${context.getString(R.string.reminders)} <span class=\"badge\">$size</span>"
        val stringBuilder = StringBuilder("<table class=\"table table-condensed table-hover\">")
        reminders.forEach { (_, v) ->
            val bgClass = when (v[0].dateIndex) {
                0 -> "danger"
                7 -> "primary"
                1 -> "info"
                else -> "success"
            }
            // Each day gets a two-column header row with its label, then one row per task.
            stringBuilder.append(
                v.joinToString(
                    separator = "",
                    prefix = StringBuilder("<tr class=\"bg-").append(bgClass)
                        .append("\"><td colspan=\"2\" align=\"center\">")
                        .append(dayLabel(v[0].dateIndex)).append("</td></tr>").toString(),
                    transform = { x ->
                        Reminders.rowHtml(x)
                    })
            )
        }
        return SiteRow(-1L, tab, stringBuilder.append("</table>").toString(), -1)
    }

    fun rowHtml(v: Task): String {
        val sb = StringBuilder("<tr><td>").append(v.what)
            .append("</td><td class=\"small text-capitalize text-nowrap text-right text-muted\">")
            .append(v.on).append("</td></tr>")
        return sb.toString()
    }

    fun sendReminderNotification(context: Context, db: SQLiteDatabase) {
        val reminders = loadSortedReminders(db)
        // The tasks are flattened in ascending day order, since the map is a TreeMap.
        val flatReminders = ArrayList<Task>(reminders.entries.sumOf { it.value.size })
        reminders.entries.forEach { entry ->
            flatReminders.addAll(entry.value)
        }
        // Days without reminders count as 0; with 3 today and 1 tomorrow the tail reads '3 Today /
        // 1 Tomorrow'.
        val tab = "${reminders[0]?.size ?: 0} ${dayLabel(0)} / " +
                "${reminders[1]?.size ?: 0} ${dayLabel(1)}"
        val txt = "${flatReminders.size} ${context.getString(R.string.reminders)} / $tab"
        val n = context.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
        val b = DbUtils.notificationBuilder(context, txt)
        val sb = StringBuilder()
        for (i in flatReminders.indices) {
            if (i > 0) {
                sb.append(" | ")
            }
            sb.append(flatReminders[i].what)
        }
        b.setContentText(sb.toString())
        val inbox = NotificationCompat.InboxStyle()
        inbox.setBigContentTitle(txt)
        for (i in flatReminders.indices) {
            val x = flatReminders[i]
            // With dateIndex 3, what 'Pay rent' and on '5.06', the line is '3d : Pay rent (5.06)';
            // today's lines get no prefix and tomorrow's no date.
            val s = StringBuilder()
                .append(if (x.dateIndex == 0) "" else String.format("%dd : ", x.dateIndex))
                .append(x.what)
                .append(if (x.dateIndex > 1) String.format(" (%s)", x.on) else "")
                .toString()
            inbox.addLine(s)
        }
        b.setStyle(inbox)
        val emptyNotification = flatReminders.size == 0
        // The list is sorted by day, so the first entry shows whether today has reminders and the
        // last whether day seven does; with neither, no small icon is set here.
        val hasCombined = !emptyNotification && flatReminders[0].dateIndex == 0 &&
            flatReminders[flatReminders.size - 1].dateIndex == 7
        when {
            hasCombined ->
                b.setSmallIcon(R.drawable.ic_stat_name_reminder_today_and_horizon)
            !emptyNotification && flatReminders[0].dateIndex == 0 ->
                b.setSmallIcon(R.drawable.ic_stat_name_reminder_today)
            !emptyNotification && flatReminders[flatReminders.size - 1].dateIndex == 7 ->
                b.setSmallIcon(R.drawable.ic_stat_name_reminder_horizon)
        }
        b.setContentIntent(DbUtils.contentIntent(context))
        val id = 1
        // Cancelling first lets an empty list clear an earlier notification; a new one is posted
        // only when reminders exist.
        n.cancel(id)
        if (flatReminders.size != 0) n.notify(id, b.build())
    }

    fun loadSortedReminders(database: SQLiteDatabase):
            SortedMap<Int, List<Task>> {
        val lines = ArrayList<Task>()
        val posts = DbQueries.queryPosts(DbUtils.whereEquals("title", "reminders"), null, database)
        if (posts != null) {
            for (post in posts) {
                StripeRepository
                    .splitListItems(post.content)
                    .filter(ItemTitleMatcher.INSTANCE)
                    .mapTo(lines) { ReminderLineParser(it) }
            }
        }
        // When the form contains '=' or '-', its first character becomes the visibility and is
        // removed from the form, and so are the leading zeros the marker kept from the parser.
        lines.forEach { x ->
            if (isReminderMarker(x.on)) {
                // '=05.06' gives visibility '=' and form '5.06', because the parser left the zeros
                // behind the marker.
                x.visibility = x.on[0]
                x.on = LEADING_ZEROS_PATTERN.replaceFirst(x.on.substring(1), "")
            }
        }
        val di = ArrayList<String>()
        val x = GregorianCalendar()
        // Collects every formatted form of today and each of the next seven days in turn, so di
        // holds eight consecutive groups.
        for (i in 0..7) {
            if (i > 0) x.add(GregorianCalendar.DAY_OF_MONTH, 1)
            val t = DateFormatter.formatAll(x.time)
            di.addAll(t)
        }
        // indexOf gives -1 for an unknown form and the earliest day for a form shared by several
        // days; the division below holds only while formatAll yields DATE_PATTERNS.size forms per
        // day, so with 3 patterns position 7 means day 2.
        lines.forEach { x ->
            x.dateIndex = di.indexOf(x.on)
        }
        // Each day contributes one entry per date pattern; turn the index into a day offset
        lines.filter { x -> x.dateIndex >= 0 }
            .forEach { x -> x.dateIndex /= DateValidator.DATE_PATTERNS.size }
        // ' ' shows on any day of the range, '=' only today, '-' today and tomorrow
        val filtered = lines.filter { x ->
            (x.visibility == ' ' && x.dateIndex >= 0)
                    || (x.visibility == '=' && x.dateIndex == 0)
                    || (x.visibility == '-' && (x.dateIndex == 1 || x.dateIndex == 0))
        }
        // Sorts by the form string, not the day; the stable sort keeps post order for equal forms,
        // and the TreeMap below restores day order.
        val sorted = filtered.sortedWith { o1, o2 -> compareValues(o1.on, o2.on) }
        val reminders = LinkedHashMap<Int, MutableList<Task>>()
        sorted.forEach { x ->
            reminders.getOrPut(x.dateIndex) { ArrayList() }.add(x)
        }
        // Keys ascend from 0, since only offsets 0 to 7 pass the filter.
        return TreeMap(reminders)
    }

    /**
     * Returns true when either sign occurs anywhere in the form, not only first.
     */
    fun isReminderMarker(s: String): Boolean =
        s.contains('=') || s.contains('-')

    /**
     * Without a reminders post, the existing notification is left untouched.
     */
    fun updateReminders(posts: List<Post>, context: Context, db: SQLiteDatabase) {
        if (hasReminderPosts(posts)) {
            sendReminderNotification(context, db)
        }
    }

    fun prependDateErrors(post: Post) {
        val dateErrorMsg = StringBuilder()
        val validator = DateValidator()
        val items: Sequence<String>
        val bullets = StripeRepository.splitListItems(post.content)
        // With no bullets, the single notice counts as one error.
        items = if (bullets.count() == 0)
            sequenceOf("Reminders must be as bullet list. Not found.")
        else
            bullets.filter(UnlistedFactFilter(validator))
        val numErrors = items.count()
        // Two failing items a and b give '<p>!!red-box !!warning-sign!! 2 Date errors:
        // <br>a<br>b</p>', in the '!!' markup that convertMarkup handles.
        dateErrorMsg.append(if (numErrors == 0) "" else
            "<p>!!red-box !!warning-sign!! $numErrors Date error${if (numErrors == 1) "" else "s"}: ".plus(
                items.joinToString(
                    separator = "<br>",
                    prefix = "<br>",
                    transform = StringIdentityAlt.INSTANCE
                )).plus("</p>"))
        // The content is unchanged apart from this prefix, which is empty when there are no
        // errors.
        post.content = dateErrorMsg.append(post.content).toString()
    }

    fun hasReminderPosts(posts: List<Post>): Boolean =
        posts.filter { row -> "reminders".equals(row.title, ignoreCase = true) }
            .isNotEmpty()

    /**
     * The labels are fixed English strings, so 5 gives 'In 5 days'.
     */
    fun dayLabel(dateIndex: Int): String = when (dateIndex) {
        0 -> "Today"
        1 -> "Tomorrow"
        else -> "In $dateIndex days"
    }
}
