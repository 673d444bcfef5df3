/*
 * Base for the contactless payment states. processApdu reads the instruction byte of each command
 * APDU and passes it to a handler: SELECT is handled here for every state, while GPO, READ RECORD,
 * GENERATE AC and COMPUTE CC are left to subclasses. All states share one PaymentContext, and
 * handlers move the session forward by replacing the context's state object; for example, SELECT
 * of the payment AID installs a SelectedState. Set-up calls are refused with STATE_ERROR, and
 * cancelPayment and complete reset the context to InitializedState or IdleState. Some helper
 * classes are loaded at runtime by names that decodeString builds.
 */
package com.elteren.common.core.contactless;

import android.util.Log;

import app.whitebox.ByteUtils;

import com.elteren.common.core.SDKManager;
import com.elteren.common.core.transaction.PayloadBundle;
import com.elteren.common.core.payment.ApduConstants;
import com.elteren.common.core.payment.CryptoSession;
import com.elteren.common.core.payment.PaymentCallback;
import com.elteren.common.core.payment.PaymentEngine;
import com.elteren.common.core.payment.ResultCode;
import com.elteren.common.core.mcbpcards.TransactionInformation;
import com.elteren.common.core.mcbpcards.profile.AlternateContactlessPaymentData;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.common.core.mcbpcards.profile.Records;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import com.elteren.mobile_api.storage.StringSink;
import com.elteren.mobile_api.storage.StoreFactory;

public abstract class ContactlessState implements PaymentEngine {

	private StringSink listener;

	/**
	 * Shared by every state of one session; it carries the profile, card, transaction data and
	 * current state.
	 */
	protected final PaymentContext sessionContext;

	public static final ApduCommand PPSE_AID;

	public static final int MAX_RECORDS = 13;

	public static final int MAX_RETRIES = 3;

	private static final byte P1_NONE = (byte) 0x00;
	private static final byte P2_NONE = (byte) 0x00;
	private static final byte P1_SELECT_BY_NAME = (byte) 0x04;
	private static final byte MASK_LOW3 = (byte) 0x07;
	private static final byte MASK_SHIFT = (byte) ((byte) 1 << 2);

	// Encoded character data read by decodeString.
	private static short[] encodedChars;
	private static int encodingKey;

	static {
		// Must run before decodeString is first called, because decodeString reads encodedChars.
		initEncodedData();
		PPSE_AID = ApduCodec.getInstance().decode("325041592E5359532E4444463031");
	}

	/**
	 * True when the low four bits of cardType are 3 or 6. For 0x13, 0x13 & 0x0f = 3 gives true;
	 * for 0x14 the result is 4, which gives false.
	 */
	protected static boolean isValidCardType(byte cardType) {
		if (((cardType & 0x0f) == 3) | ((cardType & 0x0f) == 6)) {
			return true;
		}
		return false;
	}

	public ContactlessState(PaymentContext sessionContext) {
		this.sessionContext = sessionContext;
		this.listener = StoreFactory.getInstance().createStore(this);
	}

	/**
	 * Profile selection, card set-up and starting a transaction are all refused once a contactless
	 * state is active, so each of these three returns STATE_ERROR.
	 */
	public ResultCode selectProfile(DC_CP_MPP profile) {
		return ResultCode.STATE_ERROR;
	}

	public ResultCode initCard(CryptoSession card, boolean cvmEntered) {
		return ResultCode.STATE_ERROR;
	}

	public ResultCode processTransaction(CryptoSession card,
			PaymentCallback callback, TransactionInformation transactionInformation, boolean adviceContactless,
			boolean exactData, boolean signatureRequested) {
		ByteUtils.logMessage("CLReadyState", "startContactLessPayment");
		return ResultCode.STATE_ERROR;
	}

	/**
	 * Releases the card, wipes the transaction data and returns the session to InitializedState
	 * with the context's current profile. The profile does not need to be selected again, and the
	 * method always returns OK.
	 */
	public ResultCode cancelPayment() {
		ByteUtils.logMessage("CLReadyState", "cancelPayment");
		sessionContext.releaseCard();
		sessionContext.getData().wipe();
		this.sessionContext.setState(new InitializedState(this.sessionContext, sessionContext.getProfile()));
		ByteUtils.logMessage("CLReadyState", "bl amount null");
		this.sessionContext.releaseCard();
		this.sessionContext.getData().wipe();
		this.sessionContext.setState(new InitializedState(this.sessionContext, sessionContext.getProfile()));
		return ResultCode.OK;
	}

