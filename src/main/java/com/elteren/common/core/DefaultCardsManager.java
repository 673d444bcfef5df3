/*
 * Declares how callers check whether a card profile is eligible, set or clear its default flag,
 * report status changes and removals, and read back the currently active card.
 */
package com.elteren.common.core;

import com.elteren.common.core.mcbpcards.CardProfile;
import com.elteren.common.userinterface.CardEligibility;

public interface DefaultCardsManager {

	
	public boolean isCardEligible(CardProfile card);

	public void setCardDefault(CardProfile card, boolean isDefault, CardEligibility cardEligibilityEnum);

	public void onCardStatusChanged(CardProfile card, CardEligibility eligibility);

	public void onCardRemoved(CardProfile card, CardEligibility eligibility);
	
	public CardProfile getActiveCard();
	

}
