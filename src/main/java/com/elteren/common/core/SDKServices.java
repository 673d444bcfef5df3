/*
 * Serves as the SDK's entry point for the wallet. Most card, token, default-card and configuration
 * calls are forwarded straight to the LdeWrapper store. Initialisation, activation, sync and push
 * handling are instead queued as StateListener tasks on the ServiceProvider channel, and each
 * task's onDone reads results stored by its doInBackground. Initialisation combines the store's
 * state with a device state obtained by reflection to choose exactly one listener callback, wiping
 * stored tokens on a tampered or rooted device. Static number tables feed three private routines
 * that rebuild message and class-name strings at run time.
 */
package com.elteren.common.core;

import android.content.Context;

import app.whitebox.ByteUtils;
import com.elteren.common.core.lde.GetAllCardResult;
import com.elteren.common.core.lde.LDEState;
import com.elteren.common.core.lde.TransactionLog;
import com.elteren.common.core.lde.facade.LdeDataFacade;
import com.elteren.common.core.lde.facade.LdeWrapper;
import com.elteren.common.core.mcbpcards.CardProfile;
import com.elteren.common.core.mcbpcards.MCBPCardImpl;
import com.elteren.common.database.CardDetail;
import com.elteren.common.database.CardType;
import com.elteren.common.database.DefaultCard;
import com.elteren.common.remotemanagement.CMSRegisterResult;
import com.elteren.common.remotemanagement.CMSService;
import com.elteren.common.remotemanagement.DeviceState;
import com.elteren.common.remotemanagement.InformationHandler;
import com.elteren.common.remotemanagement.RNSServiceApi;
import com.elteren.common.request.TimerProvider;
import com.elteren.common.userinterface.ActivationListener;
import com.elteren.common.userinterface.CmsUiListener;
import com.elteren.common.userinterface.InitializationListener;
import com.elteren.common.userinterface.MCBPError;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import com.elteren.mobile_api.service.ServiceProvider;
import com.elteren.mobile_api.service.StateListener;
import com.elteren.mobile_api.storage.StringSink;
import com.elteren.mobile_api.storage.StoreFactory;
import com.elteren.sdk.hce.TokenManager;

import java.util.List;

public class SDKServices {

	private final StringSink log = StoreFactory.getInstance().createStore(this);
	private final RNSServiceApi rnsService;
	private final CMSService cms;
	private final ServiceProvider threadFactory;
	private final LdeWrapper ldeBusinessService;
	public Boolean done = false;
	private final TimerProvider timerProvider;
	private final DefaultCardsManager defaultCardsManager;
	/**
	 * Written only by setCurrentCard, which sets it to null when either argument is null.
	 */
	private CardProfile currentCard;

	private String appToken;
	private InitializationListener initListener;
	/**
	 * The settings on this field and the next two are only stored and returned here; nothing in
	 * this class interprets them.
	 */
	private boolean blExactAmount = false;
	private ApduCommand blAmount = null;
	private ApduCommand blCurrency = null;
	/**
	 * Because this field is static, every SDKServices instance shares one processing flag, even
	 * though instance methods read and write it.
	 */
	private static Boolean processing = false;
	/**
	 * Starts as OK, and is replaced in the onDone step of initialisation by the state loaded
	 * through reflection.
	 */
	private DeviceState deviceState = DeviceState.OK;
	private Boolean checkSrcurity = false;

	private static String NOT_YET_SUPPORTED;

	private static String LDE_ERROR;

	private static String PLEASE_CHECK_URL;

	private static String RNS_SERVICE_UNAVL;

	private static String INVALID_PARAMETER;

	public static boolean notTampered = false;

	/**
	 * Read by decode; the static initialiser fills it, so it is ready before any instance or
	 * static method uses it.
	 */
	private static byte[] encodedBytes;
	private static int keyOffset;
	/**
	 * decode updates this counter and the next one, but neither changes the text it returns.
	 */
	private static int decodeIndex = 0;
	private static int decodeSeed = 1;

	/**
	 * Read by decodeShorts, starting at index 4 plus its third argument.
	 */
	private static final short[] encodedShorts = {57, 14, 125, -100, -293, -307, -368, -251, -359, -251, -359, 368};
	private static int encodedShortsOffset = 74;

	/**
	 * Read by decodeGcmMessage; handleSdkGCM also reads entry 11 directly to derive the seeds it
	 * passes.
	 */
	private static final byte[] gcmEncodedBytes = new byte[]{124, -38, -82, 27, -51, 21, -2, -11, -4, 11, -6, 1, 52, 26};
	private static int gcmOffset = 93;
	private static int gcmIndex = 0;
	private static int gcmSeed = 1;

