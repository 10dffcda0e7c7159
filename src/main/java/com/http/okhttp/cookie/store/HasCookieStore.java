/*
 * Implemented by components that expose the CookieStore holding their cookies.
 */
package com.http.okhttp.cookie.store;

public interface HasCookieStore {
    CookieStore getCookieStore();
}
