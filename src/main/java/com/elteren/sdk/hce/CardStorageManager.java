/*
 * Stores and loads card profiles, keeping their seven DGI values encrypted at rest. storeCard
 * fills a CardData from JSON, encrypts each DGI value with TextCodec and hex-encodes it, sets
 * number and type, inserts the row through CardDatabase, and then creates the card's token table
 * through TokenManager. loadCard reads the row back and reverses the encoding. The cardProfile
 * field is shared across storeCard calls: after the first call it holds the previous call's
 * encrypted copy, which the next call loads JSON into. decodeText builds the text logged when an
 * insert fails from lookupBytes.
 */
package com.elteren.sdk.hce;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.elteren.common.database.CardType;
import com.elteren.common.keystore.TextCodec;

import org.json.simple.JSONObject;

public class CardStorageManager {

	private transient CardDatabase cardDatabase;
	private transient CardData cardProfile;
	private transient TokenManager tokenManager;
	private transient TextCodec cryptoHelper;
	/**
	 * Log tag used by decryptCard.
	 */
	private final transient String tag = CardStorageManager.class
			.getSimpleName();

	/**
	 * creates the crypto helper and database helpers
	 */
	public CardStorageManager(Context context) {
		cryptoHelper = TextCodec.getInstance(context);
		cardDatabase = new CardDatabase(context);
		cardProfile = new CardData();
		tokenManager = new TokenManager(context);
	}

	/**
	 * storing the card
	 * 
	 * @param cardDetails
	 *            the card data to parse
	 * @param cardNumber
	 *            the payment instrument id
	 * @param cardType
	 *            VISA/MC
	 */
	public void storeCard(JSONObject cardDetails, String cardNumber,
			CardType cardType) {
		try {
			// encryptCard returns a new object holding only the seven encrypted DGI values, so the
			// number and type must be set on it afterwards.
			cardProfile.loadFromJson(cardDetails);
			cardProfile = encryptCard(cardProfile);
			cardProfile.setCardNumber(cardNumber);
			cardProfile.setCardType(cardType);
			cardDatabase.insertCard(cardProfile);
			// insertCard throws when the row is not stored, so this runs only for a stored card.
			tokenManager.createTable(cardNumber);
		} catch (SQLiteException e) {
			// The log text is rebuilt at run time by decodeText from lookupBytes. The exception is
			// logged and then rethrown, so the caller still sees the failure.
			byte offset = (byte) (lookupBytes[11] + 1);
			ByteUtils.logDebug("CardStorageManager",
					decodeText(offset, offset, offset).intern() + e);
			throw e;
		}
	}

	/**
	 * load and decrypt card details for given card number
	 */
	public CardData loadCard(String cardNumber) {
		// getCard gives null when no row matches, and so does this. The result carries only the
		// seven decrypted DGI values.
		CardData card = cardDatabase.getCard(cardNumber);
		// Number and type are not copied by decryptCard.
		return card == null ? null : decryptCard(card);
	}

	/**
	 * encrypt the dgi data
	 * 
	 * @param cardProfile
	 * @return card profile
	 */
	private CardData encryptCard(CardData cardProfile) {
		// Each value is encrypted to bytes and then hex-encoded so it fits a TEXT column.
		// decryptCard must undo the same seven codes in reverse order (hex to bytes, then
		// decrypt).
		CardData encryptedCardProfile = new CardData();
		encryptedCardProfile.dgiValues.put(
				DgiCode.DGI_9102.getCode(),
				ByteUtils.bytesToHex(cryptoHelper.encrypt(cardProfile
						.dgiValues.get(DgiCode.DGI_9102.getCode()))));
		encryptedCardProfile.dgiValues.put(
				DgiCode.DGI_9103.getCode(),
				ByteUtils.bytesToHex(cryptoHelper.encrypt(cardProfile
						.dgiValues.get(DgiCode.DGI_9103.getCode()))));
		encryptedCardProfile.dgiValues.put(
				DgiCode.DGI_9115.getCode(),
				ByteUtils.bytesToHex(cryptoHelper.encrypt(cardProfile
						.dgiValues.get(DgiCode.DGI_9115.getCode()))));
		encryptedCardProfile.dgiValues.put(
				DgiCode.DGI_0103.getCode(),
				ByteUtils.bytesToHex(cryptoHelper.encrypt(cardProfile
						.dgiValues.get(DgiCode.DGI_0103.getCode()))));
		encryptedCardProfile.dgiValues.put(
				DgiCode.DGI_3001.getCode(),
				ByteUtils.bytesToHex(cryptoHelper.encrypt(cardProfile
						.dgiValues.get(DgiCode.DGI_3001.getCode()))));
		encryptedCardProfile.dgiValues.put(
				DgiCode.DGI_0101.getCode(),
				ByteUtils.bytesToHex(cryptoHelper.encrypt(cardProfile
						.dgiValues.get(DgiCode.DGI_0101.getCode()))));
		encryptedCardProfile.dgiValues.put(
				DgiCode.DGI_9206.getCode(),
				ByteUtils.bytesToHex(cryptoHelper.encrypt(cardProfile
						.dgiValues.get(DgiCode.DGI_9206.getCode()))));

	
		return encryptedCardProfile;
	}