	/**
	 * Commands are not accepted in any contactless state.
	 */
	@Override
	public StateResult processCommand(PayloadBundle payload) {
		return new StateResult(ResultCode.STATE_ERROR);
	}

	public ApduCommand processApdu(ApduCommand command) {
		ApduCommand response = null;
		byte instruction;

		ByteUtils.logMessage("processApdu", "c-apdu getLength:" + command.getLength());
		ByteUtils.logMessage("processApdu", "c-apdu :" + command.getHexString());

		// Byte 1 of a command APDU is the instruction byte; CLA, P1, P2 and Lc are not checked
		// before dispatch.
		instruction = command.getByte(1);

		switch (instruction) {
		// Select command.
		case ApduConstants.INS_SELECT:
			ByteUtils.logMessage("", "--------Select-----------");
			// Handle selection.
			response = handleSelect(command);
			break;

		// Read record command.
		case ApduConstants.INS_READ_RECORD:
			ByteUtils.logMessage("", "--------READ_RECORD-----------");
			response = handleReadRecord(command);
			break;

		// Generate AC command.
		case ApduConstants.INS_GENERATE_AC:
			ByteUtils.logMessage("processApdu", "--------GENERATE_AC-----------");
			response = handleGenerateAc(command);
			// The SDK service's processing flag is cleared after GENERATE AC and after COMPUTE CC,
			// whatever response the handler produced; other instructions leave the flag as it is.
			SDKManager.getSdkService().setProcessing(false);
			break;

		// Get processing options command.
		case ApduConstants.INS_GET_PROCESSING_OPTIONS:
			ByteUtils.logMessage("", "--------GPO-----------");
			response = handleGpo(command);
			break;

		// Compute cryptographic checksum command.
		case ApduConstants.INS_COMPUTE_CRYPTOGRAPHIC_CHECKSUM:
			ByteUtils.logMessage("", "--------COMPUTE_CC-----------");
			response = handleComputeCc(command);
			SDKManager.getSdkService().setProcessing(false);
			break;

		// Unsupported command.
		default:
			// Invalid instruction.
			response = ApduCodec.getInstance().createFromCode(27904);
			break;
		}

		return response;
	}

	protected abstract ApduCommand handleComputeCc(ApduCommand command);

	protected abstract ApduCommand handleReadRecord(ApduCommand command);

	protected abstract ApduCommand handleGenerateAc(ApduCommand command);

	protected abstract ApduCommand handleGpo(ApduCommand command);

	/**
	 * The profile is wiped, removed from the context and the session moved to IdleState only when
	 * cancelPayment reports OK; the result is OK either way. With the base cancelPayment this
	 * always happens, after passing briefly through InitializedState.
	 */
	public ResultCode complete() {

		if (this.cancelPayment() == ResultCode.OK) {
			DC_CP_MPP mpp = sessionContext.getProfile();
			if (mpp != null) {
				mpp.wipe();
				sessionContext.setProfile(null);
			}

			this.sessionContext.setState(new IdleState(this.sessionContext));
		}
		return ResultCode.OK;
	}

	/**
	 * Extracts command data out of a command APDU.
	 * 
	 * @param command
	 *            The command APDU.
	 * 
	 * @return An object containing the command data extracted from the command
	 *         APDU.
	 */
	protected ApduCommand extractCommandData(ApduCommand command) {
		int byteValue;
		byte dataLength;
		ApduCommand commandData;

		/* *** Lc *** */
		byteValue = 0xff & command.getByte(4);
		dataLength = (byte) byteValue;
		commandData = ApduCodec.getInstance().createOfLength(dataLength);
		commandData.copyBytes(command, 5, 0, dataLength);

		return commandData;
	}

