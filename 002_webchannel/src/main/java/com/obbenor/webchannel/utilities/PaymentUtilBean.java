package com.obbenor.webchannel.utilities;

import com.obbenor.webchannel.core.IWCContext;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Utility class for getting key payment attributes
 * 
 */
public class PaymentUtilBean {

    /**
     * Get the value from the encryption rules for the given element name.
     * 
     * @param String
     *            element name
     * @param IWCContext
     *            current context
     * @return String Encrypted Element Name
     * 
     */
    public String getEncryptionRuleValue(String eleName, IWCContext wcContext) {
        // Every method in this bean delegates to the static PaymentUtil method of the same name,
        // so it holds no state and any rule lives in PaymentUtil. It presumably exists so callers
        // that need an instance rather than static calls can reach these helpers.
        return PaymentUtil.getEncryptionRuleValue(eleName, wcContext);
    }

    /**
     * Get the formatted Credit Card Expiration Date from the given month and
     * year.
     * 
     * @param String
     *            Credit Card Expiration Month
     * @param String
     *            Credit Card Expiration year
     * @return String Formatted Credit Card expiration Date
     * 
     */
    public String getFormattedCreditCardExpDate(String month, String year) {
        // Month and year are passed through unchanged; the formatted result is the value
        // getCreditCardExpMonth and getCreditCardExpYear take back apart.
        return PaymentUtil.getFormattedCreditCardExpDate(month, year);
    }

    /**
     * Return a map containing months List.
     */
    public Map getMonths(String molist, IWCContext wcContext) {
        // The molist argument is passed straight to PaymentUtil; this bean does not interpret it.
        return PaymentUtil.getMonths(molist, wcContext);
    }

    /**
     * Return a map containing years List.
     */
    public Map getYears(String molist, IWCContext wcContext) {
        // The parameter is named molist here as well, even though this returns the years map.
        return PaymentUtil.getYears(molist, wcContext);
    }

    /**
     * Get the Payment Expiration Month from the formatted expiration date
     * 
     * @param String
     *            Formatted Credit card expiration Date
     * @param IWContext
     *            wcContext
     */
    public String getCreditCardExpMonth(String formattedDate,
            IWCContext wcContext) {
        // The input is expected in the format produced by getFormattedCreditCardExpDate.
        return PaymentUtil.getCreditCardExpMonth(formattedDate, wcContext);
    }

    /**
     * Get the Payment Expiration Year from the formatted expiration date
     * 
     * @param String
     *            Formatted Credit card expiration Date
     * @param IWContext
     *            wcContext
     */

    public String getCreditCardExpYear(String formattedDate,
            IWCContext wcContext) {
        return PaymentUtil.getCreditCardExpYear(formattedDate, wcContext);

    }

    /**
     * This method obtains the payment method element of the given customer
     * 
     * @param String
     *            Passed CustomerId
     * @param String
     *            Payment Key
     * @param IWCContext
     *            wcContext
     * @return Element All attributes and element of the payment method
     * 
     */
    public Element getPaymentElemForCopy(String customerId, String paymentKey,
            IWCContext wcContext) {
        // Looks up a payment method by customer and payment key only; the overload below also
        // narrows it by customer contact.
        return PaymentUtil
                .getPaymentElemForCopy(customerId, paymentKey, wcContext);
    }

    /**
     * This method obtains the payment method element of the given customer
     * contact
     * 
     * 
     * @param String
     *            Passed CustomerId
     * @param String
     *            Passed CustomerContactId
     * @param String
     *            Payment Key
     * @param IWCContext
     *            wcContext
     * @return Element All attributes and element of the payment method
     * 
     */
    public Element getPaymentElemForCopy(String customerId,
            String customerContactId, String paymentKey, IWCContext wcContext) {
        // Same lookup as the three-argument overload but scoped to a customer contact.
        return PaymentUtil.getPaymentElemForCopy(customerId, customerContactId,
                paymentKey, wcContext);

    }

    /**
     * This method will check if CreditCardNo field in AdditionalAttribute
     * element is marked for encryption.
     * 
     * @param IWCContext
     *            wcContext
     * @return boolean Returns True or False depending on the field is enabled
     *         for encryption or not
     * 
     */
    public boolean isEncryptAddlAttributeForCC(IWCContext wcContext) {
        // Needs the context to read the encryption rules, unlike getEncryptedName and
        // getEncryptedExpDate, which take no arguments.
        return PaymentUtil.isEncryptAddlAttributeForCC(wcContext);
    }

