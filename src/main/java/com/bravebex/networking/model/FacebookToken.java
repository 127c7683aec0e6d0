/*
 * Holder with final fields pairing a token string with its scopes array; the array is stored and
 * returned as given, not copied.
 */
package com.bravebex.networking.model;

public class FacebookToken {
    private final String token;
    private final String[] scopes;

    public FacebookToken(final String token, final String[] scopes) {
        this.token = token;
        this.scopes = scopes;
    }

    public String getToken() {
        return token;
    }

    public String[] getScopes() {
        return scopes;
    }
}
