/*
 * Answers contactless APDU commands for the card selected in the SDK, choosing a processor by card
 * type on each call. processApdu lazily runs init. When the app is running, init reuses the SDK's
 * current card. Otherwise it initializes the SDK, selects the default card, activates it and
 * starts a payment on it. Commands for a card whose type is "visa" go to a VcpcsApduProcessor and
 * all others go through processMasterCardApdu. processOnDeactivated clears isInit and currentCard,
 * so the next command repeats init, while transaction callbacks report the result as a
 * notification and a toast.
 */
package com.elteren.common.core;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.elteren.common.core.payment.PaymentCallback;
import com.elteren.common.core.mcbpcards.ActivateCLResultCode;
import com.elteren.common.core.mcbpcards.ActivateContactlessResult;
import com.elteren.common.core.mcbpcards.CardListener;
import com.elteren.common.core.mcbpcards.CardProfile;
import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.common.core.mcbpcards.PINListener;
import com.elteren.common.core.mcbpcards.StartContactlessResult;
import com.elteren.common.core.mcbpcards.TransactionInformation;
import com.elteren.common.service.Logger;
import com.elteren.common.database.CardType;
import com.elteren.common.database.DefaultCard;
import com.elteren.common.userinterface.DisplayTransactionInfo;
import com.elteren.common.userinterface.InitializationListener;
import com.elteren.common.userinterface.MCBPError;
import com.elteren.mobile_api.bytes.ApduCodec;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.sdk.hce.ByteUtils;
import com.elteren.sdk.hce.VcpcsApduProcessor;

/**
 * Classe che inizializza la MPA, usando lo SDKManager quando l'APP non è in esecuzione
 * 
 */
public class McbpHceService extends Logger {
	/**
	 * Handles every command while the current card's type is "visa", ignoring case.
	 */
	private VcpcsApduProcessor visaApduProcessor;
	/**
	 * Card that commands are answered for; while it is null after init, processApdu returns status
	 * 6A82.
	 */
	private CardProfile currentCard;
	private ApduCodec apduCodec = ApduCodec.getInstance();
	/**
	 * False until init reaches its end, and reset by processOnDeactivated so the next command
	 * initializes again.
	 */
	private boolean isInit;
	private SDKServices sdkServices;
	/**
	 * Idle mode setting read in init; a value of zero makes init leave currentCard null and skip
	 * activation.
	 */
	private byte idleModeConf;

	public McbpHceService() {
		visaApduProcessor = new VcpcsApduProcessor();
		isInit = false;
	}

	/**
	 * The masked suffix is the four characters before the first 'F' in the dcId, so a dcId of
	 * 1234567812345678FFFF gives 5678. If 'F' is missing, or sits within the first four
	 * characters, substring throws StringIndexOutOfBoundsException.
	 */
	private void showTransactionStatus(DisplayTransactionInfo info) {
		String lastFour;
		String dcId = currentCard.getDcId();
		int lastFourLocation = dcId.indexOf("F");
		lastFour = dcId.substring(lastFourLocation - 4, lastFourLocation);

		// Only a type equal, ignoring case, to CardType.VISA's string gets the first label; every
		// other type gets the second.
		String cardBrand = ((currentCard.getCardType().equalsIgnoreCase(CardType.VISA.getCardType())) ? "VISA" : "MASTERCARD");
		String notificationMsg = "Thank you for using " + cardBrand + " ending " + lastFour + " for " + info.getDisplayableAmount();

		displayNotification("XXXX XXXX XXXX " + lastFour, notificationMsg);

		Toast.makeText(getApplicationContext(), notificationMsg, Toast.LENGTH_LONG).show();
	}

	private void displayNotification(String title, String msg) {
		// The second setSmallIcon call replaces the first, so the numeric resource id is the icon
		// shown.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(1).setSmallIcon(2130837512)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentTitle(title).setContentText(msg);

		// The current time in milliseconds, truncated to int, gives each notification its own id,
		// so it is added rather than replacing the last one; two calls in the same millisecond
		// share an id.
		int mId = (int)System.currentTimeMillis();
		NotificationManager mNotifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(mId, mBuilder.build());
	}

	/**
	 * Ensures contactless is started on the card before each command, passing a callback that
	 * reacts to no result, then decodes the bytes and lets the card build the response.
	 */
	protected byte[] processMasterCardApdu(byte[] cmdApdu) {
		if (currentCard == null) {
			// status word 6A82
			return apduCodec.createFromCode(0x6A82).getBytes();
		}

		currentCard.startContactlessIfNeeded(new PaymentCallback() {

			@Override
			public void onFailure(McbpResult result) {
			}

			@Override
			public void onSuccess(McbpResult result) {
				if(currentCard != null && currentCard.numberPaymentsLeft() == 0) {
					return;
				}
				switch (result.getResultCode()) {
				default:
					return;
				}
			}

			@Override
			public void cancel() {
			}
		}, new TransactionInformation(), false, true, true);
		// The full array length is passed, so all received bytes are decoded as one command.
		ApduCommand command = apduCodec.fromBytes(cmdApdu, cmdApdu.length);
		return currentCard.processApdu(command).getBytes();
	}

