/*
 * Holds a password change result: a success flag and a list of LoginPasswordError entries.
 */
package com.selnenix.shiftapp.model.response;

import java.util.List;

public class NewPasswordResponse {

    private boolean success;
    private List<LoginPasswordError> errors;

    public boolean isSuccess() {
        return success;
    }

    public List<LoginPasswordError> getErrors() {
        return errors;
    }


}
