package com.selnenix.shiftapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A server error body holding a list of coded errors.
 */
public class CompositeError {

    private List<CompositeServerError> errors;

    /**
     * Never null: a body without errors gives an empty list.
     */
    public List<CompositeServerError> getErrors() {
        if (errors == null)
            errors = new ArrayList<>();
        return errors;
    }
}
