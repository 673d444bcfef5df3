package app.whitebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WhiteboxServiceTest {

    @Test
    public void startLoadsBothTablesAndDestroyClearsThem() {
        // the ciphers are static: start from none, whatever an earlier test left
        WhiteboxService.setFirstCipher(null);
        WhiteboxService.setSecondCipher(null);
        ServiceController<WhiteboxService> service = Robolectric.buildService(WhiteboxService.class).create().startCommand(0, 1);
        byte[] block = "sixteen byte blk".getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = WhiteboxService.firstCipher.crypt(block);
        assertFalse(Arrays.equals(block, sealed));
        assertArrayEquals(block, WhiteboxService.secondCipher.crypt(sealed));

        service.destroy();
        assertNull(WhiteboxService.firstCipher);
        assertNull(WhiteboxService.secondCipher);
    }

    @Test
    public void hexWordsAndPairsReadAsHex() {
        assertEquals("0A", ByteUtils.toHexWord(10));
        assertArrayEquals(new byte[]{0x12, (byte) 0xAB}, ByteUtils.parseHexPairs("12AB", ""));
    }

    @Test
    public void prefixMatchesFromAStartIndex() {
        assertTrue(ByteUtils.matchPrefix(new byte[]{1, 2, 3}, 1, new byte[]{2, 3}, 0));
    }
}
