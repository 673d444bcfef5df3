package com.elteren.common.remotemanagement;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteManagementTest {

    @Test
    public void registrationStoresTheIdFromThePushService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RNSServiceApi rns = new AndroidRNSService(context, "1029384756");
        rns.setGcmId(null);
        rns.registerApplication();
        for (int i = 0; i < 6000 && rns.getRegistrationId() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(rns.getRegistrationId());
    }

    @Test
    public void paymentInstrumentIdIsReadFromThePayload() throws Exception {
        CMSActivationTask task = new PaymentInstrumentResultTask(null, new DefaultByteArrayImpl(
                "[{\"paymentInstrumentId\":\"PI-42\",\"state\":\"ACTIVE\"}]".getBytes(UTF_8)));
        task.execute();
        assertEquals("PI-42", task.getResult());
    }

    @Test
    public void reasonCodeFollowsTheDeviceStateExceptIgnoredOnes() {
        RemoteStatus status = new RemoteStatus();
        status.updateReasonCode(DeviceState.TAMPERED);
        assertEquals(ReasonCode.TAMPER_DETECTED_GCM_PROCESSING, status.getReasonCode());
        status.updateReasonCode(DeviceState.IGNOREROOTED);
        assertEquals(ReasonCode.TAMPER_DETECTED_GCM_PROCESSING, status.getReasonCode());
        status.updateReasonCode(DeviceState.OK);
        assertEquals(ReasonCode.OK, status.getReasonCode());
    }

    @Test
    public void payloadOfFiftyFourBytesIsSplitFourteenThirtyTwoEight() {
        byte[] bytes = new byte[54];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        PayloadLayout layout = new PayloadLayout(new DefaultByteArrayImpl(bytes));
        assertEquals(14, layout.getFirst().getLength());
        assertEquals(14, layout.getSecond().getByte(0));
        assertEquals(32, layout.getSecond().getLength());
        assertEquals(46, layout.getThird().getByte(0));
        assertEquals(8, layout.getThird().getLength());
        try {
            new PayloadLayout(new DefaultByteArrayImpl(new byte[53]));
            fail();
        } catch (IllegalArgumentException expected) {
            // wrong length
        }
    }
}
