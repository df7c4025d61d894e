package com.selnenix.shiftapp.general;

import com.selnenix.shiftapp.model.services.iShiftApiService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;

/**
 * JSON and error-text helpers, using the same Gson as the API.
 */
public class ConnectionUtils {

    /**
     * Parses json into the given type; null json gives null.
     */
    public static <T> T dataFromString(String json, Type type) {
        return iShiftApiService.Factory.getGson().fromJson(json, type);
    }

    public static String objectToJson(Object object) {
        return iShiftApiService.Factory.getGson().toJson(object);
    }

    public static String getStackTraceOfError(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
