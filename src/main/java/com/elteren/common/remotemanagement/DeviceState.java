/*
 * Enumerates device conditions, each paired with a fixed lowercase status string that getStatus
 * returns.
 */
package com.elteren.common.remotemanagement;

/**
 * RemoteStatus.updateReasonCode maps only ROOTED, TAMPERED, USBCONNECTED and OK; the two IGNORE
 * constants leave its reason code as it was.
 */
public enum DeviceState {
    ROOTED("rooted"), TAMPERED("tampered"), USBCONNECTED("usbconnected"), OK(
            "ok"), IGNOREROOTED("ignorerooted"), IGNORETAMPERED(
            "ignoretampered");

    private String status;

    private DeviceState(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

}
