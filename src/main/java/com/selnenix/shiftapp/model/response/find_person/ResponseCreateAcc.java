package com.selnenix.shiftapp.model.response.find_person;

/**
 * Reply of POST /api/Mobile/Accompany/Save: the new accompany's id and name.
 */
public class ResponseCreateAcc {

    private long accompanyId;
    private String name;

    public long getAccompanyId() {
        return accompanyId;
    }

    public String getName() {
        return name;
    }
}
