/*
 * Empty class, used as the request type of CMSService.sendInformation.
 */
package com.elteren.common.remotemanagement;

public class InformationRequest {

}
