package com.elteren.common.remotemanagement;

import android.content.Context;

import java.lang.reflect.Method;

import app.whitebox.ByteUtils;

import com.elteren.common.core.RnsConfig;
import com.elteren.common.core.SDKManager;
import com.elteren.common.core.lde.container.CardSecrets;
import com.elteren.common.crypto.Crypto;
import com.elteren.common.request.RequestBuilder;
import com.elteren.common.request.RequestKey;
import com.elteren.common.request.RequestPath;
import com.elteren.common.request.http.HttpsClient;
import com.elteren.mobile_api.bytes.ApduCommand;
import com.elteren.mobile_api.util.runtime.reflect.ReflectionLoader;
import com.elteren.mobile_api.service.StateListener;

import org.json.simple.JSONObject;

/**
 * Listener for a payment run. onReady and onDone only log, while doInBackground computes an auth code and
 * posts a token request.
 */
public class MakePaymentActivationTask implements
        StateListener {

    final String paymentInstrumentId;
    final CMSService service;

    private static final short[] ENCODED_CHARS = {83, -12, -46, -17, 287, 301, 362, 236, 311, 292, 298, 294, 309, 285,
            316, 297, 287, 301, 290, 312, 286, 320, 350, 246, 287, 301, 299, 297, 300, 363, 231, 312, 291, 297, 294, 314,
            291, 311, 286, 312, 293, 301, 291, 307, 290, 293, 369, -357, 287, 301, 362, 236, 311, 292, 298, 294, 309,
            285, 316, 297, 287, 301, 290, 312, 286, 320, 350, 236, 297, 312, 292, 296, 306, 305, 297, 284, 306, 358, 247,
            276, 304, 314, 285, 368, -370};
    private static int charKey = 163;

    public MakePaymentActivationTask(CMSService service, String paymentInstrumentId) {
        this.service = service;
        this.paymentInstrumentId = paymentInstrumentId;
    }

    /**
     * Called before the main work runs.
     */
    @Override
    public void onReady() {
        ByteUtils.logMessage("Make payment ", "onPreExecute");
    }

    /**
     *
     * Performs the operations and pulls tokens from cloud.
     *
     */
    @Override
    public void doInBackground() {
        // The MAC step needs the fingerprint derived from the first card key, so those two steps
        // cannot be swapped.
        try {
            try {
                // These lookups pass declaredOnly true. Later lookups of the same names use
                // getMethod, which finds only public methods, inherited ones included.
                RnsConfig rnsConfig = (RnsConfig) invokeServiceAccessor("\u02cb", true);
                CardSecrets cardSecrets = (CardSecrets) invokeServiceAccessor("\u02ce", true);
                ApduCommand calculatedFingerprint = rnsConfig.encryptPayload(
                        cardSecrets.getFirstKey().getHexString());
                ByteUtils.logMessage("", "Unique Id: "
                        + ((CardSecrets) invokeServiceAccessor("\u02ce", false)).getFirstKey().getHexString());
                ByteUtils.logMessage("", "IMEI: "
                        + ((RnsConfig) invokeServiceAccessor("\u02cb", false)).getWalletId());

                ByteUtils.logMessage("", "Calculated Mobile FingerPrint: "
                        + calculatedFingerprint.getHexString());

                MacBuilder macBuilder = new MacBuilder()
                        .withCipher((Crypto) invokeServiceAccessor("\u02cf", true))
                        .withFirst(((CardSecrets) invokeServiceAccessor("\u02ce", false)).getFirstKey());
                ApduCommand emptyValue;
                try {
                    Object[] args = {""};
                    // 163 & 5 gives 1, so the arguments are (1, 0, 43). That yields a 38-char name
                    // whose deltas come from indices 48 through 84, the end of the table. Changing
                    // charKey moves this name.
                    byte lengthKey = (byte) (charKey & 5);
                    byte valueKey = (byte) (lengthKey - 1);
                    emptyValue = (ApduCommand) ReflectionLoader
                            .loadClass(decodeChars(lengthKey, valueKey, (byte) (valueKey | 0x2b)))
                            .getDeclaredConstructor(String.class).newInstance(args);
                } catch (Throwable e) {
                    // Unwraps the constructor's InvocationTargetException. An exception with no
                    // cause becomes a NullPointerException.
                    throw e.getCause();
                }
                ApduCommand authCode = macBuilder
                        .withSecond(emptyValue)
                        .withThird(calculatedFingerprint)
                        .computeMac();
                ByteUtils.logMessage("", "Calculated AuthCode");

                String calculatedAuthCodeString = authCode.getHexString();
                try {
                    Object[] args = {calculatedAuthCodeString};
                    byte key = (byte) 0;
                    // This uses the same class and method name as the service accessor. The
                    // overload is picked by parameter list, here a single String.
                    ReflectionLoader.loadClass(decodeChars(key, key, (byte) (key - 1)))
                            .getDeclaredMethod("\u02cb", String.class).invoke(null, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }

            } catch (Exception e) {
                // Failures while computing the auth code are ignored.
            }
            // The inner catch swallows only Exceptions. An Error thrown above skips it and reaches
            // rethrow.
            ByteUtils.logMessage("Make payment ",  "onRun");
            Context context = (Context) invokeServiceAccessor("\u0971", false);
            HttpsClient httpsClient = new HttpsClient(context);
            String requestValue;
            try {
                byte key = (byte) 0;
                // A null parameter-type array and a null argument array select and call the
                // no-argument overload of the same name.
                requestValue = (String) ReflectionLoader.loadClass(decodeChars(key, key, (byte) (key - 1)))
                        .getDeclaredMethod("\u02cb", (Class<?>[]) null).invoke(null, (Object[]) null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            RequestBuilder requestBuilder = new RequestBuilder(RequestKey.GET_TOKEN, requestValue, "");

            // The body nests the request header and a pull-tokens object holding the MPA id and
            // this instrument's id.
            JSONObject pullTokensInput = new JSONObject();
            pullTokensInput.put(RequestKey.UNIQUE_ID.key(),
                    SDKManager.getCMSService().getCMSMpaId());
            pullTokensInput.put(RequestKey.PAYMENT_INSTRUMENT_ID.key(), paymentInstrumentId);

            JSONObject request = new JSONObject();
            request.put(RequestKey.REST_REQUEST_HEADER.key(), requestBuilder.toJsonObject());
            request.put(RequestKey.PULL_TOKENS_INPUT.key(), pullTokensInput);
            ByteUtils.logMessage("URL Make payment ",  ":"
                    + ((CardSecrets) invokeServiceAccessor("\u02ce", false)).getKeyId()
                    + RequestPath.GETTOKENS.path());
            // The target URL is the card secrets' key id followed by the get-tokens path.
            httpsClient.post(
                    ((CardSecrets) invokeServiceAccessor("\u02ce", false)).getKeyId()
                            + RequestPath.GETTOKENS.path(), request.toJSONString(), null);
            ByteUtils.logMessage("Make payment ",
                    "response received");
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves doInBackground unchanged. rethrow only hides it from
            // the compiler.
            throw rethrow(thrown);
        }
    }

    /**
     *
     * Called after the main work has run.
     *
     */
    @Override
    public void onDone() {
        ByteUtils.logMessage("Make payment ",
                "onPostExecute");
    }

    // Calls a static accessor that takes the service; the accessor is found by reflection.
    private Object invokeServiceAccessor(String methodName, boolean declaredOnly) throws Throwable {
        // The owner and its one parameter type come from the same decoded name, so service must be
        // an instance of the declaring class. When declaredOnly is true, getDeclaredMethod
        // searches this class only, at any access level. When false, getMethod searches public
        // methods, inherited ones included.
        CMSService target = service;
        try {
            Object[] args = {target};
            byte key = (byte) 0;
            Class<?> owner = ReflectionLoader.loadClass(decodeChars(key, key, (byte) (key - 1)));
            Class<?>[] parameterTypes = new Class<?>[1];
            parameterTypes[0] = ReflectionLoader.loadClass(decodeChars(key, key, (byte) (key - 1)));
            Method accessor = declaredOnly
                    ? owner.getDeclaredMethod(methodName, parameterTypes)
                    : owner.getMethod(methodName, parameterTypes);
            return accessor.invoke(null, args);
        } catch (Throwable e) {
            // Unwraps InvocationTargetException. An exception with no cause turns into a
            // NullPointerException.
            throw e.getCause();
        }
    }

    // Decodes an obfuscated string from the encoded char table.
    private static String decodeChars(byte lengthKey, byte valueKey, byte indexKey) {
        int index = indexKey;
        int position = -1;
        // With (0, 0, -1) the result is 45 chars, with deltas from indices 4 through 47. The
        // second name in the table uses indices 48 through 84.
        int length = 45 - 7 * lengthKey;
        int value = 99 - 2 * valueKey;
        index += 4;
        short[] source = ENCODED_CHARS;
        char[] result = new char[length];
        int last = length - 1;
        int previous = 0;
        int delta = 0;
        boolean advance = false;
        if (source == null) {
            previous = index;
            delta = value;
            advance = true;
        }
        while (true) {
            if (advance) {
                // Each later char is the previous one minus the next entry plus 299, truncated to
                // 16 bits.
                value = previous - delta + 299;
            }
            position++;
            index++;
            result[position] = (char) value;
            if (position == last) {
                return new String(result);
            }
            previous = value;
            delta = source[index];
            advance = true;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
