package com.elteren.common.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import app.whitebox.WhiteboxService;

import com.elteren.common.core.SdkInitializer;
import com.elteren.common.crypto.Crypto;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CardStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<WhiteboxService> whitebox = Robolectric.buildService(WhiteboxService.class).create();

    @After
    public void stopWhitebox() {
        whitebox.destroy();
    }

    // CardStore keeps its passwords and card records as hex of TextCodec output.
    @Test
    public void textCodecRoundTripsThroughTheWhiteboxCiphers() {
        TextCodec codec = TextCodec.getInstance(app);
        String hex = "00112233445566778899AABBCCDDEEFF";
        byte[] sealed = codec.encrypt(hex);

        // A whole-block text still gets a full block of padding.
        assertEquals(48, sealed.length);
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains(hex.substring(0, 16)));
        assertEquals(hex, codec.decrypt(sealed));
    }

    @Test
    public void textCodecRejectsPartialBlocksAndTamperedPadding() {
        TextCodec codec = TextCodec.getInstance(app);
        assertThrows(IllegalArgumentException.class, () -> codec.decrypt(new byte[0]));
        assertThrows(IllegalArgumentException.class, () -> codec.decrypt(new byte[15]));

        byte[] sealed = codec.encrypt("card");
        sealed[sealed.length - 1] ^= 0x5A;
        assertThrows(IllegalArgumentException.class, () -> codec.decrypt(sealed));
    }

    @Test
    public void textCodecFailsOnceTheWhiteboxServiceIsDestroyed() {
        TextCodec codec = TextCodec.getInstance(app);
        byte[] sealed = codec.encrypt("card");
        whitebox.destroy();

        assertThrows(IllegalStateException.class, () -> codec.encrypt("card"));
        assertThrows(IllegalStateException.class, () -> codec.decrypt(sealed));
    }

    // SDKManager opens the store after SdkInitializer and the Crypto load; both of those loads go by
    // hidden class names, so the store is opened without a Crypto and stops while making its key.
    @Test
    public void openingTheStoreStopsWithoutTheCryptoOfTheHiddenLoad() {
        assertThrows(Throwable.class, () -> SdkInitializer.initialize(app));

        NullPointerException stop = assertThrows(NullPointerException.class, () -> new CardStore(app, Crypto.getInstance()));
        assertEquals("createKeyBlob", stop.getStackTrace()[0].getMethodName());
    }
}
