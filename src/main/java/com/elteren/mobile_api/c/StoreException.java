/*
 * Checked exception thrown by the store's get, getBoolean and getSection lookups.
 */
package com.elteren.mobile_api.c;

public class StoreException extends Exception {
}
