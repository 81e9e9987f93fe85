/*
 * End-to-end tests that drive the storefront's customer-profile, user-profile and forgot-password
 * actions through a Storefront.Browser and assert on the HTML text each request returns. The
 * server is started once for the class. Each test then signs in with Storefront.signedIn or
 * Browser.login and sends forms through post, which adds the action name and namespace fields. The
 * helpers child, address and card build the usual customer, address and card forms, and first
 * pulls a generated key out of a page so that later requests can reach the same record. Tests
 * share server state, such as the seeded users and customers, so a record changed in one test
 * stays changed for the others.
 */
package com.obbenor.webchannel.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The customer and user profile pages and forgot password, through the war. The customer jobs work on
 * children of ACME that each test creates; buyer2 and buyer3 are seeded for these tests alone.
 */
public class ProfileTest {
    /**
     * Path prefix for GET requests in the customer-profile namespace; POSTs build the same path
     * from "/profile/org" inside post.
     */
    private static final String ORG = "/swc/profile/org/";

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before any test in the class; every test depends on the server it brings up.
        Storefront.start();
    }


    /** Posts a form to an action of the namespace, with the action name and namespace its validation reads. */
    private static String post(Storefront.Browser b, String namespace, String action, String... fields) throws Exception {
        // The array is four longer than fields because two name/value pairs are placed in front.
        // The rest are copied unchanged, so fields must also alternate name, value. For example,
        // post(u, "/home", "usernameSubmit", "UserId", "buyer3") sends
        // #action.name=usernameSubmit, #action.namespace=/home and UserId=buyer3 to
        // /swc/home/usernameSubmit.action.
        String[] all = new String[fields.length + 4];
        all[0] = "#action.name";
        all[1] = action;
        all[2] = "#action.namespace";
        all[3] = namespace;
        System.arraycopy(fields, 0, all, 4, fields.length);
        return b.post("/swc" + namespace + "/" + action + ".action", all);
    }

    /**
     * Creates a customer under ACME whose name is the ID plus " Inc." and whose currency is USD.
     * Most callers ignore the returned page and only need the customer to exist.
     */
    private static String child(Storefront.Browser b, String id) throws Exception {
        return post(b, "/profile/org", "newCustomerProfile", "parentCustomerId", "ACME", "customerId", id,
                "organizationName", id + " Inc.", "currency", "USD");
    }

    /**
     * The fixed form has 18 entries, and each flag name is appended with the value "Y". With the
     * flags isShipTo and isDefaultShipTo, the array has 22 entries: isShipTo at index 18, Y at 19,
     * isDefaultShipTo at 20 and Y at 21. The tests pass an empty id to add an address and an
     * existing custAddressID to edit one.
     */
    private static String address(Storefront.Browser b, String customer, String id, String line1, String... flags) throws Exception {
        String[] f = {"customerId", customer, "customerAddressID", id, "firstName", "Kim", "lastName", "Kid",
            "addressLine1", line1, "city", "Trenton", "state", "NJ", "zipCode", "08601", "country", "US"};
        String[] all = new String[f.length + flags.length * 2];
        System.arraycopy(f, 0, all, 0, f.length);
        for (int i = 0; i < flags.length; i++) {
            all[f.length + 2 * i] = flags[i];
            all[f.length + 2 * i + 1] = "Y";
        }
        return post(b, "/profile/org", "updateCustomerAddress", all);
    }

    /**
     * An empty customerPmtKey adds a new method. The raw number goes in cardToken with isTokenized
     * false, and the expiry month is always 12, so only the year varies.
     */
    private static String card(Storefront.Browser b, String customer, String number, String type, String year) throws Exception {
        return post(b, "/profile/org", "updateCustomerPaymentMethod", "customerId", customer, "customerPmtKey", "",
                "isTokenized", "false", "paymentType", "CREDIT_CARD", "creditCardType", type, "creditCardName", "Kim Kid",
                "cardToken", number, "creditCardExpMonth", "12", "creditCardExpYear", year);
    }

    /**
     * The regex must contain a capture group. Only the first match in page order is used, and a
     * failed match fails the test with the whole page as its message.
     */
    private static String first(String regex, String page) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void aChildCustomerIsCreatedUnderTheAdminsCustomer() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        String page = child(b, "PT-KID");
        assertTrue(page, page.contains("PT-KID - PT-KID Inc.") && page.contains("name=\"currency\" value=\"USD\""));
        // Creating the same ID a second time must give the duplicate message rather than a second
        // customer.
        page = child(b, "PT-KID");
        assertTrue(page, page.contains("A customer with this ID exists already."));
    }

    @Test
    public void generalAndCorporateInfoShowAndSave() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        String page = b.get(ORG + "customerProfile.action");
        assertTrue(page, page.contains("ACME - Acme Corporation") && page.contains("Invoices go to accounts payable")
                && page.contains("/profile/navigationTab.action"));
        child(b, "PT-GEN");
        // customerCurrencyKey is sent empty along with the new name; the page must then show the
        // ID joined to the renamed organization.
        page = post(b, "/profile/org", "manageGeneralInfo", "customerId", "PT-GEN", "organizationName", "Gen Renamed",
                "currency", "USD", "customerCurrencyKey", "");
        assertTrue(page, page.contains("PT-GEN - Gen Renamed"));
        page = post(b, "/profile/org", "manageCorporateInfo", "customerId", "PT-GEN", "addressLine1", "1 Gen Way",
                "city", "Trenton", "emailId", "gen@gen.example");
        assertTrue(page, page.contains("value=\"1 Gen Way\"") && page.contains("value=\"gen@gen.example\""));
        // Resubmitting with an empty organizationName must be refused with the field's required
        // message.
        page = post(b, "/profile/org", "manageGeneralInfo", "customerId", "PT-GEN", "organizationName", "",
                "currency", "USD", "customerCurrencyKey", "");
        assertTrue(page, page.contains("organizationName: This field is required."));
    }

    @Test
    public void anAddressIsAddedEditedMadeDefaultAndDeleted() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        child(b, "PT-ADDR");
        String page = address(b, "PT-ADDR", "", "5 Elm St", "isShipTo", "isDefaultShipTo");
        // At this point the customer has exactly one address, so the first custAddressID on the
        // page belongs to Elm St.
        String elm = first("name=\"custAddressID\" value=\"(\\d+)\"", page);
        assertTrue(page, page.contains("5 Elm St") && page.contains("default ship-to"));
        page = address(b, "PT-ADDR", "", "7 Oak St", "isShipTo", "isDefaultShipTo");
        // Both addresses were posted as default ship-to, so presence alone proves nothing. The
        // check is on position instead: the first "default ship-to" label must come after the Oak
        // text.
        assertTrue(page, page.indexOf("default ship-to") > page.indexOf("7 Oak St"));
        page = b.get(ORG + "customerAddress.action?customerId=PT-ADDR&customerAddressID=" + elm);
        assertTrue(page, page.contains("value=\"5 Elm St\""));
        // Posting Elm's key edits that record rather than adding one: its line becomes 9 Pine St,
        // its flags become bill-to, and the old text must be gone.
        page = address(b, "PT-ADDR", elm, "9 Pine St", "isBillTo", "isDefaultBillTo");
        assertTrue(page, page.contains("9 Pine St") && !page.contains("5 Elm St") && page.contains("default bill-to"));
        // Deletion reads the key from custAddressID, not the customerAddressID field that the edit
        // form uses.
        page = post(b, "/profile/org", "deleteCustomerAddress", "customerId", "PT-ADDR", "custAddressID", elm);
        assertTrue(page, page.contains("7 Oak St") && !page.contains("9 Pine St"));
    }

    @Test
    public void theAddressFormsGiveTheCodesMessages() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        child(b, "PT-ADDR2");
        String page = address(b, "PT-ADDR2", "", "");
        assertTrue(page, page.contains("addressLine1: This field is required."));
        // A delete with no custAddressID at all must produce the selection error under deleteAdd.
        page = post(b, "/profile/org", "deleteCustomerAddress", "customerId", "PT-ADDR2");
        assertTrue(page, page.contains("deleteAdd: Select at least one entry."));
    }

    @Test
    public void aPaymentMethodIsAddedEditedAndDeleted() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        child(b, "PT-PAY");
        String page = card(b, "PT-PAY", "4111111111111111", "VISA", "2031");
        // The key comes from the custPmtMethodKey field of the returned list and is used for both
        // the edit form and the delete below.
        String key = first("name=\"custPmtMethodKey\" value=\"(\\d+)\"", page);
        // Only the last four digits and the month/year are expected; the month 12 comes from card.
        assertTrue(page, page.contains("1111") && page.contains("12/2031"));
        page = b.get(ORG + "customerPaymentMethod.action?customerId=PT-PAY&customerPmtKey=" + key);
        assertTrue(page, page.contains("value=\"Kim Kid\""));
        // The edit sends no cardToken and sets isDefaultMethod, so the list must show the new name
        // and expiry together and mark the method as default.
        page = post(b, "/profile/org", "updateCustomerPaymentMethod", "customerId", "PT-PAY", "customerPmtKey", key,
                "isInheritedPayment", "N", "isTokenized", "false", "paymentType", "CREDIT_CARD", "creditCardType", "VISA",
                "creditCardName", "Kim K Kid", "creditCardExpMonth", "01", "creditCardExpYear", "2032", "isDefaultMethod", "Y");
        assertTrue(page, page.contains("Kim K Kid 01/2032") && page.contains("default"));
        page = post(b, "/profile/org", "deleteCustomerPaymentMethod", "customerId", "PT-PAY", "custPmtMethodKey", key);
        assertFalse(page, page.contains("Kim K Kid"));
    }

    @Test
    public void aNewCardIsCheckedForExpiryNumberTypeAndDuplicates() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        child(b, "PT-CARD");
        // The checks run in order on one customer: an expired year, an empty number, a bad number,
        // a type mismatch and a duplicate. Each expects its own message.
        String page = card(b, "PT-CARD", "4111111111111111", "VISA", "2001");
        assertTrue(page, page.contains("Enter an expiration date that has not passed."));
        page = card(b, "PT-CARD", "", "VISA", "2031");
        assertTrue(page, page.contains("cardToken: This field is required."));
        // Differs from the accepted number only in its last digit.
        page = card(b, "PT-CARD", "4111111111111112", "VISA", "2031");
        assertTrue(page, page.contains("The credit card number is not valid."));
        // A valid number sent with a card type it does not belong to.
        page = card(b, "PT-CARD", "4111111111111111", "MASTERCARD", "2031");
        assertTrue(page, page.contains("The card number does not belong to the card type chosen."));
        // Stores the card; its page is ignored because only the identical second post is checked.
        card(b, "PT-CARD", "4111111111111111", "VISA", "2031");
        page = card(b, "PT-CARD", "4111111111111111", "VISA", "2031");
        assertTrue(page, page.contains("This payment method exists already."));
    }

    @Test
    public void onlyCustomersInTheUsersHierarchyAreShown() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        child(b, "PT-HIER");
        // GLOBEX lies outside buyeradmin's hierarchy, so asking for it by ID must not show its
        // name.
        assertFalse(b.get(ORG + "customerProfile.action?customerId=GLOBEX").contains("Globex"));
        String page = post(b, "/profile/org", "childCustomerGeneralInfo", "customerId", "PT-HIER");
        assertTrue(page, page.contains("PT-HIER - PT-HIER Inc."));
        // An empty customerId must give the "Select a customer" message.
        page = post(b, "/profile/org", "childCustomerGeneralInfo", "customerId", "");
        assertTrue(page, page.contains("customerId: Select a customer."));
        // The expected message is the length check on the customer ID.
        page = post(b, "/profile/org", "newCustomerProfile", "parentCustomerId", "ACME", "customerId", "PT-FAR-TOO-LONG", "organizationName", "X");
        assertTrue(page, page.contains("The customer ID is too long."));
    }

    @Test
    public void theUsersLocaleAndHomePageTakeEffectAtTheNextLogin() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        // The third argument is false here, unlike the true in notYouDropsTheRememberedUser.
        b.login("buyer2", "password", false);
        assertTrue(b.get("/swc/profile/navigationTab.action").contains("My user profile"));
        assertTrue(b.get("/swc/profile/user/userTab.action?customerContactId=buyer2&customerId=ACME").contains("userPreferences.action"));
        // An empty preferredLocale must be refused before the save below.
        String page = post(b, "/profile/user", "saveUserInfo", "userName", "buyer2", "validateUserId", "false",
                "firstName", "Carol", "lastName", "Buyer", "emailId", "buyer2@acme.example", "preferredLocale", "");
        assertTrue(page, page.contains("preferredLocale: This field is required."));
        // Saves fr_FR and the first name Caroline; the result is not checked here, only after the
        // next login.
        post(b, "/profile/user", "saveUserInfo", "userName", "buyer2", "validateUserId", "false",
                "firstName", "Caroline", "lastName", "Buyer", "emailId", "buyer2@acme.example", "preferredLocale", "fr_FR");
        page = b.post("/swc/profile/user/saveUserPreference.action", "loginid", "buyer2", "customerContactId", "buyer2",
                "customerId", "ACME", "userCheckOutType", "Multi_Step", "homePageViewMode", "Portal_View");
        // The session still shows en_US right after saving, which proves the new locale is not
        // applied until the user logs in again.
        assertTrue(page, page.contains("id=\"locale\">en_US") && page.contains("checked=\"checked\" value=\"Portal_View\""));
        b.get("/swc/home/logout.action");
        b.login("buyer2", "password", false);
        // The Portal_View home-page mode saved above decides where the new login lands.
        assertTrue(b.url, b.url.contains("/home/portalHome.action"));
        page = b.get("/swc/profile/user/userPreferences.action?customerContactId=buyer2&customerId=ACME");
        assertTrue(page, page.contains("id=\"locale\">fr_FR") && page.contains("Caroline Buyer (buyer2)"));
    }

    @Test
    public void aBadEmailIsRefusedOnTheUserInfoForm() throws Exception {
        // buyer2's profile may already have been changed by another test, but this post fails
        // validation and saves nothing.
        String page = post(Storefront.signedIn("buyer2"), "/profile/user", "saveUserInfo", "userName", "buyer2", "validateUserId", "false",
                "firstName", "Carol", "lastName", "Buyer", "emailId", "not-an-email", "preferredLocale", "en_US");
        assertTrue(page, page.contains("emailId: Enter a valid e-mail address."));
    }

    @Test
    public void theAddressFormListsTheStatesOfTheCountry() throws Exception {
        // ACME-WH is a seeded ACME address in NJ, so NJ must be selected while the other states of
        // the US are still listed.
        String page = Storefront.signedIn("buyeradmin").get(ORG + "customerAddress.action?customerId=ACME&customerAddressID=ACME-WH");
        assertTrue(page, page.contains("<select name=\"state\"") && page.contains("<option value=\"NJ\" selected=\"selected\">New Jersey</option>")
                && page.contains("<option value=\"NY\">New York</option>"));
    }

    @Test
    public void theSpendingLimitPanelListsTheApproversAndSavesALimitWithOne() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyeradmin");
        String page = b.get("/swc/profile/user/userPaymentInfo.action?customerContactId=buyer1&customerId=ACME");
        // buyeradmin must already be offered as an approver before a limit is saved.
        assertTrue(page, page.contains("<option value=\"buyeradmin\">Alice Admin</option>"));
        page = post(b, "/profile/user", "saveSpendingLimit", "customerContactId", "buyer1", "SpendingLimit", "500",
                "SpendingLimitCurrency", "USD", "ApproverUserId", "buyeradmin");
        assertTrue(page, page.contains("name=\"SpendingLimit\" value=\"500\"")
                && page.contains("<option value=\"buyeradmin\" selected=\"selected\">Alice Admin</option>"));
    }

    @Test
    public void aUserAddsAndDeletesOwnPaymentMethod() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        b.login("buyer2", "password", false);
        String page = post(b, "/profile/user", "savePayment", "paymentId", "", "paymentType", "CREDIT_CARD",
                "creditCardType", "VISA", "creditCardName", "Carol Buyer", "cardToken", "4242424242424242",
                "creditCardExpMonth", "10", "creditCardExpYear", "2030", "isTokenized", "false");
        // Each payment row's checkbox is named states, and its value is the key that both
        // getPayment and deletePayment expect.
        String key = first("name=\"states\" value=\"(\\d+)\"", page);
        assertTrue(page, page.contains("VISA 4242"));
        assertTrue(b.get("/swc/profile/user/getPayment.action?customerContactId=buyer2&isContact=true&paymentId=" + key).contains("Carol Buyer"));
        page = post(b, "/profile/user", "deletePayment", "states", key);
        assertFalse(page, page.contains("4242"));
    }

    @Test
    public void aUserSeesAndDeletesOwnAddress() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        b.login("buyer2", "password", false);
        // BUYER2-DESK is a seeded address of buyer2; this test deletes it for good.
        assertTrue(b.get("/swc/profile/user/getAddress.action?customerContactId=buyer2&isContact=true&addressId=BUYER2-DESK").contains("Desk 7"));
        String page = post(b, "/profile/user", "deleteAddress", "states", "BUYER2-DESK");
        // The list page returned after the delete must still be buyer2's and must no longer show
        // the address.
        assertTrue(page, page.contains("id=\"login\">buyer2") && !page.contains("BUYER2-DESK"));
    }

    @Test
    public void aUserAddsAnAddressAndChangesIt() throws Exception {
        Storefront.Browser b = Storefront.signedIn("buyer2");
        String page = b.post("/swc/profile/user/saveAddress.action", "addressId", "", "firstName", "Carol", "lastName", "Buyer",
                "addressLine1", "9 Lake Road", "city", "Princeton", "state", "NJ", "zipCode", "08540", "country", "US", "isShipTo", "Y");
        // Ties the captured addressId to the row whose next cell starts with "9 Lake Road,
        // Princeton", so another row's link cannot be picked.
        String id = first("addressId=(\\d+)&amp;isContact=true\">\\d+</a></td>\\s*<td>9 Lake Road, Princeton", page);
        // The edit leaves out isShipTo, so the form read back below must no longer show that box
        // as checked.
        b.post("/swc/profile/user/saveAddress.action", "addressId", id, "firstName", "Carol", "lastName", "Buyer",
                "addressLine1", "11 Lake Road", "city", "Princeton", "state", "NJ", "zipCode", "08540", "country", "US");
        page = b.get("/swc/profile/user/getAddress.action?customerContactId=buyer2&isContact=true&addressId=" + id);
        assertTrue(page, page.contains("value=\"11 Lake Road\"") && !page.contains("name=\"isShipTo\" value=\"Y\" checked"));
    }

    @Test
    public void anAdminResetsAPasswordAndTheUserSetsANewOneThroughTheLink() throws Exception {
        // The reset page must report success and carry a numeric requestId, which the link below
        // reuses.
        String page = Storefront.signedIn("buyeradmin").get("/swc/profile/user/resetPassword.action?userId=buyer3");
        assertTrue(page, page.contains("id=\"status\">success"));
        Storefront.Browser u = new Storefront.Browser();
        // A fresh browser with no session opens the link, as the user would.
        u.get("/swc/home/forgotPassword.action?requestId=" + first("requestId=(\\d+)", page));
        page = post(u, "/home", "usernameSubmit", "UserId", "buyer3");
        assertTrue(page, page.contains("name=\"newPassword\""));
        // After the username step, a matching new password is enough; no security question is
        // asked on this path.
        page = post(u, "/home", "changePwdForgotPwd", "newPassword", "linkpass1", "confirmNewPassword", "linkpass1");
        assertTrue(page, page.contains("Your password has been changed."));
        u.login("buyer3", "linkpass1", false);
        // A login with the new password must land on the catalog page.
        assertTrue(u.url, u.url.contains("/catalog/navigate.action"));
    }

    @Test
    public void aUserWhoForgotThePasswordAnswersTheQuestionAndSetsANewOne() throws Exception {
        Storefront.Browser u = new Storefront.Browser();
        // The start page must offer the forgot-password link to a visitor who is not logged in.
        assertTrue(u.get("/swc/").contains("/home/forgotPassword.action"));
        u.get("/swc/home/forgotPassword.action");
        String page = post(u, "/home", "usernameSubmit", "UserId", "buyer3");
        assertTrue(page, page.contains("What was the name of your first pet?"));
        // A wrong answer to the question must be refused.
        page = post(u, "/home", "answerSubmit", "answer", "Fido");
        assertTrue(page, page.contains("The answer is not correct."));
        // The correct answer unlocks the password step; its page is not checked.
        post(u, "/home", "answerSubmit", "answer", "Rex");
        // A mismatch and a too-short password must each be refused before a valid pair is
        // accepted.
        page = post(u, "/home", "changePwdForgotPwd", "newPassword", "abc", "confirmNewPassword", "abc");
        assertTrue(page, page.contains("The password is too short."));
        page = post(u, "/home", "changePwdForgotPwd", "newPassword", "petpass1", "confirmNewPassword", "petpass2");
        assertTrue(page, page.contains("The fields do not match."));
        page = post(u, "/home", "changePwdForgotPwd", "newPassword", "petpass1", "confirmNewPassword", "petpass1");
        assertTrue(page, page.contains("Your password has been changed."));
        u.login("buyer3", "petpass1", false);
        assertTrue(u.url, u.url.contains("/catalog/navigate.action"));
    }

    @Test
    public void theAccountPageShowsTheDefaultSoldToAddress() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        b.login("buyeradmin", "password", false);
        String page = b.get("/swc/home/portalHome.action");
        // The portal home shows ACME's default sold-to address, whose text includes Accounts
        // Payable and 100 Main Street.
        assertTrue(page, page.contains("Accounts Payable") && page.contains("100 Main Street"));
    }

    @Test
    public void notYouDropsTheRememberedUser() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        // The login with true must survive logout, as the "Welcome back" check below shows.
        b.login("buyer1", "password", true);
        b.get("/swc/home/logout.action");
        assertTrue(b.get("/swc/catalog/navigate.action").contains("Welcome back"));
        b.get("/swc/home/ifThisIsNotYou.action");
        // The remembered user is held in the UserID_DefaultSF cookie, which ifThisIsNotYou must
        // remove.
        assertFalse(b.cookies.containsKey("UserID_DefaultSF"));
        b.get("/swc/home/logout.action");
        String page = b.get("/swc/catalog/navigate.action");
        // With the cookie gone, a visitor who has logged out is no longer greeted by name.
        assertFalse(page, page.contains("Welcome back"));
    }
}
