/*
 * Maps the reply's snake_case keys to fields through Gson's SerializedName. Only the access and
 * refresh tokens are exposed.
 */
package com.selnenix.shiftapp.model.response.login;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the OAuth /token endpoint.
 */
public class TokenResponse {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("token_type")
    private String tokenType;
    /**
     * Read into expiresIn, but nothing here exposes it.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
