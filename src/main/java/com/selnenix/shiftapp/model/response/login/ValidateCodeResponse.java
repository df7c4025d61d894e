package com.selnenix.shiftapp.model.response.login;

/**
 * Model for getting response after validate authentication code
 */

public class ValidateCodeResponse {

    /**
     * When the response omits them, code stays 0 and token null.
     */
    private int code;
    private String description;
    private String token;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getToken() {
        return token;
    }
}
