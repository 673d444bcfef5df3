package com.elteren.common.remotemanagement;

/**
 * Callback that receives one String.
 */
public interface StringCallback {
    void onValue(String s);
}
