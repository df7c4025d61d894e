package com.selnenix.shiftapp.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.utils.DateTimeUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;

import hirondelle.date4j.DateTime;

/**
 * Writes a date4j DateTime as "YYYY-MM-DDThh:mm:ss" (a date alone as its start of day) and reads
 * the server's date and date-time text back (DateTimeUtils.SERVER_DATE_TIME; a time with a zone
 * in the device time zone, as DateTimeUtils.parseServerDate reads it).
 */
public class DateTimeSerializer implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(DateTimeUtils.convertDateTimeToFormat(src, Common.DateFormatKinds.ServerDateTime));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String text = json.getAsString().trim();
        if (text.isEmpty()) {
            return null;
        }
        Matcher matcher = DateTimeUtils.SERVER_DATE_TIME.matcher(text);
        if (!matcher.matches()) {
            throw new JsonParseException("Unparseable date-time: " + text);
        }
        if (matcher.group(2) == null) {
            return new DateTime(matcher.group(1));
        }
        Date date = DateTimeUtils.parseServerDate(text, TimeZone.getDefault());
        return DateTime.forInstant(date.getTime(), TimeZone.getDefault()).truncate(DateTime.Unit.SECOND);
    }
}
