@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package bytes

import okio.Buffer
import okio.ByteString

fun utf8Length(bytes: ByteArray, limit: Int): Int = utf8LengthLimited(bytes, limit)

private val HEX_DIGITS = charArrayOf(
  '0',
  '1',
  '2',
  '3',
  '4',
  '5',
  '6',
  '7',
  '8',
  '9',
  'a',
  'b',
  'c',
  'd',
  'e',
  'f',
)

/**
 * Throws IllegalArgumentException for a non-hex character.
 */
internal fun hexDigitValue(hexDigit: Char): Int = hexValue(hexDigit)

internal fun hexDigitChars(): CharArray = HEX_DIGITS

/** Writes `byteCount` bytes of this byte string, starting at `beginIndex`, to [buffer]. */
fun ByteString.commonWrite(
  buffer: Buffer,
  beginIndex: Int,
  byteCount: Int,
) {
  buffer.write(this.internalArray(), beginIndex, byteCount)
}

/**
 * Returns the number of UTF-16 chars in the first [limit] code points of [string], or -1 if malformed
 * UTF-8, U+FFFD or a control character other than '\n' and '\r' comes first.
 */
private fun utf8LengthLimited(string: ByteArray, limit: Int): Int {
  val size = string.size
  var h = 0
  var i = 0
  var codePointCount = 0
  while (i < size) {
    // Negative if the high bit is set.
    val c = string[i].toInt()

    if (c >= 0) {
      // The count before this code point is compared. With limit 2, "abc" returns 2 at the third
      // character.
      if (codePointCount++ == limit) {
        return h
      }

      // '\n' (10) and '\r' (13) are the only control characters allowed.
      if (c != 10 && c != 13 && (c in 0..31 || c in 127..159)) {
        // Unicode uses the range 0x00-0x1F for C0 control characters, and the range 0x7F-0x9F for DEL and C1 control characters.
        return -1
      }
      if (c == 0xfffd) {
        // REPLACEMENT_CHARACTER
        return -1
      }
      h += if (c < 0x10000) {
        1
      } else {
        2
      }
      // The inner loop consumes a run of ASCII bytes without going back through the lead-byte
      // branches.
      i++

      while (i < size && string[i] >= 0) {
        val c = string[i].toInt()
        if (codePointCount++ == limit) {
          return h
        }

        if (c != 10 && c != 13 && (c in 0..31 || c in 127..159)) {
          // Unicode uses the range 0x00-0x1F for C0 control characters, and the range 0x7F-0x9F for DEL and C1 control characters.
          return -1
        }
        if (c == 0xfffd) {
          // REPLACEMENT_CHARACTER
          return -1
        }
        h += if (c < 0x10000) {
          1
        } else {
          2
        }
        i++
      }
    } else if (c shr 5 == -0x2) {
      // 0xc0 == 0b11000000
      // If string is truncated.
      if (size <= i + 1) {
        // A bad or cut-off sequence right at the limit ends with h instead of -1, since that code
        // point would not be counted anyway.
        if (codePointCount == limit) {
          break
        }
        return -1
      }

      // Get next byte; it must be a continuation byte.
      val byte2 = string[i + 1]
      if ((byte2.toInt() and 0xc0) != 0x80) {
        if (codePointCount == limit) {
          break
        }
        return -1
      }

      // For C3 A9, c is -61 after sign extension, and the xor constant cancels both the extension
      // and the 110/10 markers: the result is 0xE9.
      val codePoint = (byte2.toInt() xor 0x0f80) xor (c shl 6)

      // An overlong encoding is invalid.
      if (codePoint < 0x80) {
        if (codePointCount == limit) {
          break
        }
        return -1
      }

      // Count the decoded code point.
      if (codePointCount++ == limit) {
        break
      }

      if ((codePoint != 10 && codePoint != 13 &&
          (codePoint in 0..31 || codePoint in 127..159)) ||
        (
          codePoint == 0xfffd
          )
      ) {
        // Unicode uses the range 0x00-0x1F for C0 control characters, and the range 0x7F-0x9F for DEL and C1 control characters.
        // REPLACEMENT_CHARACTER
        return -1
      }

      h += if (codePoint < 0x10000) {
        1
      } else {
        2
      }
      i += 2
    } else if (c shr 4 == -0x2) {
      // 0xe0 == 0b11100000
      // If string is truncated.
      if (size <= i + 2) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }

      // Get next two bytes; both must be continuation bytes.
      val byte2 = string[i + 1]
      if ((byte2.toInt() and 0xc0) != 0x80) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }
      // These three bytes decode below. E2 82 AC gives 0x20AC, counted as one UTF-16 char.
      val byte3 = string[i + 2]
      if ((byte3.toInt() and 0xc0) != 0x80) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }

      // Decode the three bytes to a code point.
      val codePoint = byte3.toInt() xor 0xfffe1f80.toInt() xor (byte2.toInt() shl 6) xor (c shl 12)

      // An overlong value or a surrogate half is invalid.
      if (codePoint < 0x800 || codePoint in 0xd800..0xdfff) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }

      // Count the decoded code point.
      if (codePointCount++ == limit) {
        break
      }

      if ((codePoint != 10 && codePoint != 13 &&
          (codePoint in 0..31 || codePoint in 127..159)) ||
        (
          codePoint == 0xfffd
          )
      ) {
        // Unicode uses the range 0x00-0x1F for C0 control characters, and the range 0x7F-0x9F for DEL and C1 control characters.
        // REPLACEMENT_CHARACTER
        return -1
      }
      h += if (codePoint < 0x10000) {
        1
      } else {
        2
      }
      i += 3
    } else if (c shr 3 == -0x2) {
      // 0xf0 == 0b11110000
      // If string is truncated.
      if (size <= i + 3) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }

      // Get next three bytes; all must be continuation bytes.
      val byte2 = string[i + 1]
      if ((byte2.toInt() and 0xc0) != 0x80) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }
      val byte3 = string[i + 2]
      if ((byte3.toInt() and 0xc0) != 0x80) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }
      val byte4 = string[i + 3]
      if ((byte4.toInt() and 0xc0) != 0x80) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }

      // Decode the four bytes to a code point.
      val codePoint = byte4.toInt() xor 0x381f80 xor
        (byte3.toInt() shl 6) xor
        (byte2.toInt() shl 12) xor
        (c shl 18)

      // F0 9F 98 80 decodes to 0x1F600, within range, and later counts as two UTF-16 chars.
      if (codePoint > 0x10ffff) {
        // A value above the max Unicode code point is invalid.
        if (codePointCount == limit) {
          break
        }

        return -1
      }

      // A surrogate half is invalid.
      if (codePoint in 0xd800..0xdfff) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }

      // An overlong value is invalid.
      if (codePoint < 0x10000) {
        if (codePointCount == limit) {
          break
        }

        return -1
      }
      if (codePointCount++ == limit) {
        break
      }

      if ((codePoint != 10 && codePoint != 13 &&
          (codePoint in 0..31 || codePoint in 127..159)) ||
        (
          codePoint == 0xfffd
          )
      ) {
        // Unicode uses the range 0x00-0x1F for C0 control characters, and the range 0x7F-0x9F for DEL and C1 control characters.
        // REPLACEMENT_CHARACTER
        return -1
      }
      // Only four-byte sequences can reach 0x10000, so this is where 2 is added for a surrogate
      // pair.
      h += if (codePoint < 0x10000) {
        1
      } else {
        2
      }
      i += 4
    } else {
      // A continuation byte or a lead byte of 0xF8 and above cannot start a sequence.
      if (codePointCount == limit) {
        break
      }

      return -1
    }
  }
  // The whole array was consumed before the limit.
  return h
}

/**
 * Accepts both letter cases and throws IllegalArgumentException for any other character.
 */
private fun hexValue(char: Char): Int = when (char.code) {
  // '0'..'9'
  in 0x30..0x39 -> char.code - 0x30
  // 'a'..'f'
  in 0x61..0x66 -> char.code - 0x61 + 10
  // 'A'..'F'
  in 0x41..0x46 -> char.code - 0x41 + 10
  else -> throw IllegalArgumentException("Unexpected hex digit: $char")
}
