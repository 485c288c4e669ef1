package edu.normerix.aits.billing.engine;

import edu.normerix.aits.billing.utils.Constants;

import java.io.IOException;

/**
 * Contract for a payment backend. Each operation takes its input from a BillingBundle, writes
 * results into the supplied BillingResponse, and returns an error code. Network failures surface
 * as IOException. Constants is extended so implementors share its values.
 */
public interface Engine extends Constants {
	
	/**
	 * Process a sale.
	 * 
	 * @param bundle the billing data
	 * @param response receives the result
	 * @return error code
	 * @throws IOException Socket exception 
	 */
	int processSale(BillingBundle bundle, BillingResponse response) throws IOException;

	
	/***
	 * Process refund
	 *
	 * @param bundle the billing data
	 * @param response receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int processRefund(BillingBundle bundle, BillingResponse response) throws IOException;

	/**
	 * Process a credit
	 * 
	 * @param bundle the billing data
	 * @param response receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int processCredit(BillingBundle bundle, BillingResponse response) throws IOException; 
	
	

	/**
	 * Only preauth a transaction.
	 * 
	 * @param bundle the billing data
	 * @param response receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int processPreauth(BillingBundle bundle, BillingResponse response) throws IOException;
	

	/**
	 * Verify and store the card.
	 * @param bundle the billing data
	 * @param response receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int verifyAndStoreCard(BillingBundle bundle, BillingResponse response) throws IOException;
	
	/**
	 * Update stored card
	 * @param bundle the billing data
	 * @param response receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int updateCard(BillingBundle bundle, BillingResponse response) throws IOException;
	
	/**
	 * Unstore the card
	 * @param bundle the billing data
	 * @param response receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int unstoreCard(BillingBundle bundle, BillingResponse response) throws IOException;
}
