package app.nfc

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareClassic.BLOCK_SIZE
import cards.BaseCard
import cards.DatedCard
import cards.DescribedCard
import cards.NamedCard
import cards.OrgCard
import cards.StampedCard
import cards.TransportCard
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * Reads and writes the app's cards on the MIFARE Classic 1K tag an NFC intent carries.
 *
 * Layout: sector 0 (UID block, MAD) is left alone. The 45 data blocks of sectors 1-15 (each
 * sector's blocks 0-2, in order; 720 bytes) hold one stream: 'M' 'X', the card kind (2 driver
 * OrgCard, 10 object StampedCard, 12 employee NamedCard, 13 transport or agrotool TransportCard,
 * 14 warehouse DescribedCard, 15 control point DatedCard), the body length (2 bytes), then the
 * body: the card's fields in constructor order (Int as 4 bytes, String as writeUTF, a list as a
 * count byte and its strings), zeros after. A write rewrites all 45 blocks. Every sector is opened
 * with key A = KEY_DEFAULT; trailers (keys, access bits) are never written. baseCard.cardId is
 * not stored: a card read back gets the tag id, the hex of the card's UID.
 */
class MifareTagHelper {
    private var tag: Tag? = null

    @Suppress("DEPRECATION")
    fun fromIntent(intent: Intent?): MifareTagHelper = apply { tag = intent?.getParcelableExtra(NfcAdapter.EXTRA_TAG) }

    /** The intent carried a MIFARE Classic tag; read as `isTagPresent` or `isTagPresent()`. */
    @get:JvmName("tagPresent")
    val isTagPresent: Boolean get() = tag?.let { MifareClassic.get(it) } != null

    fun isTagPresent() = isTagPresent

    /** (kind, tag id); null for a blank or foreign card or a failed read. */
    fun readCardType(): Pair<Int, String>? = session { mc ->
        read(mc, 1).takeIf(::isOurs)?.let { it[2].toInt() to CardBytes.toHex(mc.tag.id) }
    }

    /** (card, kind); null for a blank or foreign card or a failed read. */
    fun readCard(): Pair<Any, Int>? = session { mc ->
        val head = read(mc, 1).takeIf(::isOurs) ?: return@session null
        val size = HEAD + ((head[3].toInt() and 0xff) shl 8 or (head[4].toInt() and 0xff))
        val body = DataInputStream(read(mc, (size + BLOCK_SIZE - 1) / BLOCK_SIZE).inputStream(HEAD, size - HEAD))
        decode(head[2].toInt(), body, CardBytes.toHex(mc.tag.id))?.let { it to head[2].toInt() }
    }

    fun writeEmployeeCard(card: NamedCard) = writeCard(card)
    fun writeObjectCard(card: StampedCard) = writeCard(card)
    fun writeKnsCard(card: DatedCard) = writeCard(card)
    fun writeTransportCard(card: TransportCard) = writeCard(card)
    fun writeWarehouseCard(card: DescribedCard) = writeCard(card)

    /** Rewrites the whole card with the transport card, as every write does. */
    fun resetTransportCard(card: TransportCard) = writeCard(card)

    /** Zeroes the data blocks, leaving a blank card. */
    fun clearCard() = store(ByteArray(DATA_BLOCKS * BLOCK_SIZE))

    /** Writes a card of any kind above; (tag id, true) on success, else (null, false). */
    fun writeCard(card: Any): Pair<String?, Boolean> {
        val bytes = ByteArrayOutputStream()
        val kind = encode(card, DataOutputStream(bytes)) ?: return null to false
        val body = bytes.toByteArray()
        if (HEAD + body.size > DATA_BLOCKS * BLOCK_SIZE) return null to false
        val image = ByteArray(DATA_BLOCKS * BLOCK_SIZE)
        byteArrayOf('M'.code.toByte(), 'X'.code.toByte(), kind.toByte(), (body.size shr 8).toByte(), body.size.toByte())
            .copyInto(image)
        body.copyInto(image, HEAD)
        return store(image)
    }

    private fun store(image: ByteArray): Pair<String?, Boolean> = session { mc ->
        for (i in 0 until DATA_BLOCKS) mc.writeBlock(open(mc, i), image.copyOfRange(i * BLOCK_SIZE, i * BLOCK_SIZE + BLOCK_SIZE))
        CardBytes.toHex(mc.tag.id) to true
    } ?: (null to false)

    private fun <T> session(job: (MifareClassic) -> T?): T? {
        val mc = tag?.let { MifareClassic.get(it) } ?: return null
        return try {
            mc.connect()
            job(mc)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            runCatching { mc.close() }
        }
    }

    private fun read(mc: MifareClassic, count: Int): ByteArray =
        (0 until count).fold(ByteArray(0)) { all, i -> all + mc.readBlock(open(mc, i)) }

    /** Block number of data block i; its sector is authenticated at the sector's first block. */
    private fun open(mc: MifareClassic, i: Int): Int {
        val sector = 1 + i / 3
        if (i % 3 == 0 && !mc.authenticateSectorWithKeyA(sector, MifareClassic.KEY_DEFAULT))
            throw IOException("sector $sector refused key A")
        return mc.sectorToBlock(sector) + i % 3
    }

    private fun isOurs(head: ByteArray) = head[0] == 'M'.code.toByte() && head[1] == 'X'.code.toByte()

    private fun encode(card: Any, o: DataOutputStream): Int? {
        fun base(b: BaseCard) = o.run { writeInt(b.typeId); writeInt(b.flags) }
        fun str(vararg s: String) = s.forEach(o::writeUTF)
        fun int(vararg n: Int) = n.forEach(o::writeInt)
        fun list(vararg l: List<String>) = l.forEach { o.writeByte(it.size); it.forEach(o::writeUTF) }
        return when (card) {
            is OrgCard -> 2.also { base(card.baseCard); str(card.organiztion, card.name) }
            is StampedCard -> 10.also {
                base(card.baseCard); str(card.date); int(card.stampCount, card.stampLimit); str(card.lastUpdate)
                list(card.stamps)
            }
            is NamedCard -> 12.also { base(card.baseCard); str(card.name) }
            is TransportCard -> 13.also {
                card.run {
                    base(baseCard); str(name, type, date); int(trips, transportType); list(stamps); str(dateReg)
                    int(balance, bonusBalance, cashBalance, validityDays, cardLimit); list(ttns, stampsFuel)
                }
            }
            is DescribedCard -> 14.also { base(card.baseCard); str(card.descr) }
            is DatedCard -> 15.also { base(card.baseCard); str(card.descr, card.date) }
            else -> null
        }
    }

    private fun decode(kind: Int, i: DataInputStream, tagId: String): Any? {
        fun base() = BaseCard(tagId, i.readInt(), i.readInt())
        fun str() = i.readUTF()
        fun int() = i.readInt()
        fun list() = ArrayList(List(i.readUnsignedByte()) { i.readUTF() })
        return when (kind) {
            2 -> OrgCard(base(), str(), str())
            10 -> StampedCard(base(), str(), int(), int(), str(), list())
            12 -> NamedCard(base(), str())
            13 -> TransportCard(base(), str(), str(), str(), int(), int(), list(), str(), int(), int(), int(), int(), int(),
                list(), list())
            14 -> DescribedCard(base(), str())
            15 -> DatedCard(base(), str(), str())
            else -> null
        }
    }

    private companion object {
        const val DATA_BLOCKS = 45
        const val HEAD = 5
    }
}
