package com.elteren.common.core.lde;

import com.elteren.common.core.mcbpcards.CardProfile;

/**
 * Abstraction for result code from card query
 */
public class GetAllCardResult
{
	/**
	 *  EMV Profile for a provisioned card
	 */
	private CardProfile cards[];
	/**
	 * Result of operation
	 */
	private GetAllCardResultCode resultCode;
	/**
	 * Gets result of operation
	 * @return result of operation
	 */
	public GetAllCardResultCode getResultCode() {
		return resultCode;
	}
	/**
	 * Sets result of operation
	 * @param resultCode result of operation
	 */
	public void setResultCode(GetAllCardResultCode resultCode) {
		this.resultCode = resultCode;
	}
	/**
	 * get card profile array for all cards
	 * @return the card profiles tokenized for all cards
	 */
	public CardProfile[] getCards() {
		// Precondition: setCards has been given a non-null array, because the field starts null. A
		// copy is returned, so callers cannot replace the stored entries.
		CardProfile[] copy=new CardProfile[cards.length];
		System.arraycopy(cards, 0, copy, 0, cards.length);
		return copy;
	}
	/**
	 * Sets card profiles for all cards
	 * @param cards card profiles for all cards
	 */
	public void setCards(CardProfile[] cards) {
		// A null argument is ignored and any earlier array is kept. Otherwise a copy of the array
		// is stored.
		if(cards!=null)
		{
			this.cards = new CardProfile[cards.length];
			System.arraycopy(cards, 0, this.cards, 0, cards.length);
		}
		
	}
}
