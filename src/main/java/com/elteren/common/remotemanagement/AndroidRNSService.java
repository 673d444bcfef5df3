package com.elteren.common.remotemanagement;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elteren.sdk.hce.ByteUtils;

import java.io.IOException;

/**
 * Implements RNSServiceApi over GCM. GCM_ID and appToken are static, so every instance reads and
 * writes the same values, while rns_id belongs to each instance.
 */
public class AndroidRNSService implements RNSServiceApi {
    private static volatile String GCM_ID;
    private transient String rns_id;
    private static String appToken;
    protected static final String TAG = "AndroidRNSService";
    private final transient Context ctx;

    public AndroidRNSService(Context ctx, String rns_id) {
        this.ctx = ctx;
        this.rns_id = rns_id;
    }

    /**
     * Registers the application with GCM in the background, trying up to three times.
     * The registration id is stored when registration succeeds.
     */
    @Override

    public void registerApplication() {
        // registerApplication returns before registration finishes, so getRegistrationId can still
        // return the earlier value (or null) right after the call.
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... objects) {

                String msg = "";
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(ctx);
                }
                String regid = null;
                // Up to three attempts; the loop stops at the first non-null id. An IOException is
                // logged and counts as one failed attempt.
                for (int i = 0; i < 3; i++) {
                    try {
                        regid = gcm.register(rns_id);
                        ByteUtils.logDebug("RNS Service: ","RNSID: "+regid);
                    } catch (IOException ex) {
                        ByteUtils.logDebug(TAG, "IOException: " + ex);
                        ByteUtils.logDebug("RNS Service: ","RNSID: "+null);
                    }
                    if(regid != null){
                        break;
                    }
                }

                // The message is built even when every attempt failed, giving "registration
                // ID=null".
                msg = "Device registered, registration ID=" + regid;
                // A failed registration leaves any previously stored id in place.
                if (regid != null) {
                    setGcmId(regid);
                }

                return msg;
            }
        }.execute(null, null, null);

    }

    /**
     * To get the GCM_ID of an application.
     *
     * @return GCM_ID as String
     */
    @Override
    public String getRegistrationId() {
        return GCM_ID;
    }

    /**
     * To set GCM_ID value internally
     */
    @Override
    public void setGcmId(String registrationId) {
        GCM_ID = registrationId;
    }

    @Override
    public void setRnsCmsId(String rns_id) {
        // Only later registerApplication calls use the new id; an id already stored is kept.
        this.rns_id = rns_id;

    }

    /**
     * To set the APP_TOKEN value internally
     *
     * @param appToken the app token
     */
    @Override
    public void setAppToken(String appToken) {
        setAppTokenData(appToken);
    }

    private void setAppTokenData(String token) {
        appToken = token;
    }

    /**
     * To get APP_TOKEN
     *
     * @return String type APP_TOKEN value
     */
    @Override
    public String getAppToken() {
        return appToken;
    }
}
