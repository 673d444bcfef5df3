package com.elteren.sdk.hce;

import java.util.UUID;

/**
 * Singleton class maintaining the HCE session state.
 *
 */

public class SessionState
{

    /**
     * Created eagerly at class load, so getInstance needs no locking and always returns the same
     * object.
     */
    private static SessionState instance = new SessionState();
    /**
     * Transient, so default Java serialization leaves it out, unlike mode.
     */
    private transient VerificationMethod verification;
    private ContactlessMode mode;

    private SessionState() {
    }

    /**
     * Gets instance
     *
     * @return Session state instance.
     */
    public static SessionState getInstance() {
        return SessionState.instance;
    }

    /**
     * Accepts a UUID; the value is not stored.
     *
     * @param uuid UUID
     */
    public void setUuid(UUID uuid) {
    }

    /**
     * Accepts a device id; the value is not stored.
     *
     * @param deviceId Device id
     */
    public void setDeviceId(String deviceId) {
    }

    /**
     * Gets verification method
     */
    public VerificationMethod getVerification() {
        // Null until setVerification is called.
        return this.verification;
    }

    /**
     * Sets verification method
     * @param verification Cvm
     */
    public void setVerification(VerificationMethod verification) {
        this.verification = verification;
    }

    /**
     * Gets contactless mode
     *
     * @return Contactless mode
     */
    public ContactlessMode getMode() {
        // Null until setMode is called. The instance lives as long as the class, so the value
        // persists between sessions.
        return this.mode;
    }

    /**
     * Sets contactless mode
     *
     * @param mode Contactless mode
     */
    public void setMode(ContactlessMode mode) {
        this.mode = mode;
    }
}