    /**
     * This method will give the encrypted rule value for the Name on card.
     * 
     * @return String
     * 
     */
    public String getEncryptedName() {
        return PaymentUtil.getEncryptedName();
    }

    /**
     * This method will give the encrypted rule value for the Credit Card
     * Expiry Date.
     * 
     * @return String
     * 
     */
    public String getEncryptedExpDate() {
        return PaymentUtil.getEncryptedExpDate();
    }

    /**
     * Returns the complete URL to make a tokenized credit card request to the
     * Credit Card Vault.
     * 
     * @param wcContext
     *            the current context.
     * @param strCreditCardTokenId
     *            the credit card token.
     * @param ccDispValue
     *            the element display value for the credit card number.
     * @param uniq
     *            the tab which called for card tokenize
     * @param cssURLwithContext -
     *            css file url with context
     * @param resetModelType -
     *            the data type
     * @return java.lang.String the tokenized credit card retrieval url.
     * 
     */
    public String getCCVaultURL(IWCContext wcContext,
            String strCreditCardTokenId, String ccDispValue, String uniq,
            String cssURLwithContext, String resetModelType) {

        // Unlike getCCVaultURLwithoutParams, this builds the URL with the token, display value,
        // tab, CSS and model type arguments included.
        return PaymentUtil.getCCVaultURL(wcContext, strCreditCardTokenId,
                ccDispValue, uniq, cssURLwithContext, resetModelType);
    }

    /**
     * Returns the complete URL to the Card Tokenizer Path.
     * 
     * @param wcContext
     *            the current context.
     * @param ccDispValue
     *            the element display value for the credit card number.
     * @param uniq
     *            the tab which called for card tokenize
     * @param cssURLwithContext -
     *            css file url with context
     * @param resetModelType -
     *            the data type
     * @return java.lang.String url to perform the tokenized credit card
     *         retrieval.
     */

    public String getCardTokenizerActionURL(IWCContext wcContext,
            String ccDispValue, String uniq,
            String cssURLwithContext, String resetModelType) {
        // Takes no token id, unlike getCCVaultURL.
        return PaymentUtil.getCardTokenizerActionURL(wcContext,
                ccDispValue, uniq, cssURLwithContext,
                resetModelType);

    }

    /**
     * Returns the complete URL to the new Tokenizer Path.
     * 
     * @param wcContext
     * 
     *            IWCContext object of the session
     * 
     * @return java.lang.String url to perform the tokenized credit card
     *         retrieval.
     */

    public String getNewTokenizerActionURL(IWCContext wcContext) {
        return PaymentUtil.getNewTokenizerActionURL(wcContext);

    }

    /**
     * Get the token request URL without parameters
     * 
     */

    public String getCCVaultURLwithoutParams(IWCContext wcContext) {

        return PaymentUtil.getCCVaultURLwithoutParams(wcContext);
    }

    /**
     * Returns the Session Token
     * 
     */

    public String getSessionToken(IWCContext wcContext) {

        return PaymentUtil.getSessionToken(wcContext);
    }

    /**
     * Returns true if need to tokenize
     * 
     */

    public boolean isTokenizationReqd(String strCurrentState,
            IWCContext wcContext) {

        // The current state string is passed through to PaymentUtil, which decides whether
        // tokenizing is required.
        return PaymentUtil.isTokenizationReqd(strCurrentState, wcContext);
    }

    /**
     * Turns a CSS path relative to the context into a full URL, for use as the cssURLwithContext
     * argument of the URL builders above.
     */
    public String getAbsoluteCSSURL(IWCContext wcContext, String relCSSURL) {

        return PaymentUtil.getAbsoluteCSSURL(wcContext, relCSSURL);
    }

    public String getSSDCSRedirURL(IWCContext wcContext) {
        return PaymentUtil.getSSDCSRedirURL(wcContext);
    }

    /**
     * Callers can check this before building any vault or tokenizer URL.
     */
    public boolean isPaymentServerAvailable(IWCContext wcContext) {
        return PaymentUtil.isPaymentServerAvailable(wcContext);
    }

}
