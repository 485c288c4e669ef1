/*
 * Shared constants for intent extra keys, line-item descriptions, numeric result codes for token
 * verification and each transaction kind, and dialog tags. BillingUtils implements this interface
 * so it can use the tags unqualified. Its showDialog compares the given tag with equals to pick
 * which dialog to build, and the same string becomes the fragment tag it uses to find and remove
 * an earlier dialog. ErrorDialog also checks two of the tags to decide whether to pull error data
 * from its host.
 */
package edu.normerix.aits.billing.utils;

public interface Constants {

    public static final String DESCRIPTION_LINE_ITEM_SHIPPING = "Shipping";
    public static final String DESCRIPTION_LINE_ITEM_TAX = "Tax";
    /**
     * Fields declared in an interface are implicitly public, static and final, so this value and
     * WALLET_ENVIRONMENT are constants even without the final keyword.
     */
    public static String CURRENCY_CODE_USD = "USD";
    public static int WALLET_ENVIRONMENT = 0;
    /**
     * Each extra key's value is its own name, which keeps every key distinct within this list.
     */
    public static final String EXTRA_MERCHANT_TRANSACTION_ID = "EXTRA_MERCHANT_TRANSACTION_ID";
    public static final String EXTRA_CALLBACK_ACTIVITY = "EXTRA_CALLBACK_ACTIVITY";
    public static final String EXTRA_BROADCAST_ACTION = "EXTRA_BROADCAST_ACTION";
    public static final String EXTRA_ITEM_IDS = "EXTRA_ITEM_IDS";
    public static final String EXTRA_FULL_WALLET = "EXTRA_FULL_WALLET";
    public static final String EXTRA_MERCHANT_NAME = "EXTRA_MERCHANT_NAME";
    public static final String EXTRA_DISABLE_CREDIT_CARD = "EXTRA_DISABLE_CREDIT_CARD";
    public static final String EXTRA_DISABLE_WALLET = "EXTRA_DISABLE_WALLET";
    public static final String EXTRA_MASKED_WALLET = "EXTRA_MASKED_WALLET";
    public static final String EXTRA_CUSTOM_FULL_WALLET = "EXTRA_CUSTOM_FULL_WALLET";
    public static final String EXTRA_CONFIRMATION_NUMBER = "EXTRA_CONFIRMATION_NUMBER";

    public static final int ENGINE_TCLINK           = 1;
    public static final int PROMOTION_ITEM          = 2;
    // token verification response codes
    public static final int VERIFY_APPROVED           = 0;
    public static final int VERIFY_DECLINED           = 1;
    public static final int VERIFY_FAILED_GENERIC_ERROR           = 2;
    public static final int VERIFY_FAILED_NETWORK_ERROR    = 3;
    // one time
    public static final int SALE_APPROVED           = 4;
    public static final int SALE_DECLINED           = 5;
    public static final int SALE_FAILED_GENERIC_ERROR      = 6;
    public static final int SALE_FAILED_NETWORK_ERROR      = 7;
    public static final int REFUND_APPROVED           = 8;
    public static final int REFUND_DECLINED           = 9;
    public static final int REFUND_FAILED_GENERIC_ERROR      = 10;
    public static final int REFUND_FAILED_NETWORK_ERROR      = 11;
    // unstore transaction
    public static final int UNSTORE_APPROVED           = 12;
    public static final int UNSTORE_DECLINED           = 13;
    public static final int UNSTORE_FAILED_GENERIC_ERROR      = 14;
    public static final int UNSTORE_FAILED_NETWORK_ERROR      = 15;
    // update transaction
    public static final int UPDATE_APPROVED           = 16;
    public static final int UPDATE_DECLINED           = 17;
    public static final int UPDATE_FAILED_GENERIC_ERROR      = 18;
    public static final int UPDATE_FAILED_NETWORK_ERROR      = 19;
    // credit transaction
    public static final int CREDIT_APPROVED = 20;
    public static final int CREDIT_DECLINED = 21;
    public static final int CREDIT_FAILED_GENERIC_ERROR      = 22;
    public static final int CREDIT_FAILED_NETWORK_ERROR      = 23;
    // pre_auth transaction
    public static final int PREAUTH_APPROVED = 24;
    public static final int PREAUTH_DECLINED = 25;
    public static final int PREAUTH_FAILED_GENERIC_ERROR      = 26;
    public static final int PREAUTH_FAILED_NETWORK_ERROR      = 77;

    /**
     * Tags are matched by string value, so callers must pass these exact constants. Showing a tag
     * again first removes whatever dialog is already registered under it.
     */
    public static final String NETWORK_ERROR_DIALOG = "network_error_dialog";
    public static final String MAX_ATTEMPTS_DIALOG = "max_attemps_dialog";
    public static final String GENERIC_ERROR_DIALOG = "generic_error_dialog";
    public static final String INVALID_CREDENTIALS_DIALOG = "invalid_credentials_dialog";
    public static final String LOADING_DIALOG = "loading_dialog";
    /**
     * With GENERIC_ERROR_DIALOG, this tag makes ErrorDialog.onCreate fetch the failed response
     * Bundle from a checkout or add-card host and append it to the message.
     */
    public static final String PROCESS_TRANSACTION_ERROR_DIALOG = "PROCESS_TRANSACTION_ERROR_DIALOG";
}
