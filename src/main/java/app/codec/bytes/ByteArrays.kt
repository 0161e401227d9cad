/*
 * Low-level byte helpers for range comparison, bounds checking, hex formatting and byte-order
 * swaps. Visibility checks are suppressed so the file can import okio's internal hex digit table.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.codec.bytes

import okio.internal.HEX_DIGIT_CHARS as HEX_DIGITS

fun rangeEquals(
    a: ByteArray,
    aOffset: Int,
    b: ByteArray,
    bOffset: Int,
    byteCount: Int
): Boolean {
    // There is no bounds check here, so both ranges must fit their arrays or an index exception is
    // thrown.
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) {
            return false
        }
    }
    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // Or-ing offset and byteCount gives a negative value if either one is negative, and comparing
    // size - offset with byteCount avoids the overflow that offset + byteCount could hit.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

fun Byte.toHexString(): String {
    return String(
        charArrayOf(
            HEX_DIGITS[((this.toInt() shr 4) and 0xf)],
            HEX_DIGITS[(this.toInt() and 0xf)],
        )
    )
}

fun Int.toHexString(): String {
    if (this == 0) return "0"
    val result = CharArray(8)
    result[0] = HEX_DIGITS[((this shr 28) and 0xf)]
    result[1] = HEX_DIGITS[((this shr 24) and 0xf)]
    result[2] = HEX_DIGITS[((this shr 20) and 0xf)]
    result[3] = HEX_DIGITS[((this shr 16) and 0xf)]
    result[4] = HEX_DIGITS[((this shr 12) and 0xf)]
    result[5] = HEX_DIGITS[((this shr 8) and 0xf)]
    result[6] = HEX_DIGITS[((this shr 4) and 0xf)]
    result[7] = HEX_DIGITS[(this and 0xf)]
    // Starts at the first non-zero digit to drop leading zeros, e.g. 0x1A yields two digits. Zero
    // is returned early because indexOfFirst would give -1 for it.
    return result.concatToString(result.indexOfFirst { it != '0' })
}

/**
 * Reverses the order of the 4 bytes of this 32-bit number.
 */
fun Int.reverseBytesInt(): Int {
    // The low byte moves to the top with shl 24, and the top byte comes down with ushr so that no
    // sign bits are copied in.
    return ((this and 0xff shl 24)
            or (((this and 0xff000000.toInt()) ushr 24) or ((this and 0x00ff0000) ushr 8) or ((this and 0x0000ff00) shl 8)))
}

/**
 * Reverses the order of the 2 bytes of this 16-bit number.
 */
fun Short.reverseBytesShort(): Short {
    // Widening to Int and masking with 0xffff removes the sign extension before the shifts.
    val s = toInt() and 0xffff
    return (((s and 0x00ff) shl 8) or ((s and 0xff00) ushr 8)).toShort()
}
