package com.elteren.common.remotemanagement;

import com.elteren.common.core.RnsConfig;
import com.elteren.common.core.lde.facade.LdeWrapper;
import com.elteren.common.userinterface.UiListener;
import com.elteren.mobile_api.bytes.ApduCommand;

/**
 * Contract for CMS work: registration, remote sessions, information requests, sync and device
 * checks.
 */
public interface CMSService {
	/**
	 * Starts the MPA registration with the CMS.
	 *
	 * @param rnsCmsId the RNS CMS id
	 * @param activationCode the activation code
	 * @param serviceUrl the service URL
	 * @param cmsUrl the CMS URL
	 * @param lde LDE object.
	 * @param locale locale information
	 * @return the CMS register result
	 */
	CMSRegisterResult registerToCMS(String rnsCmsId,
									String activationCode,
									String serviceUrl,
									String cmsUrl,
									LdeWrapper lde,
									String locale);

	/**
	 * Opens a remote session for the given message.
	 */
	 void openRemoteSession(ApduCommand msg);
	/**
	 * Sends the given information request.
	 *
	 * @param inRequest the information request
	 * @param rnsConfig the RNS configuration
	 * @return the information result
	 */
	InformationResult sendInformation(InformationRequest inRequest, RnsConfig rnsConfig);

	void goOnlineForSync(String mpaId);

	/**
	 * Gets the CMS mpa id.
	 *
	 * @return the CMS mpa id
	 */
	String getCMSMpaId();

	void provisionSample(String enroll);

	void registerUIListener(UiListener ui);

	void checkUserDevice(String userId);

	void checkDeviceforPullTokens();
}
