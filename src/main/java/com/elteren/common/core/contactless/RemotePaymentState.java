/*
 * Handles a remote payment for the profile held by the payment context. processCommand sets status
 * flags in the store's payload and builds a data block from the bundle's fields. It MACs that
 * block with two of the card's keys and returns a SecureBuffer carrying the resulting cryptogram.
 * selectProfile, initCard and processTransaction refuse with STATE_ERROR, and processApdu answers
 * 0x6985. Every exit from processCommand calls cancelPayment, which releases the card and returns
 * the context to InitializedState; complete also wipes the profile and moves to IdleState.
 */
package com.elteren.common.core.contactless;

import com.elteren.common.core.payment.CryptoSession;
import com.elteren.common.core.payment.ContactlessState;
import com.elteren.common.core.payment.PaymentCallback;
import com.elteren.common.core.payment.PaymentEngine;
import com.elteren.common.core.payment.ResultCode;
import com.elteren.common.core.mcbpcards.TransactionInformation;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.common.core.mcbpcards.profile.RemotePaymentData;
import com.elteren.common.core.transaction.CardDataType;
import com.elteren.common.core.transaction.PayloadBundle;
import com.elteren.common.core.transaction.SecureBuffer;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.crypto.MMPPCryptoException;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

/**
 * State in which a remote payment can be processed. selectProfile,
 * initCard and processTransaction return STATE_ERROR in this
 * state. After a transaction has been processed the state moves back to the
 * initialized state.
 */
public class RemotePaymentState implements PaymentEngine {

	/**
	 * Index of the payload byte that receives the country-match bit (0x02) or the no-match bit
	 * (0x04) in processCommand.
	 */
	private static final byte FLAG_BYTE = 3;

	private final PaymentContext context;

	private static final int ZERO = 0;

	private static final int LENGTH_FOUR = 4;

	private static final int SIZE_FOUR = 4;

	private static final int COUNT_FOUR = 4;

	private static final int LENGTH_TWO = 2;

	private static final int LENGTH_EIGHT = 8;

	private static final short SHORT_ZERO = 0;

	private static final int LENGTH_FIVE = 5;

	private static final int LENGTH_ELEVEN = 11;

	private static final int CHECK_TABLE_MASK = 3;

	private static final int COUNT_THREE = 3;

	private static final boolean FALLBACK_ENABLED = false;
	/**
	 * Creates the state for the given payment context
	 * 
	 * @param context
	 *            the payment context
	 */
	public RemotePaymentState(final PaymentContext context) {
		this.context = context;
	}

	@Override
	public ResultCode selectProfile(final DC_CP_MPP identifier) {
		return ResultCode.STATE_ERROR;
	}

	@Override
	public ResultCode initCard(final CryptoSession session,
			final boolean cvmEntered) {
		return ResultCode.STATE_ERROR;
	}

	@Override
	public ResultCode processTransaction(
			final CryptoSession cryptoSession,
			final PaymentCallback paymentCallback,
			final TransactionInformation transactionInformation,
			final boolean isCvmProcessingNeeded,
			final boolean isContactlessTapTimerNeeded,
			final boolean fallBackAllowed) {
		return ResultCode.STATE_ERROR;
	}

	@Override
	public ResultCode cancelPayment() {
		context.releaseCard();
		// The card is released before the state is swapped, and the new InitializedState keeps the
		// current profile, so a later selectProfile is not needed.
		context.setState(new InitializedState(context, context.getProfile()));
		return ResultCode.OK;
	}

