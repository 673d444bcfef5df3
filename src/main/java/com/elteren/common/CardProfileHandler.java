/*
 * Merges the cards of two sources into one CardDetail array: an SDK service obtained from
 * SDKManager, and a CardDatabase built from the Android context. Default-card, layout and type
 * queries are forwarded to the SDK service. Each list call first stores the SDK cards in the cards
 * field, then processVisa turns the database's id map into entries in visaCards, and
 * processVisaCards joins both arrays, so these steps must run in that order on the same instance.
 * Database errors on single-card queries surface as CardNotFoundException2. The chosen default
 * card id is also kept in a static field shared by all instances.
 */
package com.elteren.common;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.elteren.common.core.SDKManager;
import com.elteren.common.core.SDKServices;
import com.elteren.common.database.CardDetail;
import com.elteren.common.database.CardType;
import com.elteren.common.database.DefaultCard;
import com.elteren.sdk.hce.CardDatabase;

import java.util.HashMap;

public class CardProfileHandler {
    static {
        // Static blocks run in source order; the fields declared below have no initializers, so
        // the table and id set here stay in place when their declarations are reached.
        CardProfileHandler.initCipherData();
        CardProfileHandler.defaultCardID = "";
    }

    /**
     * SDK cards from the latest list call; processVisaCards reads this field, so it must be filled
     * before that call.
     */
    private transient CardDetail[] cards;
    /**
     * Static, so the last id given to setDefaultCard is shared by every instance; it starts as an
     * empty string.
     */
    private static transient String defaultCardID;
    private static byte[] encodedBytes;
    private static int encodedSeed;

    static {
        CardProfileHandler.branchState = 0;
        CardProfileHandler.branchSeed = 1;
    }

    private static int branchState;
    private static int branchSeed;
    private transient CardDatabase visaCardHandler;
    /**
     * Visa entries built by processVisa from the database id map; reset to null on each list call.
     */
    private transient CardDetail[] visaCards;
    private transient SDKServices sdkServices = SDKManager.getSdkService();

    public CardProfileHandler(final Context context) {
        super();
        this.visaCardHandler = new CardDatabase(context);
    }

    /**
     * Returns SDK cards from getCardListAll followed by every database card id, initialized or
     * not; the debug loop only logs and leaves the array unchanged.
     */
    public CardDetail[] getAllCardList() {
        com.elteren.sdk.hce.ByteUtils.logDebug("CardDetail[] ", "");
        this.cards = this.sdkServices.getCardListAll();
        if (this.cards != null && this.cards.length != 0) {
            com.elteren.sdk.hce.ByteUtils.logDebug("MasterCard cards ...", "");
            for (int mi = 0; mi < this.cards.length; ++mi) {
                com.elteren.sdk.hce.ByteUtils.logDebug(" Card ID ", "" + this.cards[mi].getCardID());
                com.elteren.sdk.hce.ByteUtils.logDebug("Card Type ", "" + this.cards[mi].getCardType());
                com.elteren.sdk.hce.ByteUtils.logDebug(" Card Status ", "" + this.cards[mi].getCardStatus());
                com.elteren.sdk.hce.ByteUtils.logDebug(" Card State ", "" + this.cards[mi].getCardState());
            }
        }
        final HashMap<Integer, String> visaIds = this.visaCardHandler.getAllIds();
        this.processVisa(visaIds);
        return this.processVisaCards(visaIds);
    }

    /**
     * Same merge as getAllCardList but limited to the SDK's getCardList and the database's
     * initialized ids, which matches the two counts getCardCount adds up.
     */
    public CardDetail[] getCardList() {
        com.elteren.sdk.hce.ByteUtils.logDebug("CardDetail[] ", "");
        this.cards = this.sdkServices.getCardList();
        if (this.cards != null && this.cards.length != 0) {
            com.elteren.sdk.hce.ByteUtils.logDebug("MasterCard cards ...", "");
            for (int mi = 0; mi < this.cards.length; ++mi) {
                com.elteren.sdk.hce.ByteUtils.logDebug(" Card ID ", "" + this.cards[mi].getCardID());
                com.elteren.sdk.hce.ByteUtils.logDebug("Card Type ", "" + this.cards[mi].getCardType());
                com.elteren.sdk.hce.ByteUtils.logDebug(" Card Status ", "" + this.cards[mi].getCardStatus());
                com.elteren.sdk.hce.ByteUtils.logDebug(" Card State ", "" + this.cards[mi].getCardState());
            }
        }
        final HashMap<Integer, String> visaIds = this.visaCardHandler.getInitializedIds();
        this.processVisa(visaIds);
        return this.processVisaCards(visaIds);
    }

