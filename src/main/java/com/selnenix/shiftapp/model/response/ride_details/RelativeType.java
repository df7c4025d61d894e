/*
 * Maps the server's numeric relation codes to constants, each paired with a string resource for
 * its label.
 */
package com.selnenix.shiftapp.model.response.ride_details;

import androidx.annotation.StringRes;

import com.google.gson.annotations.SerializedName;
import com.selnenix.shiftapp.R;

/**
 * How a parent contact relates to the passenger; the server sends the number.
 */
public enum RelativeType {
    /**
     * Gson matches the JSON value against these names, so a JSON 1 or "1" both map to Father. An
     * unknown code gives null, which Parents.getRelativeType turns into Other.
     */
    @SerializedName("0")
    Other(0, R.string.relative_other),
    @SerializedName("1")
    Father(1, R.string.relative_father),
    @SerializedName("2")
    Mother(2, R.string.relative_mother),
    @SerializedName("3")
    Guardian(3, R.string.relative_guardian);

    private final int value;
    @StringRes
    private final int idStringName;

    RelativeType(int value, @StringRes int idStringName) {
        this.value = value;
        this.idStringName = idStringName;
    }

    /**
     * Returns a resource id, not text; the caller resolves it to the label.
     */
    @StringRes
    public int getIdStringName() {
        return idStringName;
    }
}
