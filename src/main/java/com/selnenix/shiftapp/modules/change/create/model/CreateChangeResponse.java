package com.selnenix.shiftapp.modules.change.create.model;

import com.selnenix.shiftapp.model.CompositeServerError;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of a route change: success, or the server's errors (codes such as
 * CreateChangeError.RouteLocked).
 */
public class CreateChangeResponse {

    private boolean success;
    private List<CompositeServerError> errors;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Never null.
     */
    public List<CompositeServerError> getErrors() {
        if (errors == null)
            errors = new ArrayList<>();
        return errors;
    }
}
