@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package bytes

import okio.Buffer
import okio.Options
import okio.Segment
import okio.asUtf8ToByteArray

internal val HEX_DIGIT_BYTES = "0123456789abcdef".asUtf8ToByteArray()

internal fun Buffer.readUtf8Line(newline: Long): String {
  // newline is the index of '\n', and newline > 0 keeps newline - 1 inside the buffer. For
  // "ab\r\n", newline is 3 and index 2 holds '\r', so the line ends at 2 and two bytes follow it.
  return if (newline > 0 && this[newline - 1] == '\r'.code.toByte()) {
    // Read everything until '\r\n', then skip the '\r\n'.
    val result = readUtf8(newline - 1L)
    skip(2L)
    result
  } else {
    // Read everything until '\n', then skip the '\n'.
    val result = readUtf8(newline)
    skip(1L) // Skip '\n'.
    result
  }
}

/**
 * Walks the trie of [options] over the bytes of this buffer. Returns the index of the matched option,
 * the last prefix index seen when a byte mismatches (-1 if none), -1 for an empty buffer, or -2 when
 * [selectTruncated] is true and the buffer ends before a result can be made.
 */
fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
  // An empty buffer has no head and falls through to the elvis result.
  return head?.run {
    var s: Segment? = this
    var data = this.data
    var pos = this.pos
    var limit = this.limit

    val trie = options.trie
    var trieIndex = 0

    var prefixIndex = -1

    navigateTrie@ while (true) {
      // Each node starts with scanOrSelect, then a prefix index. -1 there means no option ends at
      // this node, so the last real prefix is kept.
      val scanOrSelect = trie[trieIndex++]

      val possiblePrefixIndex = trie[trieIndex++]
      if (possiblePrefixIndex != -1) {
        prefixIndex = possiblePrefixIndex
      }

      // No segments left to read from.
      if (s == null) break@navigateTrie

      val nextStep: Int
      if (scanOrSelect < 0) {
        // Scan: each of the following bytes must match the trie.
        val scanCount = scanOrSelect * -1
        val possibleNextStep = trieIndex + scanCount

        while (true) {
          val scanByte = data[pos++].toInt() and 0xff
          if (scanByte != trie[trieIndex++]) return prefixIndex
          val scanComplete = (trieIndex == possibleNextStep)

          // If the current data segment doesn't have more bytes, move on to the next one.
          if (pos == limit) {
            // Segments form a ring, so next is never null, and coming back to head means all data
            // was read.
            s = s!!.next!!
            pos = s.pos
            data = s.data
            limit = s.limit

            // Back at the head: the buffer is exhausted.
            if (s === head) {
              // Data ending inside a scan leaves no answer, so the loop exits to the truncated or
              // prefix result.
              if (!scanComplete) break@navigateTrie
              s = null
            }
          }

          if (scanComplete) {
            nextStep = trie[trieIndex]
            break
          }
        }
      } else {
        // Select: one byte picks one of the choices.
        val selectChoiceCount = scanOrSelect
        // n choice bytes are followed by their n next steps, so a match at trieIndex has its step
        // at trieIndex + n.
        val possibleNextStep = trieIndex + selectChoiceCount

        val headByte = data[pos++].toInt() and 0xff
        while (true) {
          // Every choice was tried and none matched this byte.
          if (trieIndex == possibleNextStep) return prefixIndex

          if (headByte == trie[trieIndex]) {
            nextStep = trie[trieIndex + selectChoiceCount]

            // If the current data segment doesn't have more bytes, move on to the next one.
            if (pos == limit) {
              s = s!!.next!!
              pos = s.pos
              data = s.data
              limit = s.limit

              // Back at the head: the buffer is exhausted.
              if (s === head) {
                s = null
              }
            }
            break
          }

          trieIndex++
        }
      }

      // A non-negative step is the selected option; a negative one points to the next trie node.
      if (nextStep >= 0) return nextStep
      // A step of -k continues at trie index k.
      trieIndex = -nextStep
    }

    // Reaching here means the data ran out before an option was chosen.
    if (selectTruncated) -2 else prefixIndex
  } ?: if (selectTruncated) -2 else -1
}