	static {

		// Runs once, when the class loads.
		initEncodedBytes();
	}

	public DefaultCardsManager getDefaultCardsManager() {
		return defaultCardsManager;
	}

	public Boolean getProcessing() {
		return processing;
	}

	/**
	 * Writes the static field through an instance reference, so the new value is seen by every
	 * instance.
	 */
	public void setProcessing(Boolean processing) {
		this.processing = processing;
	}

	public CardProfile getCurrentCard() {
		return currentCard;
	}

	/**
	 * Returns the token held by the store, which is what setAppToken writes.
	 */
	public String getAppToken() {
		return ldeBusinessService.getAppToken();
	}

	/**
	 * A null token is stored as an empty string, so this method never hands null to the store.
	 */
	private void setAppToken(String appToken) {
		if (appToken == null)
			appToken = "";

		this.ldeBusinessService.setAppToken(appToken);
	}

	public SDKServices(RNSServiceApi rnsService, TimerProvider timerProvider,
			CMSService cms, ServiceProvider threadFactory,
			LdeWrapper ldeBusinessService,
			 DefaultCardsManager defaultCardsManager,
			Context context) {
		this.rnsService = rnsService;
		this.timerProvider = timerProvider;
		this.cms = cms;
		this.threadFactory = threadFactory;
		this.ldeBusinessService = ldeBusinessService;
		this.defaultCardsManager = defaultCardsManager;
		// The context is kept in a static field, so the most recently constructed instance's
		// context is the one getTokenCount uses for all instances.
		SDKServices.mContext = context;
	}

	/**
	 * Card types are compared ignoring case. For MasterCard the stored profiles are searched by
	 * dcId; for Visa a new card object over the current store is built on every call. For any
	 * other card type, currentCard keeps its previous value.
	 */
	public void setCurrentCard(String dcId,String cardType) {

		if (dcId == null || cardType == null) {
			this.currentCard = null;
			return;
		}
		if(cardType.equalsIgnoreCase(CardType.MASTER_CARD.getCardType())){
			CardProfile[] cards = getCards();
			// The loop has no break, so if two profiles share a dcId the later one wins; if none
			// match, currentCard is left unchanged.
			for (int i = 0; i < cards.length; i++) {
				if (dcId.equals(cards[i].getDcId())) {
					this.currentCard = cards[i];
				}
			}
		}else if(cardType.equalsIgnoreCase(CardType.VISA.getCardType())){
			this.currentCard = new MCBPCardImpl(dcId, null , new LdeDataFacade(ldeBusinessService.getLde()), cardType);
		}

	}

	public void registerListener(CmsUiListener cmsListener) {
		this.cms.registerUIListener(cmsListener);
	}

	public void unRegisterUIListener() {
		// Registering null is how the UI listener is cleared.
		this.cms.registerUIListener(null);
	}

	public GetAllCardResult getAllCards() {
		return ldeBusinessService.getAllCards();
	}

	public List<TransactionLog> getTransactionLogs(String dcId){
		return ldeBusinessService.getTransactionLogs(dcId);
	}

