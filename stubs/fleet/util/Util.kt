// Stand-in for the editor's utilities (fleet.util): times shown to the user.
package fleet.util

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@JvmInline
value class UtcTime(val epochSeconds: Long)

fun utcSeconds(seconds: Long) = UtcTime(seconds)

private val dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
private val dateTimeSeconds = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** The time in this machine's zone, with seconds when [withSeconds]. */
fun formatTimestamp(time: UtcTime, withSeconds: Boolean): String =
  (if (withSeconds) dateTimeSeconds else dateTime).format(Instant.ofEpochSecond(time.epochSeconds).atZone(ZoneId.systemDefault()))
