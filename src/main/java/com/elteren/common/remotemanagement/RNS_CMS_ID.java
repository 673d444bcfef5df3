/*
 * Empty class with no fields or methods of its own.
 */
package com.elteren.common.remotemanagement;

public class RNS_CMS_ID {
}