	@Override
	public StateResult processCommand(final PayloadBundle bundle) {
		// A null bundle still resets the state through cancelPayment, so the context never stays
		// in this state after a failed call; no buffer is returned.
		if (bundle == null) {
			cancelPayment();
			return new StateResult(ResultCode.ERROR_INVALID_INPUT, null);
		}
		bundle.setReady(context.getStore().isEnabled());
		final RemotePaymentData remotePaymentData = context.getProfile()
				.getRemotePaymentData();
		// Built first so that later steps can set the helper state, session key and data key on
		// it.
		final SecureBuffer secureBuffer = buildCryptogramData();
		final ApduCommand flagsH = context.getStore().getPayload();
		byte flagH;
		// Byte 3 gets bit 0x02 when the track data equals the CRM country code, otherwise 0x04;
		// for example 0x00 with a match becomes 0x02.
		flagH = flagsH.getByte(FLAG_BYTE);
		if (bundle.getTrackData() != null
				&& bundle.getTrackData().isEqual(
						context.getProfile().getCardRiskManagementData()
								.getCRM_CountryCode())) {
			flagH |= 2;
		} else {

			flagH |= 4;
		}
		flagsH.setByte(FLAG_BYTE, flagH);
		// The additional check table runs only when byte 2 of the CVR AND mask or of the CIAC
		// decline has either low bit set.
		if ((byte) (remotePaymentData.getCVR_MaskAnd().getByte(LENGTH_TWO)
				& CHECK_TABLE_MASK) != 0
				|| (byte) (remotePaymentData.getCIAC_Decline().getByte(
						LENGTH_TWO) & CHECK_TABLE_MASK) != 0) {
			// buildDataBlock builds a fresh block here; the one used for the MAC is built again
			// below, so this call does not change it.
			StatusFlagUpdater.updateStatusFlags(buildDataBlock(bundle),
					context.getProfile().getCardRiskManagementData()
							.getAdditionalCheckTable(), flagsH);
		}
		// With the store enabled, byte 0 is ORed with 0x05; otherwise byte 3 (COUNT_FOUR - 1) is
		// ORed with 0x20.
		if (context.getStore().isEnabled()) {
			flagH = flagsH.getByte(ZERO);
			flagH |= 5;
			flagsH.setByte(ZERO, flagH);
		} else {
			byte bufferVal = (byte) ZERO;
			bufferVal = flagsH.getByte(COUNT_FOUR - 1);
			flagsH.setByte(COUNT_FOUR - 1, (byte) (bufferVal | 0x20));
		}
		// Only a secure bundle can get 0xA0 in byte 0 and helper state 0x80. A non-secure bundle
		// takes the same result as a failed CIAC check: 0x80 and state 0.
		if (bundle.isSecure()) {
			// CIAC decline mask applied to flag bytes 3 to 5
			final ApduCommand flags2Byte = flagsH.copyOfRange(3, 6);
			final ApduCommand declineBits = remotePaymentData
					.getCIAC_Decline().bitWiseAnd(flags2Byte);
			boolean ciacCheckPassed;
			try {
				// the check is done by a reflectively loaded helper
				final Object[] arguments = { declineBits };
				final byte seed = (byte) (encryptedStrings[2] + 1);
				ciacCheckPassed = (Boolean) ReflectionLoader
						.loadClass(decryptString(seed, seed,
								(byte) encryptedStrings[2]))
						.getMethod("\u0971", ApduCommand.class)
						.invoke(null, arguments);
			} catch (Throwable e) {
				throw sneakyThrow(e.getCause());
			}
			if (ciacCheckPassed) {
				byte bufferValue = (byte) ZERO;
				bufferValue = flagsH.getByte(ZERO);
				flagsH.setByte(ZERO, (byte) (bufferValue | 0xA0));
				secureBuffer.getHelper().setState((byte) 0x80);
			} else {
				byte bufferValue = (byte) ZERO;
				bufferValue = flagsH.getByte(ZERO);
				flagsH.setByte(ZERO, (byte) (bufferValue | 0x80));
				secureBuffer.getHelper().setState((byte) 0);
			}
		} else {
			byte bufferValue = (byte) ZERO;
			bufferValue = flagsH.getByte(ZERO);
			flagsH.setByte(ZERO, (byte) (bufferValue | 0x80));
			secureBuffer.getHelper().setState((byte) 0);
		}
		// The payload flags are masked with the CVR AND mask; only these masked bytes go into the
		// MAC input and the data key.
		final ApduCommand flags = flagsH.bitWiseAnd(remotePaymentData
				.getCVR_MaskAnd());
		// MAC input order: bundle fields, then AIP, then the helper's MAC-key slot (the card nonce
		// set in buildCryptogramData), then the masked flags.
		final ApduCommand dataBlock = buildDataBlock(bundle);
		dataBlock.append(secureBuffer.getAip());
		dataBlock.append(secureBuffer.getHelper().getMacKey());
		dataBlock.append(flags);
		ApduCommand cryptogram;
		try {
			// Both MACs run over the same block, one keyed with the card's master key and one with
			// its MAC key.
			final ApduCommand cryptoProtocol = Crypto.getInstance().computeMac(
					dataBlock, context.getCard().getMasterKey());
			final ApduCommand cryptogramCcc = Crypto.getInstance().computeMac(
					dataBlock, context.getCard().getMacKey());
			// For UCAF the cryptogram is 4 + 4 bytes: bytes 0 to 3 of the MAC-key MAC followed by
			// bytes 4 to 7 of the master-key MAC. Any other mode uses the master-key MAC whole.
			if (bundle.getMode() == CardDataType.UCAF) {
				cryptogram = cryptogramCcc.copyOfRange(ZERO,
						LENGTH_FOUR);
				cryptogram.append(cryptoProtocol.copyOfRange(LENGTH_FOUR,
						LENGTH_FOUR + LENGTH_FOUR));
			} else {
				cryptogram = cryptoProtocol;
			}
			secureBuffer.getHelper().setSessionKey(cryptogram);
			// The data key is the buffer's own copy of the issuer application data, so these
			// writes (masked flags, a zero short at offset 8, five bytes of the MAC-key MAC at
			// offset 11) leave the profile untouched.
			secureBuffer.getHelper()
					.getDataKey()
					.copyBytes(flags, ZERO, LENGTH_TWO,
							flags.getLength());
			secureBuffer.getHelper().getDataKey()
					.setShort(LENGTH_EIGHT, SHORT_ZERO);
			secureBuffer
					.getHelper()
					.getDataKey()
					.copyBytes(cryptogramCcc, ZERO,
							LENGTH_ELEVEN,
							LENGTH_FIVE);
			// On success the state is still reset to initialized before the buffer is handed back.
			cancelPayment();
			return new StateResult(ResultCode.OK, secureBuffer);
		} catch (MMPPCryptoException e) {
			// A crypto failure also resets the state, and no buffer is returned.
			cancelPayment();
			return new StateResult(ResultCode.CRYPTO_ERROR);
		}
	}

