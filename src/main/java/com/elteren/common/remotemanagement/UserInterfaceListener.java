/*
 * Supplies two strings on demand through getFirstText and getSecondText.
 */
package com.elteren.common.remotemanagement;

public interface UserInterfaceListener {
    String getFirstText();
    String getSecondText();
}
