package com.obbenor.webchannel.core.wcaas;

import com.obbenor.ui.web.framework.context.SCUIContext;
import com.obbenor.webchannel.utilities.SSLSwitchingHelper;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Handles all of the cookies used in the store
 *
 *
 */
public class WCCookieManager {

	// Cookie types
	public static final int COOKIE_TYPE_AU_CART_KEY = 0x00A;
	/**
	 * Type codes are 10 and 20; getCookieName maps each to its name prefix.
	 */
	public static final int COOKIE_TYPE_IDENTITY = 0x014;

	// Base prefixes for the cookies, since these will be used as long-lived
	// cookies, we append the storefront id to the cookie name
	// so they are also unique per SF
	protected static final String  PREFIX_COOKIE_TYPE_AU_CART_KEY = "CartID";
	protected static final String  PREFIX_COOKIE_TYPE_IDENTITY = "UserID";

	// Cookie names
	public static final String COOKIE_STOREFRONT_ID = "StorefrontID";

	// Cookie max ages
	public final static int COOKIE_MAX_AGE = 60 * 60 * 24 * 365; // 1 Year

	private static final Logger log = Logger.getLogger(WCCookieManager.class);

	/**
	 * Returns the first cookie with the given name, or null when none match or the request has no
	 * cookies.
	 */
	public static Cookie getCookie(SCUIContext uiContext, String name) {
		return getCookie(uiContext.getRequest(), name);
	}

	public static Cookie getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = null;
		cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie thisCookie = cookies[i];
				if (thisCookie.getName().equals(name)) {
					return thisCookie;
				}
			}
		}
		return null;
	}

	public static String getCookieValue(HttpServletRequest request, String name) {
		Cookie[] cookies = null;
		cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie thisCookie = cookies[i];
				if (thisCookie.getName().equals(name)) {
					return thisCookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Builds the name as prefix plus "_" plus storefront id, for example "CartID_" followed by the
	 * id. An unknown type or null id is only logged, so the result then contains the text "null".
	 */
	public static String getCookieName(String lStorefrontId, int cookieType) {
		if (lStorefrontId == null) {
			log.debug("No Storefront Id found");
		}
		String prefix = null;
		switch (cookieType) {
		case COOKIE_TYPE_AU_CART_KEY:
			prefix = PREFIX_COOKIE_TYPE_AU_CART_KEY;
			break;
		case COOKIE_TYPE_IDENTITY:
			prefix = PREFIX_COOKIE_TYPE_IDENTITY;
			break;
		default:
			log.debug("Invalid cookie type passed");
			break;
		}
		String cookieName = prefix + "_" + lStorefrontId;
		return cookieName;
	}

	/**
	 * Sets a cookie of the specified name with the specified value
	 *
	 * @param name - Name of the cookie
	 * @param value - Value of the cookie
	 */
	public static void setCookie(SCUIContext uiContext, String name, String value, int age) {
		setCookie(uiContext.getRequest(), uiContext.getResponse(), name, value, age);
	}

	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value, int age) {
		// A null value adds no cookie at all, so it cannot be used to clear one; use deleteCookie.
		if (value != null) {
			Cookie myCookie = new Cookie(name, value);
			// Scoped to the web application's context path so deleteCookie, which uses the same
			// path, can remove it.
			myCookie.setPath(request.getContextPath());
			myCookie.setMaxAge(age);

			// Cookie is not marked secure when SSL switching is enabled
			if (SSLSwitchingHelper.isSSLSwitchingEnabled()) {
				myCookie.setSecure(false);
			}

			response.addCookie(myCookie);
		}
	}

	public static void deleteCookie(SCUIContext uiContext, String name) {
		// Max age 0 tells the browser to drop the cookie; the path must match the one used in
		// setCookie or a separate cookie is left behind.
		Cookie[] cookies = uiContext.getRequest().getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie thisCookie = cookies[i];
				thisCookie.setPath(uiContext.getRequest().getContextPath());
				if (thisCookie.getName().equals(name)) {
					thisCookie.setMaxAge(0);
					uiContext.getResponse().addCookie(thisCookie);
				}
			}
		}
	}
}
