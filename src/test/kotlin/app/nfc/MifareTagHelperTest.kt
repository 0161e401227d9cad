/*
 * Tests MifareTagHelper on cards made by ShadowMifareClassic. Each card kind is written, its kind
 * number is read back, and the card read is compared with the one written, byte for byte, through
 * a Parcel. The other tests check that a blank card has no kind and a cleared card is blank again.
 * They also check that a missing intent, a tag not made by the shadow, or a card with one altered
 * block is neither read nor written.
 */
package app.nfc

import android.app.Application
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import cards.BaseCard
import cards.DatedCard
import cards.DescribedCard
import cards.NamedCard
import cards.OrgCard
import cards.StampedCard
import cards.TransportCard
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowMifareClassic::class])
class MifareTagHelperTest {
    private val uid = byteArrayOf(0x04, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F)
    /**
     * The uid's seven bytes in upper-case hex; successful writes and reads report this as the card
     * id.
     */
    private val id = "041A2B3C4D5E6F"

    private fun tap(intent: Intent?) = MifareTagHelper().fromIntent(intent)

    /**
     * Compares cards through their parcelled bytes, so every field a card writes to a Parcel must
     * match, without relying on equals.
     */
    private fun bytes(card: Parcelable): ByteArray =
        Parcel.obtain().run { writeParcelable(card, 0); marshall().also { recycle() } }

    @Test
    fun eachKindIsWrittenAndReadBackFieldForField() {
        // One helper and one card are reused for every kind, so each write replaces the previous
        // kind's data.
        val helper = tap(ShadowMifareClassic.intent(ShadowMifareClassic.card(uid)))
        // Each write must return the card id with true, readCardType must then give the expected
        // kind number, and readCard must return the same card.
        fun check(kind: Int, card: Parcelable, write: MifareTagHelper.() -> Pair<String?, Boolean>) {
            assertEquals(id to true, helper.write())
            assertEquals(kind to id, helper.readCardType())
            val (read, readKind) = helper.readCard()!!
            assertEquals(kind, readKind)
            assertArrayEquals(bytes(card), bytes(read as Parcelable))
        }
        val org = OrgCard(BaseCard(id, 7, 2), "Агрофірма", "Іван Петренко")
        check(2, org) { writeCard(org) }
        val stamped = StampedCard(BaseCard(id, 31, -1), "01.02.24 10:00:00", 1, 5, "02.02.24", arrayListOf("A1", "Б2"))
        check(10, stamped) { writeObjectCard(stamped) }
        val named = NamedCard(BaseCard(id, 12345), "Олена")
        check(12, named) { writeEmployeeCard(named) }
        val transport = TransportCard(BaseCard(id, 88, 13), "МТЗ-82", "1", "03.03.24", 2, 4, arrayListOf("S1", "S2"),
            "04.03.2410:11:12", 100, 1, 50, 30, 900, arrayListOf("TTN-1"), arrayListOf("F1", "F2", "F3"))
        check(13, transport) { writeTransportCard(transport) }
        // After trips is changed on the object, resetTransportCard must write the card as passed,
        // trips included.
        transport.trips = 1
        check(13, transport) { resetTransportCard(transport) }
        val warehouse = DescribedCard(BaseCard(id, 3), "Склад №1")
        check(14, warehouse) { writeWarehouseCard(warehouse) }
        val point = DatedCard(BaseCard(id, 15), "КПП північ", "05.03.24 08:00:00")
        check(15, point) { writeKnsCard(point) }
    }

    @Test
    fun blankCardReadsAsNoCardAndClearedCardIsBlank() {
        val helper = tap(ShadowMifareClassic.intent(ShadowMifareClassic.card(uid)))
        // A blank card counts as present, yet it has no kind and no card to read.
        assertTrue(helper.isTagPresent)
        assertNull(helper.readCardType())
        assertNull(helper.readCard())
        assertEquals(id to true, helper.writeEmployeeCard(NamedCard(BaseCard(id, 1), "Олена")))
        assertEquals(id to true, helper.clearCard())
        assertNull(helper.readCardType())
    }

    @Test
    fun noCardOrAnotherKindOfCardIsNeitherReadNorWritten() {
        val nfcAOnly = Tag.createMockTag(uid, intArrayOf(1), arrayOf(Bundle()), 0)
        // Same uid, with one byte of block 7 changed.
        val locked = ShadowMifareClassic.card(uid).also { it.blocks[7][0] = 0x11 }
        // Three cases: no intent, an intent without a tag, and an intent with a mock tag that the
        // shadow did not make.
        for (helper in listOf(tap(null), tap(Intent(NfcAdapter.ACTION_TECH_DISCOVERED)),
                tap(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfcAOnly)))) {
            assertFalse(helper.isTagPresent())
            assertNull(helper.readCard())
            // A failed write returns no id and false.
            assertEquals(null to false, helper.writeEmployeeCard(NamedCard()))
        }
        val foreign = tap(ShadowMifareClassic.intent(locked))
        assertNull(foreign.readCardType())
        assertEquals(null to false, foreign.writeEmployeeCard(NamedCard()))
    }
}
