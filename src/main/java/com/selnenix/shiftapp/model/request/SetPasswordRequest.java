package com.selnenix.shiftapp.model.request;

/**
 * Body of POST /api/Mobile/User/SetNewPassword: the new password, authorised by the token that
 * ValidateCode returned.
 */
public class SetPasswordRequest {

    private String userName;
    private String password;
    private String token;

    public SetPasswordRequest(String userName, String password, String token) {
        this.userName = userName;
        this.password = password;
        this.token = token;
    }
}
