/*
 * Callback interface with a single no-argument, no-result method, onComplete.
 */
package com.valdelia.trust;

public interface CompletionCallback {
    void onComplete();
}
