/*
 * Builds the SDK's shared services once an SDKManager is constructed with the Application, and
 * holds them in static fields. The constructor first loads the two cipher tables from the app's
 * assets if either is missing. It then, in order, stores the application, runs SdkInitializer,
 * creates Crypto, CardStore and LDE, and creates the CMS service and card manager by reflection
 * from class names that decodeString rebuilds out of encodedStrings. These feed a single
 * SDKServices and a lifecycle callback object registered with the application. Static getters
 * return null until a constructor has run, and each construction replaces the stored values.
 */
package com.elteren.common.core;

import android.app.Application;
import android.content.Context;

import app.whitebox.ByteUtils;
import app.whitebox.WhiteboxService;

import com.elteren.common.MCBPActivityLifeCycleCallbacks;
import com.elteren.common.core.lde.LDE;
import com.elteren.common.core.lde.container.CardSecrets;
import com.elteren.common.core.lde.facade.LdeCardFacade;
import com.elteren.common.core.lde.facade.LdeWrapper;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.remotemanagement.AndroidRNSService;
import com.elteren.common.remotemanagement.CMSService;
import com.elteren.common.remotemanagement.PairCallback;
import com.elteren.common.remotemanagement.UserInterfaceListener;
import com.elteren.common.request.DefaultTimerProvider;
import com.elteren.common.request.NotificationSender;
import com.elteren.common.cms.CmsGateway;
import com.elteren.common.request.http.RequestFactory;
import com.elteren.common.json.RemoteJsonCodec;
import com.elteren.common.keystore.CardStore;
import com.elteren.mobile_api.d.d.TaskFactory;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;

import cz.muni.fi.xklinec.whiteboxAES.iF;
import cz.muni.fi.xklinec.whiteboxAES.u2c8;

public  class SDKManager {
	/**
	 * Set by the constructor and returned by getSDKManager.
	 */
	private static Application application;
	private static SDKServices mcbpService;
	private static CMSService cmsService;
	/**
	 * Per instance, unlike the other services, which are static and shared.
	 */
	private Crypto cryptoService;
	private static LDE lde;
	/**
	 * Holds the two cipher objects that the constructor fills when they are null; shared by all
	 * instances.
	 */
	public static WhiteboxService wbc;

	private static MCBPActivityLifeCycleCallbacks mcbpActivityLifeCycleCallbacks;

	public static Application getSDKManager() {
		return application;
	}

	private static void setMCBPApplication(Application application) {
		SDKManager.application = application;
	}

