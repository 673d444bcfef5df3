/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services
 * (play-services-gcm), which is not served by the package registries this build uses. It keeps
 * only what AndroidRNSService calls: getInstance(Context) and register(String...). Instead of
 * asking Google's servers, register derives the registration id from what it is given: the
 * application's package name and the sender ids. The same application and senders always get the
 * same id; other senders get another id.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * Returns the one instance, made on the first call with the application context.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Registers the application for messages from the given senders and returns the registration
     * id: the URL-safe Base64 SHA-256 digest of the package name and the sender ids.
     *
     * @throws IllegalArgumentException if no sender id is given
     * @throws IOException if the id cannot be made
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder source = new StringBuilder(context.getPackageName());
        for (String senderId : senderIds) {
            if (senderId == null || senderId.length() == 0) {
                throw new IllegalArgumentException("Empty senderId");
            }
            source.append(':').append(senderId);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(source.toString().getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("Registration id cannot be made", e);
        }
    }
}
