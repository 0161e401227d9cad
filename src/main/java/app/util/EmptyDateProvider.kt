package app.util

import java.util.Calendar
import java.util.Date

// Builds the sentinel date used for unset values
internal object EmptyDateProvider : () -> Date {
  override fun invoke(): Date {
    val calendar: Calendar = Calendar.getInstance()
    // Month 0 is January; seconds and milliseconds keep the current time's values.
    calendar.set(0, 0, 1, 2, 0)
    return calendar.getTime()
  }
}
