@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package bytes

import okio.SegmentedByteString

/**
 * Binary search for [value] in this array between [lower] (inclusive) and [limit] (exclusive).
 * Returns the index of [value], or `-(insertion point) - 1` if it is absent.
 */
fun IntArray.binarySearch(
  value: Int,
  lower: Int,
  limit: Int,
): Int {
  var start = lower
  var end = limit - 1

  while (start <= end) {
    // ushr keeps the midpoint correct even if start + end overflows Int.
    val mid = (start + end) ushr 1
    val midValue = this[mid]

    when {
      midValue < value -> start = mid + 1
      midValue > value -> end = mid - 1
      else -> return mid
    }
  }
  // Encodes the insertion point. Searching 5 in [1, 3, 7] ends with start 2 and returns -3.
  return -start - 1
}

fun SegmentedByteString.segment(offset: Int): Int {
  // Searching offset + 1 puts an offset equal to a segment's end value into the next segment. With
  // directory [3, 8], offset 2 gives 0 and offset 3 gives 1.
  val index = directory.binarySearch(offset + 1, 0, segments.size)

  // inv() turns -(insertion point) - 1 back into the insertion point.
  return if (index >= 0) index else index.inv()
}
