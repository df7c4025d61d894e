package com.selnenix.shiftapp.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selnenix.shiftapp.utils.DateTimeUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads server dates: "yyyy-MM-dd'T'HH:mm:ss" (with an optional fraction and zone) or
 * "yyyy-MM-dd". A date without a zone is in the device time zone.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String text = json.getAsString();
        if (text.trim().isEmpty()) {
            return null;
        }
        Date date = DateTimeUtils.parseServerDate(text, TimeZone.getDefault());
        if (date == null) {
            throw new JsonParseException("Unparseable date: " + text);
        }
        return date;
    }
}
