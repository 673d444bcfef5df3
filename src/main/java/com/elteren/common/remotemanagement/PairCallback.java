/*
 * Single-method callback that delivers a title and a message string.
 */
package com.elteren.common.remotemanagement;

public interface PairCallback {
    void onPairReceived(String title, String message);
}