	/**
	 * Concatenates the bundle fields in a fixed order. Each absent field is replaced by a block of
	 * fixed length from createOfLength: amount 6, PIN data 6, track 2, EMV 5, currency 2, unique
	 * 3, response 1, status 4, which is 29 bytes when every field is absent.
	 */
	private ApduCommand buildDataBlock(final PayloadBundle bundle) {
		final ApduCodec apduCodec = ApduCodec.getInstance();
		ApduCommand dataBlock;
		if (bundle.getAmount() == null) {
			dataBlock = apduCodec.createOfLength(6);
		} else {
			// The amount is cloned because appends grow the block in place and would otherwise
			// change the bundle's own amount.
			dataBlock = bundle.getAmount().clone();
		}
		if (bundle.getPinData() == null) {
			dataBlock.append(apduCodec.createOfLength(6));
		} else {
			dataBlock.append(bundle.getPinData());
		}
		if (bundle.getTrackData() == null) {
			dataBlock.append(apduCodec.createOfLength(2));
		} else {
			dataBlock.append(bundle.getTrackData());
		}
		if (bundle.getEmvData() == null) {
			dataBlock.append(apduCodec.createOfLength(5));
		} else {
			dataBlock.append(bundle.getEmvData());
		}
		if (bundle.getCurrencyCode() == null) {
			dataBlock.append(apduCodec.createOfLength(2));
		} else {
			dataBlock.append(bundle.getCurrencyCode());
		}
		if (bundle.getUniqueData() == null) {
			dataBlock.append(apduCodec.createOfLength(3));
		} else {
			dataBlock.append(bundle.getUniqueData());
		}
		if (bundle.getResponseData() == null) {
			dataBlock.append(apduCodec.createOfLength(1));
		} else {
			dataBlock.append(bundle.getResponseData());
		}
		if (bundle.getStatusData() == null) {
			dataBlock.append(apduCodec.createOfLength(4));
		} else {
			dataBlock.append(bundle.getStatusData());
		}
		return dataBlock;
	}

