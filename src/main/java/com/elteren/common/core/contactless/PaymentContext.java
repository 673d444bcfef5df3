/*
 * Shared holder for one payment flow. It keeps the active PaymentEngine state, the chosen profile,
 * the CryptoSession card, and lazily created CardSession and SessionPayload objects. States move
 * the flow forward by passing their successor to setState.
 */
package com.elteren.common.core.contactless;

import com.elteren.common.core.payment.CryptoSession;
import com.elteren.common.core.payment.PaymentEngine;
import com.elteren.common.core.mcbpcards.profile.DC_CP_MPP;
import com.elteren.mobile_api.storage.StringSink;
import com.elteren.mobile_api.storage.StoreFactory;

public class PaymentContext {
    private CardSession data;
    private SessionPayload store;
    private DC_CP_MPP profile;
    private CryptoSession card;
    private final StringSink eventListener = StoreFactory.getInstance().createStore(this);
    private PaymentEngine state;

    public CardSession getData() {
        // Lazy creation, unsynchronized. Two threads making the first call at once could each
        // create their own CardSession.
        if (data == null) {
            data = new CardSession();
        }
        return data;
    }

    public void setData(CardSession data) {
        this.data = data;
    }

    public SessionPayload getStore() {
        if (store == null) {
            store = new SessionPayload();
        }
        return store;
    }

    public PaymentEngine getState() {
        return state;
    }

    public void setState(PaymentEngine state) {
        this.state = state;
    }

    public DC_CP_MPP getProfile() {
        return profile;
    }

    public void setProfile(DC_CP_MPP profile) {
        this.profile = profile;
    }

    public CryptoSession getCard() {
        return card;
    }

    public void setCard(CryptoSession card) {
        this.card = card;
    }

    /**
     * Wipes and releases the card session.
     */
    public void releaseCard() {
        // The null check and the reset make later calls do nothing once the card has been
        // released.
        if (card != null) {
            card.wipe();
            card = null;
        }
    }
}
