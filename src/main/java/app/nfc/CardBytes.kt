package app.nfc

import org.joda.time.DateTime

/**
 * Text forms of card data: a tag's UID as hex (the tag id) and a card's date.
 */
object CardBytes {
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }

    fun formatDate(date: DateTime): String = date.toString("dd.MM.yy HH:mm:ss")
}
