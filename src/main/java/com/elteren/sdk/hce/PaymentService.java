/*
 * Runs one contactless payment. It loads a stored card, takes the first stored token for that card
 * and, if a PIN is given, mixes it into the token key. It then loads the profile, pushes the
 * card's seven DGI values into PayWaveApduProcessor and applies the transaction with the token.
 * Afterwards the token is deleted from storage so it cannot be returned again, and the card and
 * token objects are reset. The returned TokenInfo is a copy taken before that reset, so callers
 * still see the spent token's values.
 */
package com.elteren.sdk.hce;

import android.content.Context;

public class PaymentService {

    private PayWaveApduProcessor vcp;
    private TokenManager tokenHandle;
    private TokenInfo result;
    private CardStorageManager csm;
    private Context mContext;
    private String paymentStatus = null;
    private CardData card;
    private TokenInfo paymentToken;
    private int atc;

    public PaymentService(Context c) {
        mContext = c;
        vcp = new PayWaveApduProcessor();
        tokenHandle = new TokenManager(c);
    }

    /**
     * Builds a mask from the PIN and XORs it into the token key. Each PIN byte is shifted left one
     * bit and cut to a byte: PIN "1234" gives bytes 0x12 0x34, which become 0x24 0x68;
     * sukTransformation then XORs 0x24 into key bytes 0 and 8 and 0x68 into key bytes 1 and 9.
     */
    public static String transformLuk(String luk, String pin) {
        byte[] deco = ByteUtils.hexToBytes(pin);
        for (int i = 0; i < deco.length; i++)
            deco[i] = (byte) (deco[i] << 1);

        luk = ByteUtils.toHex(sukTransformation(luk, ByteUtils.toHex(deco)));
        return luk;
    }

    private static byte[] sukTransformation(String luk, String sukHex) {
        byte[] lukTmp = ByteUtils.hexToBytes(luk);
        byte[] sukTmp = ByteUtils.hexToBytes(sukHex);
        byte[] processResult = lukTmp.clone();

        int i;

        // At most eight mask bytes are used, and each is applied to key byte i and key byte 8+i.
        // The key therefore needs at least 8 plus the mask length bytes, or the loop throws
        // ArrayIndexOutOfBoundsException; key bytes outside that range keep their cloned values.
        int max = sukTmp.length < 8 ? sukTmp.length : 8;

        for (i = 0; i < max; i++) {
            processResult[i] = (byte) (lukTmp[i] ^ sukTmp[i]);
            processResult[8 + i] = (byte) (lukTmp[8 + i] ^ sukTmp[i]);
        }
        return processResult;
    }

    public TokenInfo makePayment(String card_id ,String pin) throws CardNotFoundException, InvalidTokensException {

        TokenInfo ti = new TokenInfo();
        csm = new CardStorageManager(mContext);
        card = csm.loadCard(card_id);
        ByteUtils.logDebug("Paymentservice", "got card");
        paymentToken = getValidToken(card_id);
        ByteUtils.logDebug("Paymentservice", "got token");
        // An empty PIN skips the key transform; a null PIN throws NullPointerException here.
        if(!pin.equals("")) {
            ByteUtils.logDebug("Paymentservice", "pin not null");
            paymentToken.setTokenKey(transformLuk(paymentToken.getTokenKey(),  pin));
        }
        ByteUtils.logDebug("Paymentservice", "Token ATC: " + paymentToken.getSequenceNumber());
        if (paymentToken == null) {
            card.reset();
            throw new InvalidTokensException();

        }
        // The fields are copied into ti here because paymentToken gets setDefaults at the end, and
        // TokenManager hands out that same object on later lookups.
        ti.setSequenceNumber(paymentToken.getSequenceNumber());
        ti.setTokenTimestamp(paymentToken.getTokenTimestamp());
        ti.setTokenMac(paymentToken.getTokenMac());
        ti.setTokenKey(paymentToken.getTokenKey());
        ti.setTokenData(paymentToken.getTokenData());
        // The profile is loaded and defaults are reset before any DGI is written, and every DGI is
        // written before applyTransaction runs with the token.
        vcp.loadProfile();
        PayWaveApduProcessor.resetDefaults();
        setDGI(DgiCode.DGI_9102.getCode(), card);
                setDGI(DgiCode.DGI_9103.getCode(), card);
                setDGI(DgiCode.DGI_9206.getCode(), card);
                setDGI(DgiCode.DGI_9115.getCode(), card);
                setDGI(DgiCode.DGI_0101.getCode(), card);
                setDGI(DgiCode.DGI_0103.getCode(), card);
                setDGI(DgiCode.DGI_3001.getCode(), card);
                vcp.applyTransaction(paymentToken);
                try {
                    // Deletes the spent token by its sequence number. TokenNotFoundException is
                    // ignored, while CardNotFoundException from the table check propagates to the
                    // caller.
                    tokenHandle.deleteToken(paymentToken.getSequenceNumber(), card_id);
                } catch (TokenNotFoundException e) {
                }
                card.reset();
                paymentToken.setDefaults();
                VcpcsApduProcessor.lastApdu = card_id;
                return ti;
    }

    /**
     * Reads the DGI code's bytes as a short tag and passes the card's hex value for it to
     * processApdu with offset 0 and half the hex length; a 20-character value gives length 10. A
     * null entry throws before processApdu is reached.
     */
    private void setDGI(String dgi, CardData card) {

        byte[] data = ByteUtils.hexToBytes(dgi);
        byte[] value = ByteUtils.hexToBytes(card.dgiValues.get(dgi));

        short dgiInShort = ByteUtils.readShort(data, (short) 0);

        PayWaveApduProcessor.processApdu(dgiInShort, value, (short) 0, (short) (card.dgiValues.get(dgi).length() / 2));

    }

    /**
     * Returns the first stored token for the instrument. Any exception from the lookup or its
     * parsing is logged and turned into CardNotFoundException.
     */
    public TokenInfo getValidToken(String instrumentId) throws CardNotFoundException {
        TokenInfo token = null;
        int oldAtc;
        try {
            token = tokenHandle.getToken(instrumentId);
            oldAtc = token.getSequenceNumber();

            return token;
        } catch (Exception e) {
            ByteUtils.logDebug("getValidToken ", "" + e.getMessage());
            throw new CardNotFoundException();
        }
    }

}