    /**
     * Adds the SDK count to the number of initialized database cards, e.g. 2 SDK cards and 1
     * initialized entry give 3.
     */
    public int getCardCount() {
        final int count = this.sdkServices.getCardCount() + this.visaCardHandler.countInitialized();
        com.elteren.sdk.hce.ByteUtils.logDebug(" All Card count ", "" + count);
        return count;
    }

    public DefaultCard getDefaultCard() {
        return this.sdkServices.getDefaultCard();
    }

    /**
     * A SQLiteException from the SDK lookup is logged with a message rebuilt by decodeString and
     * rethrown as CardNotFoundException2, so callers handle one checked exception instead of a
     * database error.
     */
    public byte[] getCardLayout(final String cardID) throws CardNotFoundException2 {
        try {
            return this.sdkServices.getCardLayout(cardID);
        } catch (SQLiteException e) {
            com.elteren.sdk.hce.ByteUtils.logDebug("CardProfileHandler", CardProfileHandler.decodeString(CardProfileHandler.encodedBytes[11], (byte) (CardProfileHandler.encodedBytes[11] + 1), (byte) (CardProfileHandler.encodedBytes[11] + 1)).intern() + e);
            throw new CardNotFoundException2();
        }
    }

    /**
     * Maps SQLiteException to CardNotFoundException2 the same way getCardLayout does.
     */
    public CardType getCardType(final String cardID) throws CardNotFoundException2 {
        try {
            return this.sdkServices.getCardType(cardID);
        } catch (SQLiteException e) {
            com.elteren.sdk.hce.ByteUtils.logDebug("CardProfileHandler", CardProfileHandler.decodeString(CardProfileHandler.encodedBytes[11], (byte) (CardProfileHandler.encodedBytes[11] + 1), (byte) (CardProfileHandler.encodedBytes[11] + 1)).intern() + e);
            throw new CardNotFoundException2();
        }
    }