	/**
	 * Any Throwable, checked or not, leaves through sneakyThrow, so the constructor declares none.
	 */
	public SDKManager(Application application) {
		try {
			ByteUtils.logMessage("SDKManager: ", "OnCreat");

			ByteUtils.logMessage("SDKManager: ", "StartWBC");
			try {
				// Each table is loaded only when its field is null, so a later construction reuses
				// tables already present. If wbc itself is null, the NullPointerException is
				// caught and logged like any other failure here, and construction goes on.
				if ((wbc.firstCipher == null) || (wbc.secondCipher == null)) {
					ByteUtils.logMessage("SDKManager: ", "WBC Objects null");
					if (wbc.firstCipher == null) {
						ByteUtils.logMessage("SDKManager: ", "WBC Enc Objects null");
						u2c8.ˊ(true, 10, true, true);

						// The encryption table is read from the asset "ent" and the decryption
						// table below from "det".
						wbc.firstCipher = new iF(application.getAssets().open("ent"), "ent");
						ByteUtils.logMessage("SDKManager: ", "WBC Enc table loaded");

						wbc.firstCipher.ˊ(1);
						ByteUtils.logMessage("SDKManager: ", "WBCEnctable Init");
					}

					if (wbc.secondCipher == null) {
						ByteUtils.logMessage("SDKManager: ", "WBC Dec Objects null");
						u2c8.ˊ(true, 10, true, true);

						wbc.secondCipher = new iF(application.getAssets().open("det"), "det");
						ByteUtils.logMessage("SDKManager: ", "WBC Dec table loaded");

						wbc.secondCipher.ˊ(2);
						ByteUtils.logMessage("SDKManager: ", "WBCDectable Init");
					}
				}
			} catch (Exception e) {
				ByteUtils.logMessage("SDKManager: ", "ExceptionWBC");
			}
			ByteUtils.logMessage("SDKManager: ", "FinishWBC");

			// Stored before SdkInitializer and the later setup run, so getSDKManager already
			// returns it during their work.
			setMCBPApplication(application);

			ByteUtils.logMessage("SDKManager: ", "Set App");

			SdkInitializer.initialize(application);

			ByteUtils.logMessage("SDKManager: ", "Set Config");

			Crypto crypto;
			try {
				// The class is found by a decoded name and built with its no-argument constructor.
				// On failure, the Throwable's cause is rethrown, which for an
				// InvocationTargetException is the constructor's own exception.
				crypto = (Crypto) ReflectionLoader.loadClass(decodeString((byte) 32, 0, (byte) ((byte) 0 | 9)))
						.getDeclaredConstructor().newInstance();
			} catch (Throwable e) {
				throw e.getCause();
			}
			this.cryptoService = crypto;

			ByteUtils.logMessage("SDKManager: ", "CryptoService");

			CardStore cardStore = new CardStore(application, this.cryptoService);

			ByteUtils.logMessage("SDKManager: ", "Android DB");

			// The LDE is built over a card store that uses cryptoService. Its remote-management
			// facade, secret container and business-logic wrapper are read back below for the CMS
			// service and SDKServices.
			setLde(new LDE(cardStore, application));

			ByteUtils.logMessage("SDKManager: ", "LDE set");

			NotificationSender notificationSender = new NotificationSender(application);

			AccountInfo accountInfo = new AccountInfo();
			accountInfo.setPrimary("");
			accountInfo.setSecondary("1.0");
			accountInfo.setTertiary("");

			ByteUtils.logMessage("SDKManager: ", "Set App conf");

			StringDecryptor userInterfaceListener = new StringDecryptor();
			Object rnsConfig;
			try {
				// This class takes the application as its only constructor argument. The result is
				// kept as Object and passed where the CMS constructor expects a RnsConfig.
				rnsConfig = ReflectionLoader.loadClass(decodeString((byte) 0, 0, (byte) ((byte) 0 | 12)))
						.getDeclaredConstructor(new Class[] { Context.class }).newInstance(new Object[] { application });
			} catch (Throwable e) {
				throw e.getCause();
			}

			RemoteJsonCodec request2LdeConverter = new RemoteJsonCodec();
			LdeCardFacade remoteManagmentService = getLde().getRemoteManagmentService();
			CardSecrets envContainer = getLde().getEnvContainer();
			Crypto cryptoService = this.cryptoService;
			CMSService service;
			try {
				// Arguments must follow the ten listed parameter types in order: the
				// RequestFactory slot gets null, the RemoteJsonCodec fills the CmsGateway slot,
				// and the NotificationSender fills the PairCallback slot.
				service = (CMSService) ReflectionLoader.loadClass(decodeString((byte) 100, 0, (byte) ((byte) 0 | 0)))
						.getDeclaredConstructor(new Class[] { RequestFactory.class, UserInterfaceListener.class, RnsConfig.class, CmsGateway.class, LdeCardFacade.class, CardSecrets.class, Crypto.class, PairCallback.class, AccountInfo.class, Context.class })
						.newInstance(new Object[] { null, userInterfaceListener, rnsConfig, request2LdeConverter, remoteManagmentService, envContainer, cryptoService, notificationSender, accountInfo, application });
			} catch (Throwable e) {
				throw e.getCause();
			}
			// Stored before getCMSService is read below, so that call returns this same service.
			SDKManager.cmsService = service;

			ByteUtils.logMessage("SDKManager: ", "Set CMS Service");

			AndroidRNSService rnsService = new AndroidRNSService(application, SdkConstants.NULL_KEY);
			DefaultTimerProvider timerProvider = new DefaultTimerProvider();
			CMSService cmsService = getCMSService();
			TaskFactory taskFactory = new TaskFactory();
			LdeWrapper logicBusinessService = getLde().getLogicBusinessService();
			LDE ldeInstance = getLde();

			DefaultCardsManager cardMgr;
			try {
				// The offset is stringSeed + 1, which is 67 with the initial seed, so changing
				// stringSeed changes which name is decoded. The manager receives McbpHceService
				// and SDKManager as Class arguments.
				cardMgr = (DefaultCardsManager) ReflectionLoader.loadClass(decodeString((byte) (stringSeed + 1), 0, (byte) ((byte) 0 | 11)))
						.getDeclaredConstructor(new Class[] { Context.class, LDE.class, Class.class, Class.class }).newInstance(new Object[] { application, ldeInstance,
								McbpHceService.class, SDKManager.class });
			} catch (Throwable e) {
				throw e.getCause();
			}

			// Only this SDKServices is returned by getSdkService, and McbpHceService reads its
			// cards through it.
			mcbpService = new SDKServices(rnsService, timerProvider, cmsService, taskFactory, logicBusinessService, cardMgr, application);

			ByteUtils.logMessage("SDKManager: ", "Set MCBP Service");

			setMcbpActivityLifeCycleCallbacks(new MCBPActivityLifeCycleCallbacks());

			ByteUtils.logMessage("SDKManager: ", "Set MCBP Life Cycle");

			// Registered last, after every service above has been built.
			application.registerActivityLifecycleCallbacks(getMcbpActivityLifeCycleCallbacks());

			ByteUtils.logMessage("SDKManager: ", "Register MCBP Life Cycle");
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	public static String getVcn(String paymentInstrumentId) {
		
		// Only lengths are logged, never the id or the card number.
		ByteUtils.logMessage("SDKManager: ", "paymentInstrumentId: " + paymentInstrumentId.length() + " chars");
		// Keeps the first 20 characters, then removes every 'F', so 16 digits followed by FFFF
		// give those 16 digits. An input shorter than 20 characters throws
		// StringIndexOutOfBoundsException, and a null one throws NullPointerException at the
		// length call above.
		String vcn = paymentInstrumentId.substring(0, 20);
		ByteUtils.logMessage("SDKManager: ", "paymentInstrumentId after remoing timestamp");
		vcn = vcn.replaceAll("F", "");
		ByteUtils.logMessage("SDKManager: ", "paymentInstrumentId vcn: " + vcn.length() + " digits");
		
		return vcn;
	}
	

	public static SDKServices getSdkService() {
		return mcbpService;
	}

	public static CMSService getCMSService() {
		return cmsService;
	}

	public static LDE getLde() {
		return lde;
	}

	/**
	 * An instance setter that writes a static field, so the value is seen by every caller of
	 * getLde.
	 */
	public void setLde(LDE ldeInstance) {
		lde = ldeInstance;
	}

	public static MCBPActivityLifeCycleCallbacks getMcbpActivityLifeCycleCallbacks() {
		return mcbpActivityLifeCycleCallbacks;
	}

	/**
	 * An instance setter that writes a static field, read through the static getter by
	 * McbpHceService.
	 */
	public void setMcbpActivityLifeCycleCallbacks(MCBPActivityLifeCycleCallbacks callbacks) {
		mcbpActivityLifeCycleCallbacks = callbacks;
	}

	/**
	 * decodeString reads these entries one after another, adding each one plus 299 to the previous
	 * character code.
	 */
	private static final short[] encodedStrings = {34, -128, 20, 113, -287, -301, -362, -236, -311, -292, -298, -294, -309, -285,
			-316, -297, -287, -301, -290, -312, -286, -320, -350, -246, -287, -301, -299, -297, -300, -363, -246, -287,
			-296, -312, -354, 370, -287, -301, -362, -236, -311, -292, -298, -294, -309, -285, -316, -297, -287, -301,
			-290, -312, -286, -320, -350, -246, -287, -301, -299, -297, -300, -363, -246, -284, -292, -308, -295, -304,
			-364, -240, -334, -287, -301, -362, -236, -311, -292, -298, -294, -309, -285, -316, -297, -287, -301, -290,
			-312, -286, -320, -350, -246, -287, -301, -299, -297, -300, -363, -246, -287, -296, -312, -354, -240, -334,
			-287, -301, -362, -236, -311, -292, -298, -294, -309, -285, -316, -297, -287, -301, -290, -312, -286, -320,
			-350, -246, -287, -301, -299, -297, -300, -363, -231, -312, -291, -297, -294, -314, -291, -311, -286, -312,
			-293, -301, -291, -307, -290, -293, -369, 357};
	/**
	 * Not final; the shown code uses it only as the base offset for the card manager's class name.
	 */
	private static int stringSeed = 66;

	// Decodes a class name from encodedStrings, reading deltas from the given offset.
	private static String decodeString(byte offset, int start, int lengthDelta) {
		// The first character is 3 * start + 99, and each later one adds encodedStrings[index] +
		// 299 to the previous one, with index starting at offset + 4.
		int index = offset + 4;
		int value = 3 * start + 99;
		// The calls pass 9, 12, 0 and 11, giving names of 36, 33, 45 and 34 characters. A value of
		// 45 or more makes the first store fail with an array exception.
		char[] chars = new char[45 - lengthDelta];
		int last = chars.length - 1;
		int pos = 0;
		while (true) {
			// The char cast keeps only the low 16 bits of the running int value.
			chars[pos] = (char) value;
			if (pos == last) {
				return new String(chars);
			}
			pos++;
			value = value + encodedStrings[index] + 299;
			index++;
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the original throwable leaves unchanged. The
		// RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
