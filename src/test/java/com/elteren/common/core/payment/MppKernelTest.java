package com.elteren.common.core.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elteren.common.core.contactless.PaymentContext;
import com.elteren.common.core.contactless.StatusFlagUpdater;
import com.elteren.common.core.mcbpcards.McbpResult;
import com.elteren.common.core.mcbpcards.TransactionInformation;
import com.elteren.common.core.mcbpcards.profile.ContactlessPaymentData;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.common.core.mcbpcards.profile.RemotePaymentData;
import com.elteren.common.request.LoggerFactory;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import com.elteren.mobile_api.storage.StoreFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The MasterCard kernel's states as far as they run: the contactless states (ContactlessState and
 * its subclasses) need the ApduCodec that only a load by hidden name provides.
 */
@RunWith(RobolectricTestRunner.class)
public class MppKernelTest {

    private final List<String> heard = new ArrayList<>();
    private final PaymentCallback callback = new PaymentCallback() {
        public void onSuccess(McbpResult finalResult) {
            heard.add("success");
        }

        public void onFailure(McbpResult result) {
            heard.add("failure");
        }

        public void cancel() {
            heard.add("cancel");
        }
    };
    private PaymentController controller;

    @Before
    public void setUp() {
        // the store factory as SdkInitializer.initialize registers it before its first hidden-name load
        StoreFactory.setInstance(new LoggerFactory());
        controller = new PaymentController();
    }

    @Test
    public void idleTakesOnlyAProfileAndEachStartBeginsIdle() {
        assertEquals(ResultCode.ERROR_INVALID_INPUT, controller.startMppPayment(null));
        assertEquals(ContactlessState.RPStoped, controller.context.getState().getStateType());
        assertEquals(ResultCode.STATE_ERROR, controller.startPayment(session(true), true));
        assertEquals(ResultCode.STATE_ERROR, controller.startContactLessPayment(session(true), callback,
                new TransactionInformation(), true, true, true));
        assertEquals(ResultCode.STATE_ERROR, controller.finishPayment());
        assertEquals(ResultCode.STATE_ERROR, controller.getPaymentResponse(null).getStatus());

        DC_CP_MPP profile = profile(true, true);
        assertEquals(ResultCode.OK, controller.startMppPayment(profile));
        assertEquals(ContactlessState.RPInitialized, controller.context.getState().getStateType());
        assertSame(profile, controller.context.getProfile());
        // a second start drops the initialized state and takes the new profile
        assertEquals(ResultCode.OK, controller.startMppPayment(profile(true, true)));
        assertNotSame(profile, controller.context.getProfile());
    }

    @Test
    public void remotePaymentNeedsRemoteDataThenEachCredential() {
        controller.startMppPayment(profile(true, false));
        assertEquals(ResultCode.ERROR_INCOMPATIBLE_PROFILE, controller.startPayment(null, true));

        controller.startMppPayment(profile(true, true));
        assertEquals(ResultCode.ERROR_CREDENTIALS, controller.startPayment(null, true));
        assertEquals(ResultCode.ERROR_CREDENTIALS, controller.startPayment(session(false), true));
        CryptoSession noNonce = new CryptoSession(bytes("11"), bytes("22"), null, bytes("44"));
        assertEquals(ResultCode.ERROR_CREDENTIALS, controller.startPayment(noNonce, false));

        CryptoSession card = session(true);
        assertEquals(ResultCode.OK, controller.startPayment(card, true));
        PaymentContext context = controller.context;
        assertEquals(ContactlessState.RPReady, context.getState().getStateType());
        assertSame(card, context.getCard());
        assertTrue(context.getStore().isEnabled());
        // the store holds a copy of the profile's CVR mask
        ApduCommand mask = context.getProfile().getRemotePaymentData().getCVR_MaskAnd();
        assertArrayEquals(mask.getBytes(), context.getStore().getPayload().getBytes());
        assertNotSame(mask, context.getStore().getPayload());
    }

    @Test
    public void contactlessStartRefusesMissingDataCredentialsOrInput() {
        controller.startMppPayment(profile(false, true));
        assertEquals(ResultCode.ERROR_INCOMPATIBLE_PROFILE, controller.startContactLessPayment(session(true), callback,
                new TransactionInformation(), true, true, true));

        controller.startMppPayment(profile(true, true));
        assertEquals(ResultCode.ERROR_CREDENTIALS, controller.startContactLessPayment(null, callback,
                new TransactionInformation(), true, true, true));
        // without advice and with exact data no credentials are needed yet, but input still is
        assertEquals(ResultCode.ERROR_INVALID_INPUT, controller.startContactLessPayment(null, callback, null,
                false, true, true));
        assertEquals(ResultCode.ERROR_INVALID_INPUT, controller.startContactLessPayment(session(true), null,
                new TransactionInformation(), true, true, true));
        assertEquals(ContactlessState.RPInitialized, controller.context.getState().getStateType());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void resetWhenInitializedWipesTheProfileAndGoesIdle() {
        DC_CP_MPP profile = profile(true, true);
        ApduCommand aid = profile.getContactlessPaymentData().getAID();
        controller.startMppPayment(profile);

        controller.reset();
        assertEquals(ContactlessState.RPStoped, controller.context.getState().getStateType());
        assertNull(controller.context.getProfile());
        assertNull(profile.getContactlessPaymentData());
        assertArrayEquals(new byte[7], aid.getBytes());
    }

    @Test
    public void statusFlagsStayWhenTheCheckedBytesRunPastTheResponse() {
        // offset 1, length 5, two rows: the masked bytes 1 to 5 lie past a 4-byte response
        ApduCommand table = bytes("010502" + "FFFFFFFFFF" + "0102030405");
        ApduCommand flags = bytes("000000000000");
        StatusFlagUpdater.updateStatusFlags(bytes("11223344"), table, flags);
        assertArrayEquals(new byte[6], flags.getBytes());
    }

    private static DC_CP_MPP profile(boolean contactless, boolean remote) {
        DC_CP_MPP profile = new DC_CP_MPP();
        if (contactless) {
            ContactlessPaymentData data = new ContactlessPaymentData();
            data.setAID(bytes("A0000000041010"));
            profile.setContactlessPaymentData(data);
        }
        if (remote) {
            RemotePaymentData data = new RemotePaymentData();
            data.setCVR_MaskAnd(bytes("FFFF0000FF00"));
            profile.setRemotePaymentData(data);
        }
        return profile;
    }

    private static CryptoSession session(boolean withMasterKey) {
        return new CryptoSession(withMasterKey ? bytes("11") : null, bytes("22"), bytes("33"), bytes("44"));
    }

    private static ApduCommand bytes(String hex) {
        return new DefaultByteArrayImpl(hex);
    }
}
