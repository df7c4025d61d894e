/*
 * Models one error entry from a login or password call, with the Code and Description JSON keys
 * mapped to fields through Gson annotations. getErrorMessage turns the numeric code into a
 * localized string from resources.
 */
package com.selnenix.shiftapp.model.response;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.model.ServerErrorCode;

public class LoginPasswordError {

    @SerializedName("Code")
    private int code;
    @SerializedName("Description")
    private String description;

    public int getErrorCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Walks a fixed chain of codes and returns the matching string resource. Codes outside the
     * chain, including the default 0, give an empty string rather than null. The first test reads
     * the PasswordExpired value from ServerErrorCode, while every other test compares with a
     * literal.
     */
    public String getErrorMessage(Context context){

        String errorMessage = "";

        if (code == ServerErrorCode.PasswordExpired.getValue()){
            errorMessage = context.getResources().getString(R.string.error_109);
        } else if (code == 110){
            errorMessage = context.getResources().getString(R.string.error_110);
        }else if (code == 111){
            errorMessage = context.getResources().getString(R.string.error_111);
        }else if (code == 112){
            errorMessage = context.getResources().getString(R.string.error_112);
        }else if (code == 113){
            errorMessage = context.getResources().getString(R.string.error_113);
        }else if (code == 3001){
            errorMessage = context.getResources().getString(R.string.error_3001);
        }else if (code == 3002){
            errorMessage = context.getResources().getString(R.string.error_3002);
        }else if (code == 3003){
            errorMessage = context.getResources().getString(R.string.error_3003);
        }else if (code == 3004) {
            errorMessage = context.getResources().getString(R.string.error_3004);
        } else if (code == 3005) {
            errorMessage = context.getResources().getString(R.string.error_3005);
        }

        return errorMessage;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
