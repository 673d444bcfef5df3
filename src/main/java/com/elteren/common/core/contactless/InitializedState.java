/*
 * State holding a selected profile, from which a session starts either as a remote payment through
 * initCard or as a contactless payment through processTransaction. Each of these entry points
 * checks its inputs in a fixed order and stores the card and session data in the shared
 * PaymentContext. It then replaces the context's state with RemotePaymentState or
 * ContactlessSelectedState. APDUs, profile selection, cancel and commands are refused here, and
 * complete wipes profile and card and returns to IdleState.
 */
package com.elteren.common.core.contactless;

import app.whitebox.ByteUtils;

import com.elteren.common.core.transaction.PayloadBundle;
import com.elteren.common.core.payment.CryptoSession;
import com.elteren.common.core.payment.PaymentCallback;
import com.elteren.common.core.payment.PaymentEngine;
import com.elteren.common.core.payment.ResultCode;
import com.elteren.common.core.payment.ContactlessState;
import com.elteren.common.core.mcbpcards.TransactionInformation;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.common.crypto.Crypto;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

public class InitializedState implements PaymentEngine {

	private final PaymentContext sessionContext;

	// Encoded character data read by decodeString.
	private static final short[] encodedChars = { 127, -83, -9, -63, -2508, -2522, -2583, -2457, -2532, -2513, -2519,
			-2515, -2530, -2506, -2537, -2518, -2508, -2522, -2511, -2533, -2507, -2541, -2571, -2457, -2518, -2533,
			-2513, -2517, -2527, -2526, -2518, -2505, -2527, -2579, -2463, -2577, 2583 };
	private static int encodingKey = 230;

	/**
	 * Building this state also stores the profile in the context, which lets cancelPayment in the
	 * contactless states re-enter here with the context's own profile.
	 */
	public InitializedState(PaymentContext sessionContext, DC_CP_MPP profile) {
		this.sessionContext = sessionContext;
		sessionContext.setProfile(profile);
	}

	public ResultCode selectProfile(DC_CP_MPP profile) {
		// Already on this state.
		return ResultCode.STATE_ERROR;
	}

	/**
	 * Checks run in order: remote payment data, card, master key (only when cvmEntered), MAC key,
	 * nonce. The first failure decides the result.
	 */
	public ResultCode initCard(CryptoSession card, boolean cvmEntered) {
		ResultCode result;
		DC_CP_MPP profile;

		// Get MPP.
		profile = sessionContext.getProfile();

		if (profile.getRemotePaymentData() == null) {
			result = ResultCode.ERROR_INCOMPATIBLE_PROFILE;
		}
		// Check if there are credentials.
		else if (card == null) {
			result = ResultCode.ERROR_CREDENTIALS;
		}
		// Are keys generated?
		else if (cvmEntered && card.getMasterKey() == null) {
			result = ResultCode.ERROR_CREDENTIALS;
		} else if (card.getMacKey() == null) {
			result = ResultCode.ERROR_CREDENTIALS;
		} else if (card.getNonce() == null) {
			result = ResultCode.ERROR_CREDENTIALS;
		} else {

			// Reached only when every check has passed. The CVM flag and a clone of the profile's
			// CVR_MaskAnd value go into the context's store before the card is stored.
			this.sessionContext.getStore().setEnabled(cvmEntered);
			this.sessionContext.getStore().setPayload(profile.getRemotePaymentData().getCVR_MaskAnd().clone());

			// Store keys and move to the next state.
			if (card.getMasterKey() == null) {
				// Without cvmEntered a missing master key is allowed, and is replaced here by 16
				// random bytes.
				card.setMasterKey(Crypto.getInstance().generateRandom(16));
			}
			// Store card.

			sessionContext.setCard(card);
			// Jump to the next state.
			sessionContext.setState(new RemotePaymentState(this.sessionContext));

			result = ResultCode.OK;
		}

		return result;
	}

