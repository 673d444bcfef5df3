/*
 * Empty class, used as the result type of CMSService.sendInformation.
 */
package com.elteren.common.remotemanagement;

public class InformationResult {

}
