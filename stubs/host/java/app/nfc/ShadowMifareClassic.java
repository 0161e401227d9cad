package app.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stand-in for a MIFARE Classic 1K card (a device) under Robolectric: a shadow of
 * android.nfc.tech.MifareClassic over cards kept in memory (16 sectors x 4 blocks x 16 bytes; key A
 * and key B in each sector trailer; block 0, the UID block, read-only; access bits not modelled).
 * A test or a run makes a blank card (factory keys) with {@link #card()} or {@link #card(byte[])}
 * and taps it with {@link #tap(ActivityController, Card)}, or hands {@link #intent(Card)}
 * (ACTION_TECH_DISCOVERED with EXTRA_TAG) to an activity's onNewIntent. Tests register it with
 * {@code @Config(shadows = [ShadowMifareClassic::class])}.
 */
@Implements(MifareClassic.class)
public class ShadowMifareClassic extends ShadowBasicTagTechnology {
    private static final Map<String, Card> CARDS = new ConcurrentHashMap<>();

    /** A card's memory: 64 blocks of 16 bytes. */
    public static final class Card {
        public final byte[] uid;
        public final byte[][] blocks = new byte[64][MifareClassic.BLOCK_SIZE];

        Card(byte[] uid) {
            this.uid = uid;
        }
    }

    /** A blank card with a new 7-byte UID. */
    public static Card card() {
        byte[] uid = new byte[7];
        new java.util.Random().nextBytes(uid);
        uid[0] = 0x04;
        return card(uid);
    }

    /** A blank card with this UID (4 or 7 bytes), keys A and B = KEY_DEFAULT in every sector. */
    public static Card card(byte[] uid) {
        Card card = new Card(uid.clone());
        System.arraycopy(uid, 0, card.blocks[0], 0, uid.length);
        byte bcc = 0;
        for (byte b : uid) bcc ^= b;
        card.blocks[0][uid.length] = bcc;
        for (int s = 0; s < 16; s++) {
            byte[] trailer = card.blocks[s * 4 + 3];
            System.arraycopy(MifareClassic.KEY_DEFAULT, 0, trailer, 0, 6);
            System.arraycopy(new byte[] {(byte) 0xFF, 0x07, (byte) 0x80, 0x69}, 0, trailer, 6, 4);
            System.arraycopy(MifareClassic.KEY_DEFAULT, 0, trailer, 10, 6);
        }
        CARDS.put(Arrays.toString(uid), card);
        return card;
    }

    /** The tag a reader reports for this UID: NfcA and MifareClassic. */
    public static Tag tag(byte[] uid) {
        return Tag.createMockTag(uid, new int[] {1, 8}, new Bundle[] {new Bundle(), new Bundle()}, 0);
    }

    public static Intent intent(Card card) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag(card.uid))
                .putExtra(NfcAdapter.EXTRA_ID, card.uid);
    }

    /** Holds the card to the activity's reader, as a user's tap does. */
    public static void tap(ActivityController<?> activity, Card card) {
        activity.newIntent(intent(card));
    }

    @Resetter
    public static void reset() {
        CARDS.clear();
    }

    private Tag tag;
    private Card card;
    private int sector = -1;

    @Implementation
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    protected Tag getTag() {
        return tag;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        card = CARDS.get(Arrays.toString(tag.getId()));
        sector = -1;
        if (card == null) throw new TagLostException("no card with this UID in the field");
    }

    @Implementation
    @Override
    protected void close() {
        card = null;
    }

    @Implementation
    protected int sectorToBlock(int sector) {
        return sector * 4;
    }

    @Implementation
    protected boolean authenticateSectorWithKeyA(int sector, byte[] key) {
        connected();
        boolean ok = Arrays.equals(Arrays.copyOfRange(card.blocks[sector * 4 + 3], 0, 6), key);
        this.sector = ok ? sector : -1;
        return ok;
    }

    /** Trailers read back with key A as zeros, as on a card. */
    @Implementation
    protected byte[] readBlock(int block) throws IOException {
        authenticated(block);
        byte[] data = card.blocks[block].clone();
        if (block % 4 == 3) Arrays.fill(data, 0, 6, (byte) 0);
        return data;
    }

    @Implementation
    protected void writeBlock(int block, byte[] data) throws IOException {
        authenticated(block);
        if (block == 0 || data.length != MifareClassic.BLOCK_SIZE) throw new IOException("Transceive failed");
        card.blocks[block] = data.clone();
    }

    private void connected() {
        if (card == null) throw new IllegalStateException("Call connect() first!");
    }

    private void authenticated(int block) throws IOException {
        connected();
        if (block / 4 != sector) throw new IOException("Transceive failed: sector not authenticated");
    }
}