	public ResultCode processTransaction(CryptoSession card,
			PaymentCallback callback, TransactionInformation transactionInformation, boolean cvmEntered,
			boolean cvmRequired, boolean onlineAllowed) {
		// Checks run in this order: contactless data in the profile, credentials, transaction
		// information, currency, amount and callback. The first failure returns before the context
		// is changed.
		try {
			ByteUtils.logMessage("InitializedState", "startContactLessPayment");

			int currency;
			long amount;
			// Check if there is an MPP.

			if (sessionContext.getProfile().getContactlessPaymentData() == null) {

				return (ResultCode.ERROR_INCOMPATIBLE_PROFILE);
			}

			// Checks credentials.
			else if (!(!cvmEntered && cvmRequired || card != null && card.getMasterKey() != null
					&& card.getMacKey() != null && card.getIv() != null && card.getNonce() != null)) {
				// Credentials pass either when no CVM was entered but one is required, or when the
				// card has a master key, MAC key, IV and nonce. For cvmEntered false, cvmRequired
				// true and a null card, the first condition holds and a new card is created below.
				return ResultCode.ERROR_CREDENTIALS;
			}
			// Check amount and currency.
			else if (transactionInformation == null) {
				return ResultCode.ERROR_INVALID_INPUT;
			} else if ((currency = transactionInformation.getCurrencyCode()) < 0 || currency > 999) {
				// Currency must lie between 0 and 999.
				return ResultCode.ERROR_INVALID_INPUT;
			} else if ((amount = transactionInformation.getAmount()) < 0 || amount > 999_999_999_999L) {
				// Amount must lie between 0 and 999,999,999,999, so at most twelve decimal digits.
				return ResultCode.ERROR_INVALID_INPUT;
			} else if (null == callback) {
				return ResultCode.ERROR_INVALID_INPUT;
			}

			// Store card.
			if (card == null) {
				// Only the CVM-required path can reach here without a card; generateKeys is called
				// on a new CryptoSession before it is stored.
				card = new CryptoSession();
				card.generateKeys();
				sessionContext.setCard(card);
			} else {
				sessionContext.setCard(card);
			}
			// Convert amount and currency to ApduCommands.
			if (amount != 0L) {
				// A non-zero amount is turned into 6 bytes, and the currency into 2 bytes, by a
				// static method of a class loaded by name. An amount of zero stores null for both
				// and leaves the exact-amount flag unchanged.
				byte[] amountBytes;
				try {
					amountBytes = (byte[]) ReflectionLoader.loadClass(decodeString((short) 0, (short) 0, (byte) 0))
							.getMethod("\u0971", long.class, int.class).invoke(null, amount, 6);
				} catch (Throwable e) {
					// Passes on the exception that reflection wraps around a failure in the
					// invoked method.
					throw e.getCause();
				}
				sessionContext.getData().setExpectedAmount(ApduCodec.getInstance().fromBytes(amountBytes, 6));
				byte[] currencyBytes;
				try {
					currencyBytes = (byte[]) ReflectionLoader.loadClass(decodeString((short) 0, (short) 0, (byte) 0))
							.getMethod("\u0971", long.class, int.class).invoke(null, (long) currency, 2);
				} catch (Throwable e) {
					throw e.getCause();
				}
				sessionContext.getData().setExpectedCurrencyCode(ApduCodec.getInstance().fromBytes(currencyBytes, 2));

				sessionContext.getData().setExactAmount(transactionInformation.isExactAmount());

			} else {
				sessionContext.getData().setExpectedAmount(null);
				sessionContext.getData().setExpectedCurrencyCode(null);
			}

			// Store flags for later usage.
			sessionContext.getData().setCvmEntered(cvmEntered);
			// These flags and the callback are kept in the transaction data for the states that
			// handle the APDUs that follow.
			sessionContext.getData().setCvmRequired(cvmRequired);
			sessionContext.getData().setOnline(onlineAllowed);
			sessionContext.getData().setTransaction(callback);

			// Jump to the next state.
			sessionContext.setState(new ContactlessSelectedState(this.sessionContext));
			callback.cancel();
			return ResultCode.OK;
		} catch (Throwable thrown) {
			// Checked exceptions from the reflective calls come out unchanged through rethrow.
			throw rethrow(thrown);
		}
	}

	public ResultCode cancelPayment() {
		return ResultCode.STATE_ERROR;
	}

	public StateResult processCommand(PayloadBundle payload) {
		return new StateResult(ResultCode.STATE_ERROR);
	}

	/**
	 * Every APDU is answered with code 27013 while no contactless transaction has started.
	 */
	public ApduCommand processApdu(ApduCommand command) {
		return ApduCodec.getInstance().createFromCode(27013);
	}

	public ResultCode complete() {

		// The profile must not be null, because it is wiped unconditionally; the card is wiped
		// only if one is set. The STATE_ERROR that cancelPayment returns here is ignored.
		DC_CP_MPP profile = sessionContext.getProfile();
		CryptoSession card = sessionContext.getCard();

		this.cancelPayment();
		profile.wipe();
		sessionContext.setProfile(null);

		if (card != null) {
			card.wipe();
		}
		// Reset state.
		sessionContext.setState(new IdleState(this.sessionContext));

		return ResultCode.OK;
	}

	public ContactlessState getStateType() {
		return ContactlessState.RPInitialized;
	}

	/**
	 * Decodes an obfuscated string from the encoded character data.
	 */
	private static String decodeString(short lengthKey, short seedKey, byte offsetKey) {
		// Same scheme as the decoder in ContactlessState with other constants: 4 * lengthKey + 34
		// characters, starting from 99 - 3 * seedKey, adding data[position] plus 2520 at each
		// step, with position starting at 4 - 4 * offsetKey. With all keys zero it returns 34
		// characters and reads data[4] through data[36], the last element.
		int written = 0;
		int current = 99 - 3 * seedKey;
		short[] data = encodedChars;
		int lastIndex = 4 * lengthKey;
		lastIndex += 34;
		int position = 4 - 4 * offsetKey;
		char[] chars = new char[lastIndex];
		// lastIndex now marks the final slot, and the loop returns right after writing it.
		lastIndex--;
		int previous = 0;
		int delta = 0;
		int emit;
		if (data == null) {
			previous = lastIndex;
			delta = position;
			emit = 0;
		} else {
			emit = 1;
		}
		while (true) {
			if (emit != 0) {
				chars[written] = (char) current;
				if (written == lastIndex) {
					return new String(chars);
				}
				written++;
				previous = current;
				delta = data[position];
				emit = 0;
				continue;
			}
			position++;
			current = previous + delta + 2520;
			emit = 1;
		}
	}

	// Rethrows a checked throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Throws the given Throwable unchanged by means of an erased, unchecked cast, so checked
		// exceptions need no throws clause.
		throw (T) thrown;
	}
}