	/**
	 * Fills a new SecureBuffer with clones of the profile's remote payment data and the card
	 * nonce, so later writes to the buffer cannot change the profile or the card.
	 */
	private SecureBuffer buildCryptogramData() {

		final RemotePaymentData remotePaymentData = context.getProfile()
				.getRemotePaymentData();
		final SecureBuffer secureBuffer = new SecureBuffer();
		secureBuffer.setTrack2EquivalentData(remotePaymentData.getTrack2_equivalentData()
				.clone());
		secureBuffer.setPan(remotePaymentData.getPAN().clone());
		secureBuffer.setPanSequenceNumber(remotePaymentData.getPAN_SequenceNumber()
				.clone());
		secureBuffer.setAip(remotePaymentData.getAIP().clone());
		secureBuffer.setExpiryDate(remotePaymentData.getApplicationExpiryDate());
		secureBuffer.getHelper().setMacKey(context.getCard().getNonce().clone());
		secureBuffer.setClosed(true);
		secureBuffer.getHelper().setDataKey(
				remotePaymentData.getIssuerApplicationData().clone());
		return secureBuffer;
	}

	@Override
	public ApduCommand processApdu(final ApduCommand command) {
		// 0x6985: conditions of use not satisfied
		return ApduCodec.getInstance().createFromCode(0x6985);
	}

	@Override
	public ResultCode complete() {
		// cancelPayment releases the card using the profile before that profile is wiped. The
		// initialized state it sets is replaced by the idle state below.
		cancelPayment();
		final DC_CP_MPP dcCpMpp = context.getProfile();
		// With no profile there is nothing to wipe, but the state still moves to idle.
		if (dcCpMpp != null) {
			dcCpMpp.wipe();
			context.setProfile(null);
		}
		context.setState(new IdleState(context));
		return ResultCode.OK;
	}

	@Override
	public ContactlessState getStateType() {
		return ContactlessState.RPReady;
	}

	private static final short[] encryptedStrings = { 116, -122, -1, 86,
			-2508, -2522, -2583, -2457, -2532, -2513, -2519, -2515, -2530,
			-2506, -2537, -2518, -2508, -2522, -2511, -2533, -2507, -2541,
			-2571, -2457, -2518, -2533, -2513, -2517, -2527, -2526, -2518,
			-2505, -2527, -2579, -2463, -2577, 2583 };

	private static int stringKey = 196;

	/**
	 * Decodes a string from the encoded table; each character is the
	 * previous one plus the next table entry and a fixed offset.
	 */
	private static String decryptString(int lengthSeed, short start,
			short offset) {
		int index = offset;
		int value = 2 * start;
		value += 99;
		index += 4;
		final short[] table = encryptedStrings;
		int position = 0;
		// The output holds 3 * lengthSeed + 34 characters; last is then lowered to the final
		// index, and the loop returns once that index is written.
		int last = 3 * lengthSeed;
		last += 34;
		final char[] chars = new char[last];
		last--;
		int previous = 0;
		int delta = 0;
		boolean emit;
		if (table == null) {
			previous = last;
			delta = value;
			emit = false;
		} else {
			emit = true;
		}
		while (true) {
			if (emit) {
				index++;
				chars[position] = (char) value;
				// The post-increment compares the index just written, so the string is returned
				// right after its last slot is filled.
				if (position++ == last) {
					return new String(chars);
				}
				previous = value;
				delta = table[index];
				emit = false;
				continue;
			}
			value = previous + delta + 2520;
			emit = true;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			final Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any throwable, checked or not, propagates
		// unwrapped. The RuntimeException return type lets callers write throw sneakyThrow(...) so
		// the compiler treats the branch as ended.
		throw (T) thrown;
	}

}
