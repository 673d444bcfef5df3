package com.elteren.common.userinterface;

/**
 * User interface listener that the CMS service keeps (CMSService.registerUIListener); null
 * detaches it.
 */
public interface UiListener {
}