	public Session retrieveUserInformation() {
		// Never returns a value: it always throws UnsupportedOperationException. The message is
		// rebuilt by decode using seeds taken from entries 24 and 50 of encodedBytes; the third
		// seed is the second one with bit 16 set.
		byte ud0 = (byte)encodedBytes[24]; 
        byte ud1 = (byte)-encodedBytes[50];
        byte ud2 = (byte)(ud1 | 16);
		throw new UnsupportedOperationException(decode(ud0, ud1, ud2));
	}

	
	/**
	 * Stores the listener and queues initialisation. onReady configures RNS registration, doInBackground
	 * contacts the CMS when the store is already initialised, and onDone reports the outcome
	 * through the listener.
	 */
	public void initializeComvivaSDK(final InitializationListener listener,
			final String rnsCmsId, final String gcmId, final String appToken) {
		// The listener is kept in a field as well, but the task callbacks below use the captured
		// parameter.
		initListener = listener;
		ByteUtils.logMessage(
				"RNS Service already registered", "");
		// A new task object is built for each call, so the ldeState it stores is private to this
		// initialisation.
		threadFactory.getChannel().execute(new StateListener() {
			private LDEState ldeState;

			@Override
			public void onReady() {
				ByteUtils.logMessage("SDKServices",
						"onPreExecute");

				// A null token is passed on as an empty string, the same rule setAppToken follows.
				if (appToken != null)
					rnsService.setAppToken(appToken);
				else
					rnsService.setAppToken("");
				ldeState = ldeBusinessService
						.getInitializationState();
				if (ldeState == LDEState.UNINITIALIZED) {
					ByteUtils.logMessage("SDKServices",
							"LDE Uninitialized");
					// Registration setup happens only when the store is uninitialised and no
					// registration id exists yet. A GCM id takes precedence over a CMS id, and
					// only the CMS id path calls registerApplication.
					if (rnsService.getRegistrationId() == null
							|| rnsService.getRegistrationId().length() == 0) {
						if (gcmId != null && gcmId != ""
								&& gcmId.length() > 0) {
							rnsService.setGcmId(gcmId);
						} else if (rnsCmsId != null && rnsCmsId != ""
								&& rnsCmsId.length() > 0) {
							rnsService.setRnsCmsId(rnsCmsId);
							rnsService.registerApplication();
						} else {
							// When neither id is supplied, the GCM id is explicitly cleared to
							// null.
							rnsService.setGcmId(null);
						}
					}
				}

			}

			@Override
			public void doInBackground() {
				// The state is read again here instead of reusing onReady's value. The CMS device
				// and pull-token checks run only for an initialised store, using the URL saved by
				// activateUser.
				ldeState = ldeBusinessService
						.getInitializationState();
				if (ldeState == LDEState.INITIALIZED) {

					cms.checkUserDevice(getInitUrl());

					cms.checkDeviceforPullTokens();
				}
			}

			@Override
			public void onDone() {
				try {
					ByteUtils.logMessage(
							"On post", "onPostExecute");
					DeviceState state;
					try {
						byte lengthSeed = (byte) 0;
						byte valueSeed = (byte) lengthSeed;
						// the device state comes from a static method of a class loaded by reflection
						state = (DeviceState) ReflectionLoader.loadClass(decodeShorts(lengthSeed, valueSeed, (byte) (valueSeed - 1)))
								.getMethod("\u02cb", null).invoke(null, null);
					} catch (Throwable e) {
						// Unwraps the exception that reflection wraps around a failure, so the
						// underlying cause is what propagates.
						throw e.getCause();
					}
					deviceState = state;
					ldeState = ldeBusinessService
							.getInitializationState();
					// For an uninitialised store, a missing registration id reports a timeout.
					// Otherwise, an OK device asks for registration, and the other states report
					// their IGNORE errors without wiping anything.
					if (ldeState == LDEState.UNINITIALIZED) {

						if (null == rnsService.getRegistrationId()) {
							ByteUtils.logMessage(
									"SDKServices", "RNS ID not present");
							listener.onError(MCBPError.RNS_REGISTRATION_TIMEOUT);
						} else {
							ByteUtils.logMessage(
									"SDKServices", "RNS present");
							ByteUtils.logMessage(
									"SDKServices",
									"LDE Uninitialized onPostExecute");

							if (deviceState.equals(DeviceState.OK)) {
								listener.onRegistrationNeeded();
							} else if (deviceState.equals(DeviceState.TAMPERED)) {
								listener.onError(MCBPError.IGNORETAMPERED);
							} else if (deviceState.equals(DeviceState.ROOTED)) {
								listener.onError(MCBPError.IGNOREROOTED);
							}else if (deviceState.equals(DeviceState.USBCONNECTED)) {//for USB connected
							 	listener.onError(MCBPError.USBCONNECTED);
							}

						}

					} else {
						// For an initialised store, OK means ready. A tampered or rooted device
						// has its card tokens wiped before the error callback, while a USB
						// connection only reports an error. A device state outside the four
						// checked produces no callback at all.
						ByteUtils.logMessage(
								"SDKServices", "LDE initialized onPostExecute");

						if (deviceState.equals(DeviceState.OK))
							listener.onMPAReady();
						else if (deviceState.equals(DeviceState.TAMPERED)) {
							ByteUtils.logMessage(
									"SDKServices", "Tampered");
							SDKManager.getLde().wipeCardsTokens();
							listener.onError(MCBPError.DEVICETAMPERED);
						} else if (deviceState.equals(DeviceState.ROOTED)) {
							ByteUtils.logMessage(
									"SDKServices", "Rooted");
							SDKManager.getLde().wipeCardsTokens();
							listener.onError(MCBPError.DEVICEROOTED);
						}else if(deviceState.equals(DeviceState.USBCONNECTED)){// for USB connected
							ByteUtils.logMessage(
									"SDKServices", "USB Connected");
							listener.onError(MCBPError.USBCONNECTED);
						}

					}
				} catch (Throwable undeclared) {
					// Any checked throwable from the reflective call leaves onDone unchanged
					// through rethrow.
					throw rethrow(undeclared);
				}
			}

			// Rethrows any throwable without declaring it
			@SuppressWarnings("unchecked")
			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				// Because of type erasure, the cast to T is not checked at run time, so a checked
				// exception escapes without a throws clause. The RuntimeException return type only
				// lets the caller write throw rethrow(...).
				throw (T) thrown;
			}

		});
	}

	public void provisionSample(String publicKey){
		cms.provisionSample(publicKey);
	}

	public void activateUser(final String userId, final String activationCode, final String cmsurl,
			final ActivationListener listener) {
		// onReady signals that activation has started, doInBackground registers with the CMS, and
		// onDone maps the result status to exactly one listener callback.
		threadFactory.getChannel().execute(new StateListener() {
			private CMSRegisterResult registerResult;

			@Override
			public void onReady() {
				listener.onActivationStarted();
			}

			@Override
			public void doInBackground() {
				registerResult = cms.registerToCMS(userId,
						activationCode,
						rnsService.getRegistrationId(),
						cmsurl,
						ldeBusinessService,
						rnsService.getAppToken());
				// Runs after registerToCMS returns, whatever its status, so the URL is saved even
				// when registration failed; initialisation later reads it through getInitUrl.
				setInitUrl(cmsurl);
			}

			@Override
			public void onDone() {

				// registerResult is assigned only in doInBackground, so this switch relies on that
				// step having finished first.
				switch (registerResult.getStatus()) {
					case SUCCESS:
						// SUCCESS still reports an error if the store did not reach INITIALIZED.
						// Error texts are built as the code, a dash, then the message.
						if (ldeBusinessService.getInitializationState() == LDEState.INITIALIZED)
							listener.onWalletActivated();
						else
							listener.onActivationError(
									InformationHandler.LDE_EROR.getCode() + "-"
											+ InformationHandler.LDE_EROR.getMessage());

						break;
					case ERROR_NETWORK:
						listener.onNetWorkError();
						break;
					case ERROR_MCBP:
						listener.onActivationError(registerResult
								.getErrorMessage());
						break;
					case SET_PIN:
						listener.onSetPinRequired();
						break;
					case RNS_ERROR:
						listener.onActivationError(InformationHandler.RNS_ERROR.getCode()+ "-"
								+ InformationHandler.RNS_ERROR.getMessage());
						break;
					case INPUT_ERROR:
						listener.onActivationError(InformationHandler.INVALID_PARAMETER.getCode()
								+ "-"
								+ InformationHandler.INVALID_PARAMETER.getMessage());
						break;
					default:
						listener.onActivationError(InformationHandler.UNKNOWN_ERROR.getCode()
								+ "-"
								+ InformationHandler.UNKNOWN_ERROR.getMessage());
						break;
				}
			}
		});
	}

	public CardProfile[] getCards() {
		return ldeBusinessService.getCardProfiles();
	}

	public LdeWrapper getLDEBusinessLogicService() {
		return ldeBusinessService;
	}

	// Called For Sync Operations
	public void goOnlineForSync(final String syncToken) {
		// Only the background step does any work; onReady and onDone are left empty.
		threadFactory.getChannel().execute(new StateListener() {

			@Override
			public void onReady() {
			}

			@Override
			public void doInBackground() {
				cms.goOnlineForSync(syncToken);
			}

			@Override
			public void onDone() {

			}
		});

	}

	public void handleSdkGCM(final String payload) {
		threadFactory.getChannel().execute(new StateListener() {

			@Override
			public void onReady() {
			}

			@Override
			public void doInBackground() {
				try {

					// The payload string is wrapped as bytes to open a CMS remote session. Any
					// exception is logged and not rethrown, so the caller never learns of the
					// failure.
					cms.openRemoteSession(new DefaultByteArrayImpl(payload));

				} catch (Exception e) {
					StringBuilder builder = new StringBuilder();
					// The value seed, the length seed and the index seed all come from entry 11 of
					// gcmEncodedBytes minus one. The rebuilt text is placed in front of the
					// exception in the debug log.
					byte valueSeed = (byte) (gcmEncodedBytes[11] - 1);
					byte lengthSeed = (byte) valueSeed;
					com.elteren.sdk.hce.ByteUtils.logDebug("SDKServices",
							builder.append(decodeGcmMessage(valueSeed, lengthSeed, (byte) lengthSeed).intern()).append(e).toString());
				}
			}

			@Override
			public void onDone() {
			}

		});
	}

	public CardDetail[] getCardList() {
		return ldeBusinessService.getCardList();
	}

	public CardDetail[] getCardListAll(){
		return ldeBusinessService.getCardDetails();
	}

	public int getTokenCount(String id,String cardType) {
		int count = 0;
		// Returns 0 for any card type other than MasterCard or Visa. MasterCard counts come from
		// the store, while Visa counts come from a TokenManager built on the static context.
		if(cardType.equalsIgnoreCase(CardType.MASTER_CARD.getCardType())) {
			count = ldeBusinessService.getTokenCount(id);
		}else if(cardType.equalsIgnoreCase(CardType.VISA.getCardType())){
			TokenManager tokenManager = new TokenManager(mContext);
			count = tokenManager.getTokenCount(id);
		}
		return count;
	}
	
	public int getCardCount(){
		return ldeBusinessService.getCardCount();
	}

	public byte[] getCardLayout(String dcId) {
		return ldeBusinessService.getCardLayout(dcId);
	}

	public CardType getCardType(String dcId){
		return ldeBusinessService.getCardType(dcId);
	}

	public DefaultCard getDefaultCard(){
		return ldeBusinessService.getDefaultCard();
	}

	public void setDefaultCard(String dcId,String cardType){
		ldeBusinessService.setDefaultCard(dcId, cardType);
	}
	
	public void setPullTokenThreshold(String pullTokenThreshold){
		ldeBusinessService.setPullTokenThreshold(pullTokenThreshold);
	}

	private String getInitUrl() {
		return ldeBusinessService.getInitUrl();
	}

	private void setInitUrl(String cmsurl) {
		ldeBusinessService.setInitUrl(cmsurl);
	}
	
	public void setUndefault() { // if no card is made default
		ldeBusinessService.clearDefault();
	}

	public Boolean getCheckSrcurity() {
		return checkSrcurity;
	}

	public void setCheckSrcurity(Boolean checkSrcurity) {
		this.checkSrcurity = checkSrcurity;
	}

	public boolean isBlExactAmount() {
		return blExactAmount;
	}

	public void setBlExactAmount(boolean blExactAmount) {
		this.blExactAmount = blExactAmount;
	}

	public ApduCommand getBlAmount() {
		return blAmount;
	}

	public void setBlAmount(ApduCommand blAmount) {
		this.blAmount = blAmount;
	}

	public ApduCommand getBlCurrency() {
		return blCurrency;
	}

	public void setBlCurrency(ApduCommand blCurrency) {
		this.blCurrency = blCurrency;
	}

	public String getPullTokenThresold(){
		return ldeBusinessService.getPullTokenThreshold();
	}

	public boolean setIdleModeConfiguration(byte value) {
		// Returns whatever result the store gives for the new setting.
		return this.ldeBusinessService.setIdleModeSetting(value);
	}

	public byte getIdleModeConfiguration() {
		return this.ldeBusinessService.getIdleModeSetting();
	}

	/**
	 * Package-private and static, and overwritten by every constructor call.
	 */
	static Context mContext;

	// Decodes an obfuscated string from encodedBytes
	private static String decode(byte lengthSeed, int value, byte indexSeed) {
	        // Builds a string of lengthSeed + 9 bytes. The first byte is value + 73, and each
	        // later byte is the previous byte plus the next table entry plus 2, reading entries
	        // from index indexSeed + 5. For example, a value of 1 with entries 3 and -2 gives 74,
	        // 79, 79.
	        int index = indexSeed;
	        int length = lengthSeed;
	        byte[] data = encodedBytes;
	        value += 73;
	        int pos = -1;
	        length += 9;
	        index += 4;
	        byte[] out = new byte[length];
	        length--;
	        int prev = 0;
	        int delta = 0;
	        int step;
	        if (data == null) {
	            prev = length;
	            delta = index;
	            step = 0;
	        } else {
	            step = 1;
	        }
	        while (true) {
	            if (step != 0) {
	                pos++;
	                out[pos] = (byte) value;
	                if (pos == length) {
	                    // The high-byte constructor with 0 maps each byte to a char from 0 to 255,
	                    // so negative bytes become chars 128 to 255.
	                    return new String(out, 0).intern();
	                }
	                prev = value;
	                index++;
	                delta = data[index];
	                step = 0;
	                continue;
	            }
	            value = prev + delta + 2;
	            int counter = decodeSeed + 33;
	            decodeIndex = counter % 128;
	            if (counter % 2 != 0) {
	                step = 1;
	                continue;
	            }
	            step = 1;
	        }
	}

	// Decodes an obfuscated string from encodedShorts
	private static String decodeShorts(short lengthSeed, int valueSeed, int indexSeed) {
	        // Produces 9 - 4 * lengthSeed chars. The first is 99 - 3 * valueSeed, and each next
	        // one is the previous char plus the next short plus 305, with shorts read from index
	        // indexSeed + 5. With the zero seeds used in onDone, the result is nine chars long.
	        int pos = 0;
	        short[] data = encodedShorts;
	        int length = 9 - 4 * lengthSeed;
	        indexSeed += 4;
	        int value = 99 - 3 * valueSeed;
	        char[] out = new char[length];
	        length--;
	        int prev = 0;
	        int delta = 0;
	        int step;
	        if (data == null) {
	            prev = indexSeed;
	            delta = length;
	            step = 0;
	        } else {
	            step = 1;
	        }
	        while (true) {
	            if (step != 0) {
	                indexSeed++;
	                out[pos] = (char) value;
	                if (pos == length) {
	                    return new String(out);
	                }
	                pos++;
	                prev = value;
	                delta = data[indexSeed];
	                step = 0;
	                continue;
	            }
	            value = prev + delta + 305;
	            step = 1;
	        }
	}

	// Decodes an obfuscated string from gcmEncodedBytes
	private static String decodeGcmMessage(short valueSeed, short lengthSeed, int indexSeed) {
	        // Produces 3 * lengthSeed + 11 bytes. The first is 69 - 2 * valueSeed, and each next
	        // one is the previous byte minus the next table entry, read from index 4 - 3 *
	        // indexSeed. The counters gcmSeed and gcmIndex change, but the text does not depend on
	        // them.
	        int value = 69 - 2 * valueSeed;
	        byte[] data = gcmEncodedBytes;
	        int index = 3 - 3 * indexSeed;
	        int length = 3 * lengthSeed;
	        length += 11;
	        int pos = 0;
	        byte[] out = new byte[length];
	        int prev = 0;
	        int delta = 0;
	        int step;
	        if (data == null) {
	            prev = index;
	            delta = length;
	            int counter = gcmSeed + 39;
	            gcmIndex = counter % 128;
	            int branch = 0;
	            int retry;
	            if (counter % 2 != 0) {
	                retry = 1;
	            } else {
	                branch = 1;
	                retry = 0;
	            }
	            while (true) {
	                if (retry != 0) {
	                    branch = 0;
	                    retry = 0;
	                    continue;
	                }
	                switch (branch) {
	                    case 0:
	                        value = prev + -delta;
	                        step = 1;
	                        break;
	                    case 1:
	                        step = 0;
	                        break;
	                    default:
	                        retry = 1;
	                        continue;
	                }
	                break;
	            }
	        } else {
	            step = 1;
	        }
	        while (true) {
	            if (step != 0) {
	                out[pos++] = (byte) value;
	                index++;
	                if (pos == length) {
	                    return new String(out, 0);
	                }
	                prev = value;
	                delta = data[index];
	                step = 0;
	                continue;
	            }
	            value = prev + -delta;
	            int counter = gcmIndex + 37;
	            gcmSeed = counter % 128;
	            if (counter % 2 == 0) {
	                step = 1;
	                continue;
	            }
	            step = 1;
	        }
	}

	private static void initEncodedBytes() {
	        // Called only from the static initialiser, so this table is set once per class load.
	        encodedBytes = new byte[] {
	            62, 39, 7, 87, -6, 3, -53, 81, -16, 11, 2, -15, -8, 0,
	            -71, 83, -9, -15, 19, -23, 6, 1, -13, -1, 8, -9, 31, 3,
	            -86, 87, -22, 13, -86, 81, 0, -7, -2, -3, 1, 0, -17, -3,
	            26, -9, -6, 16, -16, -71, 65, 3, -5, -4, 6, -77, 51, -5,
	            -8, 35, 6, -23, 9, -5, -7, -70, 39, 35, 0, 3, -3, -86,
	            46, 15, 15, -19, 10, -10, 13, -17, 11, -1, -10, -1, -39, 35,
	            43, -2, -5, 1
	        };
	        keyOffset = 222;
	}
}
