/*
 * Checks sign-in, wrong passwords, the landing page chosen for each buyer, remember-me, logout and
 * unknown storefronts through the running application. Storefront.start() runs once per class, and
 * each test uses its own Storefront.Browser and reads the HTML returned and the URL after
 * redirects.
 */
package com.obbenor.webchannel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {
    @BeforeClass
    public static void start() throws Exception {
        Storefront.start();
    }

    @Test
    public void aBuyerLogsInAndLandsOnTheCatalogWithTheHeaderShowingTheUser() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        String page = b.get("/swc/");
        // The site root answers with the login form, recognised by its UserId field.
        assertTrue(page, page.contains("name=\"UserId\""));
        page = b.login("buyer1", "password", false);
        // buyer1 lands on the catalog, and the header shows the user id in brackets.
        assertTrue(b.url, b.url.contains("/catalog/navigate.action"));
        assertTrue(page, page.contains("(buyer1)") && page.contains("PAPER-A4"));
    }

    @Test
    public void aWrongPasswordGivesTheLoginPageAgainWithTheMessage() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        String page = b.login("buyer1", "wrong", false);
        // A wrong password gives the login form again, with an element of class error.
        assertTrue(page, page.contains("name=\"UserId\"") && page.contains("class=\"error\""));
    }

    @Test
    public void aBuyerWhoPrefersThePortalLandsOnTheAccountPage() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        b.login("buyeradmin", "password", false);
        // buyeradmin lands on the account portal instead of the catalog.
        assertTrue(b.url, b.url.contains("/home/portalHome.action"));
    }

    @Test
    public void rememberMeWelcomesTheUserBackOnALaterGuestVisit() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        b.login("buyer1", "password", true);
        // With remember-me set, the cookie named after the storefront holds the user id.
        assertEquals("buyer1", b.cookies.get("UserID_DefaultSF"));
        b.get("/swc/home/logout.action");
        String page = b.get("/swc/catalog/navigate.action");
        // The cookie outlives the logout and makes the guest page greet the user.
        assertTrue(page, page.contains("Welcome back"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        b.login("buyer1", "password", false);
        String page = b.get("/swc/home/logout.action");
        assertTrue(page, page.contains("name=\"UserId\""));
        page = b.get("/swc/catalog/navigate.action");
        assertFalse(page, page.contains("(buyer1)"));
        assertTrue(page, page.contains("Guest"));
    }

    @Test
    public void anUnknownStorefrontGivesTheStorefrontErrorPage() throws Exception {
        Storefront.Browser b = new Storefront.Browser();
        // An unknown sfId gives the storefront error page.
        String page = b.get("/swc/catalog/navigate.action?sfId=NOSUCHSF");
        assertTrue(page, page.contains("storefront you asked for does not exist"));
    }
}