	/**
	 * Handles select apdu.
	 * 
	 * @param command
	 *            the apdu received.
	 * @return response received.
	 */
	private ApduCommand handleSelect(ApduCommand command) {
		// Only select by name is served, meaning P1 0x04 with P2 0x00; any other P1/P2 pair gets
		// code 27270 and the state stays unchanged.
		byte p1;
		byte p2;
		ApduCommand response = null;
		ApduCommand commandData;
		DC_CP_MPP mpp;

		/* *** P1 *** */
		p1 = command.getByte(2);
		/* *** P2 *** */
		p2 = command.getByte(3);

		// Check if command is supported (select by name).
		if ((p1 == P1_SELECT_BY_NAME) && (p2 == P2_NONE)) {
			// LE is not used.
			try {
				// Extract the command data from the APDU command.
				commandData = extractCommandData(command);
			} catch (Exception e) {
				// Any exception while the data is being extracted answers with code 26368 and
				// leaves the state unchanged.
				return ApduCodec.getInstance().createFromCode(26368);
			}

			// The profile must already be set in the context. The PPSE is compared first, then the
			// profile's payment AID, then its optional alternate AID; each match returns a clone
			// of the matching FCI with code -28672 appended.
			mpp = sessionContext.getProfile();
			// Checks which application is selected.
			if (commandData.isEqual(PPSE_AID)) {

				// PPSE has been selected.
				// Set new state.
				this.sessionContext.setState(new ContactlessSelectedState(this.sessionContext));
				// Construct response.
				response = mpp.getContactlessPaymentData().getPPSE_FCI().clone()
						.append(ApduCodec.getInstance().createFromCode(-28672));
			} else if (commandData.isEqual(mpp.getContactlessPaymentData().getAID())) {
				// Move to selected state.
				this.sessionContext.setState(new SelectedState(this.sessionContext));

				// Construct response.
				response = mpp.getContactlessPaymentData().getPaymentFCI().clone()
						.append(ApduCodec.getInstance().createFromCode(-28672));
			}

			else {
				// Check if the supported alternate contactless application is selected.
				AlternateContactlessPaymentData alternatePaymentData = mpp.getContactlessPaymentData()
						.getAlternateContactlessPaymentData();
				if (null != alternatePaymentData && commandData.isEqual(alternatePaymentData.getAID())) {
					// Marks the transaction data as active only for the alternate application; the
					// primary AID path does not set this flag.
					sessionContext.getData().setActive(true);
					// Update state.
					this.sessionContext.setState(new SelectedState(this.sessionContext));
					// Construct response.
					response = alternatePaymentData.getPaymentFCI().clone()
							.append(ApduCodec.getInstance().createFromCode(-28672));
				} else {
					// An unknown AID still moves the session into ContactlessSelectedState, so a
					// later SELECT can pick a supported application; the answer is code 27266.
					this.sessionContext.setState(new ContactlessSelectedState(this.sessionContext));

					// Selected AID is not supported.
					response = ApduCodec.getInstance().createFromCode(27266);
					// Logs the state that was just installed, since setState has already replaced
					// the previous one.
					Log.d("CLReadyState",
							"Current State: " + sessionContext.getState().getStateType().toString());
				}
			}
		} else {
			// P1/P2 not recognized.
			response = ApduCodec.getInstance().createFromCode(27270);
		}

		return response;
	}