	/**
	 * Returns an empty string on every call.
	 */
	@Override
	public String checkPaymentType() {
		return "";
	}

	/**
	 * Marks the SDK as processing before choosing where currentCard comes from.
	 */
	protected void init() {
		this.sdkServices = SDKManager.getSdkService();

		sdkServices.setProcessing(true);

		if (!SDKManager.getMcbpActivityLifeCycleCallbacks().isAppRunning()) {
			this.idleModeConf = 0;
			try {
				// An exception anywhere here is caught below and clears the SDK's current card.
				// This includes the NullPointerException thrown at activatePayment when no default
				// card exists. isInit is still set afterwards, so processApdu then answers 6A82.
				this.idleModeConf = this.sdkServices.getIdleModeConfiguration();
				// A zero value skips setup: currentCard is set to null and init returns before
				// isInit is set, so the next command runs init again.
				if (idleModeConf != 0) {
					this.sdkServices.initializeComvivaSDK(new InitializationListener() {

						public void onRegistrationNeeded() {
						}

						public void onError(MCBPError error) {
						}

						public void onMPAReady() {
						}
					}, null, null, null);

					// The default card is made the SDK's current card and read back, so both refer
					// to the same card.
					DefaultCard defaultCard = sdkServices.getDefaultCard();
					if (defaultCard == null) {
						this.currentCard = null;
					} else {
						sdkServices.setCurrentCard(defaultCard.getDcid(), defaultCard.getCardType());
						this.currentCard = sdkServices.getCurrentCard();
					}

					// Both transaction callbacks clear the SDK's current card and then show the
					// status using this.currentCard, which they leave set. Only the completed path
					// swallows exceptions from that display.
					ActivateContactlessResult retVal = this.currentCard.activatePayment(new CardListener() {
						public void onContactLessReady() {
						}

						public void onTransactionCompleted(DisplayTransactionInfo info) {
							try {
								sdkServices.setCurrentCard(null, null);
								showTransactionStatus(info);
							} catch (Exception e) {
							}
						}

						public void onTransactionAbort(DisplayTransactionInfo info) {
							sdkServices.setCurrentCard(null, null);
							showTransactionStatus(info);
						}

						public void onPINRequired(PINListener pinListener) {
						}
					});
					if ((retVal != null) && (retVal.getCode() != ActivateCLResultCode.INTERNAL_ERROR)) {
						if (retVal.getCode() == ActivateCLResultCode.NOT_AVAILABLE) {
						}
						else if ((retVal.getCode().equals(ActivateCLResultCode.DEVICE_ROOTED)) || (retVal.getCode().equals(ActivateCLResultCode.DEVICE_TAMPERED)) || (retVal.getCode().equals(ActivateCLResultCode.USB_CONNECTED))) {
						}
						else if ((retVal.getCode().equals(ActivateCLResultCode.NO_TOKEN)) || (retVal.getCode().equals(ActivateCLResultCode.NO_TOKEN))) {
						}
					}

					// A payment is started whatever the activation result was, with a fresh
					// TransactionInformation.
					StartContactlessResult result = this.currentCard.makePayment(new TransactionInformation());

					if (result == StartContactlessResult.INTERNAL_ERROR) {
					} else if (result == StartContactlessResult.NOT_AVAILABLE) {
					} else if (result == StartContactlessResult.OK) {
					}
				} else {
					this.currentCard = null;
					return;
				}
			} catch (Exception e) {
				sdkServices.setCurrentCard(null, null);
			}
		} else {
			// When the app is running, the card already selected in the SDK is used as it is and
			// may be null.
			ByteUtils.logDebug("McbpHceService", "App is running");
			this.currentCard = SDKManager.getSdkService().getCurrentCard();
			if (this.currentCard != null)
				ByteUtils.logDebug("CurrentCard: ", "" + this.currentCard.getDcId() + this.currentCard.getCardType());
		}
		// Reached after either path, including after a caught exception, so init runs once until
		// deactivation. The zero idle-mode path returns earlier and leaves this false.
		this.isInit = true;
	}

	/**
	 * Entry point for each command: it initializes on first use, answers 6A82 when no card is
	 * selected, then dispatches by card type.
	 */
	protected byte[] processApdu(byte[] commandApdu) {
		if (!this.isInit) {
			init();
		}

		if (currentCard == null) {
			// status word 6A82
			return apduCodec.createFromCode(0x6A82).getBytes();
		}

		// The comparison ignores case, so "VISA" also goes to the VcpcsApduProcessor; any other
		// type, including an unknown one, goes to processMasterCardApdu.
		if ("visa".equalsIgnoreCase(this.currentCard.getCardType())) {
			return visaApduProcessor.processApdu(commandApdu, this.currentCard);
		} else {
			return processMasterCardApdu(commandApdu);
		}
	}

	@Override
	protected void processOnDeactivated() {
		// Cleared first, so the next command re-runs init even when no card was set; the card is
		// told of deactivation before its reference is dropped.
		this.isInit = false;
		if (this.currentCard == null) {
			return;
		}

		this.currentCard.processOnDeactivated();

		this.currentCard = null;
	}
}
