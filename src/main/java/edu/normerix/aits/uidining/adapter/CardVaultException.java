package edu.normerix.aits.uidining.adapter;

/**
 * Thrown by CardVault when a card can't be saved.
 */
public class CardVaultException extends Exception {

	public CardVaultException(String message) {
		super(message);
	}
}
