package com.elteren.common.userinterface;

/**
 * The host application's listener for CMS events, registered through SDKServices.registerListener
 * with the CMS service as its UiListener.
 */
public interface CmsUiListener extends UiListener {
}