	/**
	 * decrypt the dgi data
	 * 
	 * @param cardProfile
	 * @return card profile
	 */
	private CardData decryptCard(CardData cardProfile) {
		// Mirror of encryptCard. Each stored hex string becomes bytes again before TextCodec
		// decrypts it.
		CardData decryptedCardProfile = new CardData();
		decryptedCardProfile.dgiValues.put(
				DgiCode.DGI_9102.getCode(),
				cryptoHelper.decrypt(ByteUtils.hexToBytes(cardProfile
						.dgiValues.get(DgiCode.DGI_9102.getCode()))));
		decryptedCardProfile.dgiValues.put(
				DgiCode.DGI_9103.getCode(),
				cryptoHelper.decrypt(ByteUtils.hexToBytes(cardProfile
						.dgiValues.get(DgiCode.DGI_9103.getCode()))));
		decryptedCardProfile.dgiValues.put(
				DgiCode.DGI_9115.getCode(),
				cryptoHelper.decrypt(ByteUtils.hexToBytes(cardProfile
						.dgiValues.get(DgiCode.DGI_9115.getCode()))));
		decryptedCardProfile.dgiValues.put(
				DgiCode.DGI_0103.getCode(),
				cryptoHelper.decrypt(ByteUtils.hexToBytes(cardProfile
						.dgiValues.get(DgiCode.DGI_0103.getCode()))));
		decryptedCardProfile.dgiValues.put(
				DgiCode.DGI_3001.getCode(),
				cryptoHelper.decrypt(ByteUtils.hexToBytes(cardProfile
						.dgiValues.get(DgiCode.DGI_3001.getCode()))));
		decryptedCardProfile.dgiValues.put(
				DgiCode.DGI_0101.getCode(),
				cryptoHelper.decrypt(ByteUtils.hexToBytes(cardProfile
						.dgiValues.get(DgiCode.DGI_0101.getCode()))));
		decryptedCardProfile.dgiValues.put(
				DgiCode.DGI_9206.getCode(),
				cryptoHelper.decrypt(ByteUtils.hexToBytes(cardProfile
						.dgiValues.get(DgiCode.DGI_9206.getCode()))));

		ByteUtils.logDebug(tag, "DATA AFTER DEC WBC");
		return decryptedCardProfile;
	}

	/**
	 * rebuilds a string from the running sums of the lookup table
	 */
	private static String decodeText(short start, byte length, byte first) {
		// The output holds 3*length+11 bytes; for example, length 2 gives 17. The first byte is
		// 69-2*first, and each later byte is the previous byte plus the next table entry, starting
		// at index 4-4*start.
		int index = 3 - 4 * start;
		int value = 69 - 2 * first;
		byte[] table = lookupBytes;
		int position = 0;
		int last = 3 * length;
		last += 11;
		// last is lowered to the final index after the buffer is sized, so the loop stops once
		// that index is written.
		byte[] decoded = new byte[last];
		last--;
		int previous = 0;
		int delta = 0;
		int step;
		if (table == null) {
			previous = value;
			delta = last;
			step = 0;
		} else {
			step = 1;
		}
		// step alternates. With 1, a byte is written and the next table delta is read; with 0, the
		// next value is formed as previous plus delta.
		while (true) {
			if (step != 0) {
				decoded[position] = (byte) value;
				if (position == last) {
					// The String(byte[], int) constructor with high byte 0 turns each byte into a
					// char from 0 to 255.
					return new String(decoded, 0);
				}
				previous = value;
				index++;
				delta = table[index];
				position++;
				int counter = base + 53;
				slot = counter % 128;
				if (counter % 2 != 0) {
					step = 0;
					continue;
				}
				step = 0;
				continue;
			}
			value = previous + delta;
			int counter = base + 97;
			slot = counter % 128;
			if (counter % 2 != 0) {
				step = 1;
				continue;
			}
			step = 1;
		}
	}

	/**
	 * Read by storeCard for the arguments and by decodeText for the running deltas.
	 */
	private static final byte lookupBytes[] = { 124, 110, -117, -28, 51, -21, 2,
			11, 4, -11, 6, -1, -52, -26 };
	private static int seed = 165;
	private static int slot = 0;
	private static int base = 1;

}
