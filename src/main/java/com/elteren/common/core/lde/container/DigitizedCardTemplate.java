/*
 * Groups one card's id with a UserInteractionContainer and a MobilePaymentContainer, both built
 * from the same DC_CP profile and SUK list, plus an event listener that is set separately. The
 * user-interaction part receives only the SUK count. The payment container keeps the list object
 * itself, so later removals there do not change that count.
 */
package com.elteren.common.core.lde.container;

import com.elteren.common.core.lde.data.DcSuk;
import com.elteren.common.core.mcbpcards.profile.DC_CP;
import com.elteren.sdk.hce.ByteUtils;

import java.util.List;

/**
 * Groups one card's id, user-interaction data, payment container and an optional event listener.
 */
public class DigitizedCardTemplate {
    private UserInteractionContainer userInteraction;
    /**
     * Null until setListener is called; the constructor never sets it.
     */
    private CardEventListener listener;
    private MobilePaymentContainer mobilePaymentContainer;
    private String dcId;

    /**
     * dcCp must be non-null; its BL part feeds the user-interaction container and its MPP part
     * feeds the payment container.
     */
    public DigitizedCardTemplate(String dcId, DC_CP dcCp, List<DcSuk> dcSukList) {
        {
            ByteUtils.logDebug("DigitizedCardTemplete", "DigitalizedCardTemplate");
            setDcId(dcId);
            // The SUK count goes to the user-interaction container; a null dcSukList fails here,
            // before the payment container is built.
            userInteraction = new UserInteractionContainer(dcCp.getDC_CP_BL(), dcSukList.size());
            ByteUtils.logDebug("DigitizedCardTemplete", "UserInteractionContainer");
            mobilePaymentContainer = new MobilePaymentContainer(dcCp.getDC_CP_MPP(), dcSukList);
            ByteUtils.logDebug("DigitizedCardTemplete", "DigitalizedCardTemplate complete");
        }
    }

    public UserInteractionContainer getUserInteraction() {
        return userInteraction;
    }

    public void setUserInteraction(UserInteractionContainer userInteraction) {
        this.userInteraction = userInteraction;
    }

    public CardEventListener getListener() {
        return listener;
    }

    public void setListener(CardEventListener listener) {
        this.listener = listener;
    }

    public MobilePaymentContainer getMobilePaymentContainer() {
        return mobilePaymentContainer;
    }

    public void setMobilePaymentContainer(MobilePaymentContainer mobilePaymentContainer) {
        this.mobilePaymentContainer = mobilePaymentContainer;
    }

    /**
     * Requires a listener from setListener, else this throws a NullPointerException; null is
     * passed as the event information.
     */
    public void resetListener() {
        listener.onStatusChanged(null);
    }

    public String getDcId() {
        return dcId;
    }

    public void setDcId(String dcId) {
        this.dcId = dcId;
    }
}
