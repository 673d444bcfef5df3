package com.elteren.common.json;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elteren.common.remotemanagement.ProofContainer;
import com.elteren.common.remotemanagement.ServiceRequest;
import com.elteren.mobile_api.bytes.DefaultByteArrayImpl;
import com.elteren.mobile_api.c.KeyValueStore;
import com.elteren.mobile_api.c.StoreException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteJsonCodecTest {
    private final RemoteJsonCodec codec = new RemoteJsonCodec();

    @Test
    public void serviceRequestIsReadFromTheMessageBytes() {
        String message = "{\"serviceRequestID\":\"R1\",\"serviceID\":\"PROVISION\",\"serviceData\":\"00A4\"}";
        ServiceRequest request = codec.buildServiceRequest(new DefaultByteArrayImpl(message.getBytes(UTF_8)));
        assertEquals("R1", request.getServiceRequestID());
        assertEquals("PROVISION", request.getServiceID());
        assertEquals("00A4", request.getServiceData());
    }

    @Test
    public void proofIsWrittenWithoutClassNames() throws Exception {
        ProofContainer proof = new ProofContainer();
        proof.setDeviceInformation("device");
        proof.setActivationProof("proof");
        JSONObject written = new JSONObject(codec.buildRequestString(proof));
        assertEquals(2, written.length());
        assertEquals("device", written.getString("deviceInformation"));
        assertEquals("proof", written.getString("activationProof"));
    }

    @Test
    public void arrayIsSplitIntoItsObjects() {
        assertArrayEquals(new String[] {"{\"a\":1}", "{\"b\":2}", "{\"c\":3}"},
                codec.splitJsonArray("[{\"a\":1},{\"b\":2},{\"c\":3}]"));
        assertArrayEquals(new String[] {"{\"a\":1}"}, codec.splitJsonArray("[{\"a\":1}]"));
    }

    @Test
    public void storeReadsValuesAndSectionsAndRefusesMissingOnes() throws Exception {
        KeyValueStore store = codec.parseStore("{\"id\":\"7\",\"card\":{\"active\":true}}");
        assertEquals("7", store.get("id"));
        assertTrue(store.getSection("card").getBoolean("active"));
        assertFalse(store.contains("other"));
        try {
            store.get("other");
            fail();
        } catch (StoreException expected) {
            // missing key
        }
        assertNull(codec.parseStore("{not json"));

        KeyValueStore created = codec.createStore();
        created.put("k", "v");
        assertEquals("{\"k\":\"v\"}", created.getName());
    }
}
