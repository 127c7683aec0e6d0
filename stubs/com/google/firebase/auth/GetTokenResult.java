// Stand-in for com.google.firebase.auth.GetTokenResult: the ID token of a signed-in user.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
