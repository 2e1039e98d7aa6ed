/*
 * Walks the cookie commands in one sequence: two sets, read back, remove session cookies, set
 * again, then remove all, checking the event each step dispatches.
 */
package com.zalvolio.richwebview;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CookieTest extends ExtensionTestCase {

	@Test
	public void cookiesAreSetReadAndRemoved() {
		call("CookieManager_setCookie", "https://example.com/", "a=1");
		call("CookieManager_setCookie", "https://example.com/", "b=2");
		// Each set dispatches its own COOKIE_SET event whose level is the text true, so two sets
		// give two entries.
		assertEquals("[true, true]", events(ExConst.COOKIE_SET).toString());
		assertEquals("a=1; b=2", call("CookieManager_getCookie", "https://example.com/").getAsString());
		assertTrue(call("CookieManager_hasCookies").getAsBool());

		call("CookieManager_removeSessionCookies");
		assertEquals("[true]", events(ExConst.COOKIE_REMOVE_SESSION).toString());

		call("CookieManager_setCookie", "https://example.com/", "c=3");
		call("CookieManager_removeAllCookies");
		assertEquals("[true]", events(ExConst.COOKIE_REMOVE_ALL).toString());
		assertFalse(call("CookieManager_hasCookies").getAsBool());
		// Once every cookie is gone, reading the URL gives a null result, not an empty string.
		assertEquals(null, call("CookieManager_getCookie", "https://example.com/"));
	}
}
