package com.elteren.sdk.hce;

import static com.elteren.sdk.hce.VisaCardStoreTest.ACCOUNT;
import static com.elteren.sdk.hce.VisaCardStoreTest.ID;
import static com.elteren.sdk.hce.VisaCardStoreTest.LUK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elteren.common.core.mcbpcards.CardProfile;
import com.elteren.common.database.CardType;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** makePayment, then the contactless dialogue VcpcsApduProcessor answers for the loaded profile. */
@RunWith(RobolectricTestRunner.class)
public class VisaPaymentTest {

    // DGI 9102: PPSE FCI, one entry for the Visa AID
    static final String PPSE_FCI = "6F23840E325041592E5359532E4444463031A511BF0C0E610C4F07A0000000031010870101";
    // DGI 9103: AID FCI with a PDOL of TTQ, amounts, country, TVR, currency, date, type, UN (33 bytes)
    static final String AID_FCI = "6F2C8407A0000000031010A5215004564953419F3818"
            + "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
    // DGI 9206 (MSD): AIP 0080, AFL SFI 1 record 1
    static final String MSD = "82020080940408010100";
    // DGI 9115 (qVSDC): AIP 2080, AFL SFI 1 record 3, IAD, AC and CID placeholders
    static final String IAD = "1F4A01" + "0".repeat(58);
    static final String QVSDC = "82022080940408030300" + "9F1020" + IAD + "9F26080000000000000000" + "9F270180";
    static final String RECORD_1 = "700D570B4761739001010010D2512F";
    static final String RECORD_3 = "70055F20025649";
    // DGI 3001: CTQ and FFI
    static final String DGI_3001 = "9F6C0230009F6E0420700000";

    static final String SELECT_PPSE = "00A404000E325041592E5359532E444446303100";
    // TVR 0, amount 10.00, country 0528, EUR, 2026-12-16, UN 12345678
    static final String GPO_TAIL = "000000001000" + "000000000000" + "0528" + "0000000000" + "0978" + "261216" + "00"
            + "12345678";

    private static final CardProfile CARD = (CardProfile) Proxy.newProxyInstance(
            CardProfile.class.getClassLoader(), new Class<?>[] { CardProfile.class }, (p, m, a) -> null);

    private Context ctx;

    @Before
    public void setUp() {
        ctx = VisaCardStoreTest.startSdk();
    }

    private TokenInfo pay(String pin) throws Exception {
        VisaCardStoreTest.provision(ctx, ID, CardType.VISA);
        VisaCardStoreTest.addToken(ctx, ID, "0001", "N");
        VisaCardStoreTest.addToken(ctx, ID, "0002", "N");
        return new PaymentService(ctx).makePayment(ID, pin);
    }

    private static String gpo(String ttq) {
        return "80A80000238321" + ttq + "000000" + GPO_TAIL + "00";
    }

    private static String send(VcpcsApduProcessor card, String apdu) {
        return ByteUtils.toHex(card.processApdu(ByteUtils.hexToBytes(apdu), CARD));
    }

    private static String handleGpo(String apdu) {
        byte[] resp = new byte[256];
        int n = PayWaveApduProcessor.handleGpoCommand(ByteUtils.hexToBytes(apdu), resp);
        return n < 0 ? Integer.toString(n) : ByteUtils.toHex(Arrays.copyOf(resp, n));
    }

