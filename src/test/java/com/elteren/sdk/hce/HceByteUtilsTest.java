package com.elteren.sdk.hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TLV and PDOL rules the GPO and DGI loading rest on. */
@RunWith(RobolectricTestRunner.class)
public class HceByteUtilsTest {

    @Test
    public void fillBytesFillsOffsetToOffsetPlusLength() {
        byte[] buf = new byte[8];
        assertEquals(5, ByteUtils.fillBytes(buf, (short) 3, (short) 2, (byte) 0x55));
        assertArrayEquals(ByteUtils.hexToBytes("0000005555000000"), buf);
    }

    @Test
    public void bcdDigitsEightAndNineCountAsDigits() {
        assertEquals(1298, ByteUtils.bcdToLong(ByteUtils.hexToBytes("1298")));
    }

    @Test
    public void matchAtComparesTheSourceFromItsIndexToItsEnd() {
        assertTrue(ByteUtils.matchAt(ByteUtils.hexToBytes("A0B0C0"), 1, ByteUtils.hexToBytes("B0C0"), 0));
        assertFalse(ByteUtils.matchAt(ByteUtils.hexToBytes("A0B0C0"), 1, ByteUtils.hexToBytes("B0C1"), 0));
    }

    @Test
    public void parseTlvSkipsPaddingAndReadsTwoByteTagsAndLongLengths() {
        short[] tlv = new short[2];
        assertEquals(5, ByteUtils.parseTlv(ByteUtils.hexToBytes("00FF9F0206"), (short) 0, tlv));
        assertArrayEquals(new short[] { (short) 0x9F02, 6 }, tlv);

        assertEquals(3, ByteUtils.parseTlv(ByteUtils.hexToBytes("7081B4"), (short) 0, tlv));
        assertArrayEquals(new short[] { 0x70, 180 }, tlv);
    }

    @Test
    public void findTagOffsetsGivesEachPdolValueItsGpoOffset() {
        byte[] pdol = ByteUtils.hexToBytes("9F66049F02069F03069F1A0295055F2A029A039C019F3704");
        short[] offsets = new short[9];
        short total = ByteUtils.findTagOffsets(pdol, (short) 0, (short) pdol.length, PayWaveApduProcessor.PDOL_TAGS,
                offsets, (short) 7);
        assertEquals(33, total);
        assertArrayEquals(new short[] { 7, 11, 17, 23, 25, 30, 32, 35, 36 }, offsets);

        // past 127 bytes the GPO's length takes two bytes, so every offset moves by one
        byte[] longPdol = ByteUtils.hexToBytes("9F377A9F0206");
        short[] two = new short[2];
        assertEquals(128, ByteUtils.findTagOffsets(longPdol, (short) 0, (short) 6,
                new short[] { (short) 0x9F37, (short) 0x9F02 }, two, (short) 7));
        assertArrayEquals(new short[] { 8, 130 }, two);
    }
}
