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
	 * @param o the billing data
	 * @param r receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int processRefund(BillingBundle o, BillingResponse r) throws IOException;

	/**
	 * Process a credit
	 * 
	 * @param o the billing data
	 * @param r receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int processCredit(BillingBundle o, BillingResponse r) throws IOException; 
	
	

	/**
	 * Only preauth a transaction.
	 * 
	 * @param o the billing data
	 * @param r receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int processPreauth(BillingBundle o, BillingResponse r) throws IOException;
	

	/**
	 * Verify and store the card.
	 * @param o the billing data
	 * @param r receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int verifyAndStoreCard(BillingBundle o, BillingResponse r) throws IOException;
	
	/**
	 * Update stored card
	 * @param o the billing data
	 * @param r receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int updateCard(BillingBundle o, BillingResponse r) throws IOException;
	
	/**
	 * Unstore the card
	 * @param o the billing data
	 * @param r receives the result
	 * @return error code
	 * @throws IOException Socket exception
	 */
	int unstoreCard(BillingBundle o, BillingResponse r) throws IOException;
}