    /** ISO 9797-1 MAC algorithm 3, padding method 1, DES. */
    private static String retailMac(String key, String data) throws Exception {
        byte[] k = ByteUtils.hexToBytes(key);
        byte[] d = ByteUtils.hexToBytes(data);
        SecretKeySpec left = new SecretKeySpec(k, 0, 8, "DES");
        Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, left, new IvParameterSpec(new byte[8]));
        byte[] chain = cbc.doFinal(Arrays.copyOf(d, (d.length + 7) / 8 * 8));
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, 8, 8, "DES"));
        byte[] last = des.doFinal(chain, chain.length - 8, 8);
        des.init(Cipher.ENCRYPT_MODE, left);
        return ByteUtils.toHex(des.doFinal(last));
    }

    @Test
    public void makePaymentLoadsTheCardAndConsumesTheFirstToken() throws Exception {
        TokenInfo used = pay("");

        assertEquals(1, used.getSequenceNumber());
        assertEquals(LUK, used.getTokenKey());
        assertEquals(ACCOUNT, used.getTokenData());
        assertEquals(1, PayWaveApduProcessor.atc);
        assertArrayEquals(ByteUtils.hexToBytes(LUK), ApduCommandTemplates.luk);
        assertEquals(1, new TokenManager(ctx).getTokenCount(ID));
        assertEquals(2, new TokenManager(ctx).getToken(ID).getSequenceNumber());
    }

    @Test
    public void aPinIsFoldedIntoTheLuk() throws Exception {
        // pin 1234 doubled is 24 68, xor'ed into bytes 0-1 and 8-9
        assertEquals("254B456789ABCDEFDAB4BA9876543210", pay("1234").getTokenKey());
    }

    @Test
    public void makePaymentWithoutTokenThrowsCardNotFound() {
        VisaCardStoreTest.provision(ctx, ID, CardType.VISA);
        assertThrows(CardNotFoundException.class, () -> new PaymentService(ctx).makePayment(ID, ""));
    }

    @Test
    public void contactlessDialogueAnswersSelectsRecordsAndGetData() throws Exception {
        pay("");
        VcpcsApduProcessor card = new VcpcsApduProcessor();
        assertEquals(PPSE_FCI + "9000", send(card, SELECT_PPSE));
        assertEquals(AID_FCI + "9000", send(card, "00A4040007A000000003101000"));

        // GPO is answered and moves the dialogue on, then the branch stops at SDKManager.getSdkService(),
        // null until SDKManager is built (its construction stops at hidden-name loads)
        NullPointerException stop = assertThrows(NullPointerException.class, () -> send(card, gpo("20")));
        assertTrue(stop.getMessage().contains("getSdkService()"));

        assertEquals(RECORD_1 + "9000", send(card, "00B2010C00"));
        assertEquals(RECORD_3 + "9000", send(card, "00B2030C00"));
        assertEquals("6A83", send(card, "00B2020C00"));
        assertEquals("9F360200019000", send(card, "80CA9F3600"));
        assertEquals("6A88", send(card, "80CA9F9900"));
    }

    @Test
    public void gpoAnswersTemplate77WithTheMacOrTemplate80() throws Exception {
        pay("");
        String gpo = gpo("20");
        // PDOL values after the TTQ, AIP, ATC, and the IAD holding the account parameter at bytes 13-16
        String macData = gpo.substring(22, 80) + "2080" + "0001" + IAD.substring(0, 26) + "02612150" + IAD.substring(34);
        String iadSent = "1F4A01" + "0020" + "0".repeat(16) + "02612150" + "0".repeat(30);
        assertEquals("774D82022080940408030300" + "9F1020" + iadSent + "9F2608" + retailMac(LUK, macData)
                + "9F270180" + "9F360200019F6C0230009F6E0420700000" + "9000", handleGpo(gpo));

        assertEquals("80060080080101009000", handleGpo(gpo("80")));
        // neither qVSDC nor MSD asked for: conditions not satisfied (-3); Lc not matching the PDOL: -7
        assertEquals("-3", handleGpo(gpo("00")));
        assertEquals("-7", handleGpo(gpo("20").replaceFirst("80A8000023", "80A8000024")));
    }

    @Test
    public void outOfOrderCommandsOtherAidsAndUnknownInsAreRefused() throws Exception {
        pay("");
        VcpcsApduProcessor card = new VcpcsApduProcessor();
        send(card, SELECT_PPSE);
        assertEquals("6A82", send(card, "00A4040007A000000004101000"));
        assertEquals("6985", send(card, "00B2010C00"));
        assertEquals("6985", send(card, "80CA9F3600"));
        assertEquals("6D00", send(card, "0084000008"));
    }
}