	/**
	 * Reads record values.
	 * 
	 * @param command
	 *            The APDU command.
	 * 
	 * @return The response APDU.
	 */
	protected ApduCommand readRecordValue(ApduCommand command) {
		// The outer catch passes any Throwable from the reflective calls up through rethrow, so
		// callers see the original exception type without a throws clause.
		try {
			ApduCommand response = null;
			ApduCommand searchPayload = null;
			byte p1;
			byte p2;
			byte recordNo = -1;
			byte sfi;
			Object commandParser;

			// Wraps the command in a class loaded at runtime.
			try {
				// Wraps the command in an instance of a class loaded by name, using the name
				// decodeString builds with all keys zero; the two method lookups below use the
				// same class.
				commandParser = ReflectionLoader.loadClass(decodeString(0, (byte) 0, 0))
						.getDeclaredConstructor(ApduCommand.class).newInstance(command);
			} catch (Throwable e) {
				// Reflection wraps failures in the constructor or method inside another exception,
				// so getCause is thrown to pass on the underlying one.
				throw e.getCause();
			}

			p1 = command.getByte(2); // record number.
			p2 = command.getByte(3); // sfi.

			// Served only when P1 is non-zero and the low three bits of P2 equal 4. For P2 0x0C,
			// 0x0C & 0x07 = 4, so it passes; P1 0 always falls through to code 27270.
			if (p1 != P1_NONE && ((p2 & MASK_LOW3) == MASK_SHIFT)) {
				try {
					// Record number and SFI come from the wrapper object, not straight from P1 and
					// P2. A record number of -1 from it counts as not found and returns 27267.
					recordNo = (Byte) ReflectionLoader.loadClass(decodeString(0, (byte) 0, 0))
							.getMethod("\u02cf\u0971").invoke(commandParser);
				} catch (Throwable e) {
					throw e.getCause();
				}
				try {
					sfi = (Byte) ReflectionLoader.loadClass(decodeString(0, (byte) 0, 0))
							.getMethod("\u0971\u02cb").invoke(commandParser);
				} catch (Throwable e) {
					throw e.getCause();
				}
				if (recordNo != -1) {

					// Every record is checked, and if several match both record number and SFI,
					// the last one wins. A null or empty record list returns 27267.
					Records[] recordObject = sessionContext.getProfile().getContactlessPaymentData().getRecords();
					if (null != recordObject && recordObject.length != 0) {
						for (Records record : recordObject) {
							if (record.getRecordNumber() == recordNo && record.getSFI() == sfi) {
								searchPayload = record.getRecordValue();
							}
						}
					} else {
						return ApduCodec.getInstance().createFromCode(27267);
					}
				} else {
					return ApduCodec.getInstance().createFromCode(27267);
				}

				// If no matching record was found.
				if (null == searchPayload) {
					// Finding no matching record also returns 27267, the same code as an empty
					// list.
					return ApduCodec.getInstance().createFromCode(27267);
				}
				// Code -28672 is appended to a clone of the record value, not to the object the
				// profile holds.
				response = searchPayload.clone();
				response = response.append(ApduCodec.getInstance().createFromCode(-28672));

			} else {
				return ApduCodec.getInstance().createFromCode(27270);
			}

			return response;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Decodes an obfuscated string from the encoded character data.
	 */
	private static String decodeString(int lengthKey, byte offsetKey, int seedKey) {
		// Builds a string of 4 * lengthKey + 38 characters. It starts from 99 - 4 * seedKey, and
		// each next character is the previous one plus data[position] plus 301, with position
		// starting at 4 - 3 * offsetKey. Every caller passes all keys zero, which gives 38
		// characters and reads data[4] through data[40], the last element.
		short[] data = encodedChars;
		int position = 4 - 3 * offsetKey;
		int written = 0;
		int length = 4 * lengthKey;
		length += 38;
		int current = 99 - 4 * seedKey;
		char[] chars = new char[length];
		int previous = 0;
		int delta = 0;
		int emit;
		if (data == null) {
			previous = position;
			delta = current;
			emit = 0;
		} else {
			emit = 1;
		}
		while (true) {
			if (emit != 0) {
				chars[written++] = (char) current;
				if (written == length) {
					return new String(chars);
				}
				previous = current;
				delta = data[position];
				emit = 0;
				continue;
			}
			position++;
			current = previous + delta + 301;
			emit = 1;
		}
	}

	/**
	 * Fills the table that decodeString reads; it is called from the static initialiser.
	 */
	private static void initEncodedData() {
		encodedChars = new short[] { 112, 91, 6, 15, -289, -303, -364, -238, -313, -294, -300, -296, -311, -287,
				-318, -299, -289, -303, -292, -314, -288, -322, -352, -238, -299, -314, -294, -298, -308, -307, -299,
				-286, -308, -360, -244, -358, -246, -356, -246, -356, 365 };
		encodingKey = 43;
	}

	// Rethrows a checked throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Throws the given Throwable unchanged. The cast to T is unchecked and erased, so checked
		// exceptions pass without a throws clause, and callers write throw rethrow(...) so the
		// compiler sees a throw.
		throw (T) thrown;
	}
}