    // Rebuilds a string from the encoded byte table, starting at the given offset.
    private static String decodeString(final short offset, final int startSeed, final int lengthSeed) {
        int index = offset;
        byte[] data = CardProfileHandler.encodedBytes;
        int pos = 0;
        index += 4;
        // The array holds 11 minus four times lengthSeed bytes, e.g. lengthSeed 1 gives 7 bytes;
        // last then becomes the final index, 6.
        int last = 11 - 4 * lengthSeed;
        int value = 69 - 3 * startSeed;
        byte[] bytes = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        int emit;
        // With the table present the first byte is stored at once; with a null table the loop
        // begins by computing a value instead.
        if (data == null) {
            previous = index;
            delta = value;
            emit = 0;
        } else {
            emit = 1;
        }
        outer:
        while (true) {
            if (emit != 0) {
                bytes[pos] = (byte) value;
                index++;
                if (pos == last) {
                    // Returns once the byte at index last is stored; the String(byte[], int)
                    // constructor with hibyte 0 turns each byte into a char from 0 to 255.
                    return new String(bytes, 0);
                }
                previous = value;
                pos++;
                // Each later byte is the previous output byte plus the next table byte, read from
                // offset plus 5 onward, since index was advanced by 4 and again after each store.
                delta = data[index];
                // Either parity leads to value = previous + delta before the next store: odd
                // through case 28, even through case 82 and the assignment after this block, so
                // the parity does not change the output.
                int next = CardProfileHandler.branchSeed + 25;
                CardProfileHandler.branchState = next % 128;
                int target = 0;
                int pending;
                if (next % 2 != 0) {
                    target = 28;
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        target = 82;
                        pending = 0;
                        continue;
                    }
                    switch (target) {
                        case 28:
                            value = previous + delta;
                            emit = 1;
                            continue outer;
                        case 82:
                            emit = 0;
                            continue outer;
                        default:
                            pending = 1;
                            continue;
                    }
                }
            }
            value = previous + delta;
            emit = 1;
        }
    }

    /**
     * The id goes into the static field before the SDK call, so it is recorded even if that call
     * throws.
     */
    public void setDefaultCard(final String cardID, final String defaultTask) {
        setDefaultCardID(cardID);
        this.sdkServices.setDefaultCard(cardID, defaultTask);
    }

    private static void setDefaultCardID(final String defaultCardID) {
        CardProfileHandler.defaultCardID = defaultCardID;
    }

    public void setUndefault() {
        this.sdkServices.setUndefault();
    }

    /**
     * Lays out SDK cards first, then Visa cards; e.g. 3 SDK cards and 2 Visa cards give a 5-slot
     * array with the Visa cards at indexes 3 and 4. Every branch allocates an array, so the result
     * is never null, only empty when both sources are null.
     */
    private CardDetail[] processVisaCards(final HashMap<Integer, String> visaIds) {
        CardDetail[] array = null;
        int length = 0;
        if (this.cards != null && this.visaCards != null) {
            length = this.cards.length + this.visaCards.length;
            array = new CardDetail[length];
        }
        if (this.cards == null) {
            // With no cards from either source the list is empty.
            length = this.visaCards == null ? 0 : this.visaCards.length;
            array = new CardDetail[length];
        } else if (this.visaCards == null) {
            length = this.cards.length;
            array = new CardDetail[length];
        }
        // Fills each slot with a blank CardDetail first; the copies below overwrite them.
        for (int mi = 0; mi < length; ++mi) {
            array[mi] = new CardDetail();
        }
        if (this.cards != null && this.cards.length != 0) {
            for (int mi = 0; mi < this.cards.length; ++mi) {
                array[mi] = this.cards[mi];
            }
        }
        // A null or empty map means processVisa left visaCards null, so this block is skipped and
        // the array holds only SDK cards.
        if (visaIds != null && visaIds.size() != 0) {
            int n = 0;
            if (this.cards != null) {
                n = this.cards.length;
            }
            int visaIndex = 0;
            // Relies on visaCards having visaIds.size() entries, which processVisa sets from the
            // same map.
            while (visaIndex < visaIds.size()) {
                array[n] = this.visaCards[visaIndex];
                com.elteren.sdk.hce.ByteUtils.logDebug(" Card ID ", "" + array[n].getCardID());
                com.elteren.sdk.hce.ByteUtils.logDebug("Card Type ", "" + array[n].getCardType());
                com.elteren.sdk.hce.ByteUtils.logDebug(" Card Status ", "" + array[n].getCardStatus());
                com.elteren.sdk.hce.ByteUtils.logDebug(" Card State ", "" + array[n].getCardState());
                ++visaIndex;
                ++n;
            }
        }
        return array;
    }

    /**
     * Clears the previous Visa list first, so a call with no ids leaves visaCards null.
     */
    private void processVisa(final HashMap<Integer, String> visaIds) {
        this.visaCards = null;
        if (visaIds != null && visaIds.size() != 0) {
            com.elteren.sdk.hce.ByteUtils.logDebug("Number of Visa  Cards:", "" + visaIds.size());
            this.visaCards = new CardDetail[visaIds.size()];
            for (int i = 0; i < visaIds.size(); ++i) {
                this.visaCards[i] = new CardDetail();
            }
            for (int i = 0; i < this.visaCards.length; ++i) {
                // Reads the map with keys 0 to size minus 1, so the database ids must be keyed by
                // those positions; a missing key passes a null id to the setters and to the status
                // and state lookups.
                this.visaCards[i].setCardID(visaIds.get(i));
                this.visaCards[i].setCardStatus(this.visaCardHandler.getCardStatus(visaIds.get(i)));
                // Every database entry is typed VISA, while status and state are looked up per id.
                this.visaCards[i].setCardType(CardType.VISA);
                this.visaCards[i].setCardState(this.visaCardHandler.getState(visaIds.get(i)));
                com.elteren.sdk.hce.ByteUtils.logDebug(" Visa Card details Set ", "");
            }
        }
    }

    /**
     * Fills the byte table that decodeString reads; the first static block calls it at class load,
     * before any instance can log through decodeString.
     */
    private static void initCipherData() {
        CardProfileHandler.encodedBytes = new byte[] { 57, 14, 125, -100, 51, -21, 2, 11, 4, -11, 6, -1, -52, -26 };
        CardProfileHandler.encodedSeed = 142;
    }
}
