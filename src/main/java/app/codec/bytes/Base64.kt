/*
 * Encodes a byte array as padded Base64 text, using the standard alphabet unless another 64-entry
 * table, such as the URL-safe one, is passed in. Whole 3-byte groups are packed into four 6-bit
 * table indexes in a loop. Then one or two leftover bytes are encoded and padded with '=' so the
 * output length is always a multiple of four.
 */
package app.codec.bytes

import okio.ByteString.Companion.encodeUtf8

private val STANDARD_ALPHABET: ByteArray =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeUtf8().toByteArray()

private val URL_SAFE_ALPHABET: ByteArray =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeUtf8().toByteArray()

fun ByteArray.encodeBase64(map: ByteArray = STANDARD_ALPHABET): String {
    // Four output characters for each started 3-byte group, e.g. 5 bytes give 4 * ((5 + 2) / 3) =
    // 8.
    val result = ByteArray(4 * ((size + 2) / 3))
    // 3-bytes to 4-chars base64 conversion.
    var resultIndex = 0
    var srcIndex = 0
    run {
        // End of the whole groups: for 5 bytes it is 5 - 5 % 3 = 3, so one group runs in the loop
        // and two bytes are left for the tail.
        val upperbound: Int = size - size % 3
        while (srcIndex < upperbound) {
            val b08: Byte = this[srcIndex++]
            val b18: Byte = this[srcIndex++]
            val b28: Byte = this[srcIndex++]

            // Masking with 0xff undoes sign extension, so the shift yields an index in 0..63.
            result[resultIndex++] = map[(0xff and b08.toInt()) shr 2]
            result[resultIndex++] = map[((b08.toInt() and 0x03) shl 4) or ((0xff and b18.toInt()) shr 4)]
            result[resultIndex++] = map[((b18.toInt() and 0x0f) shl 2) or ((0xff and b28.toInt()) shr 6)]
            result[resultIndex++] = map[b28.toInt() and 0x3f]
        }
    }
    // One byte left
    if (size - srcIndex == 1) {
        val b08: Byte = this[srcIndex]
        result[resultIndex++] = map[(0xff and b08.toInt()) shr 2]
        result[resultIndex++] = map[(b08.toInt() and 0x03) shl 4]
        result[resultIndex++] = '='.code.toByte()
        result[resultIndex++] = '='.code.toByte()
    } else if (size - srcIndex == 2) {
        val b08: Byte = this[srcIndex]
        val b18: Byte = this[srcIndex + 1]
        result[resultIndex++] = map[(0xff and b08.toInt()) shr 2]
        result[resultIndex++] = map[((b08.toInt() and 0x03) shl 4) or ((0xff and b18.toInt()) shr 4)]
        result[resultIndex++] = map[(b18.toInt() and 0x0f) shl 2]
        result[resultIndex++] = '='.code.toByte()
    }
    return result.toUtf8String()
}
