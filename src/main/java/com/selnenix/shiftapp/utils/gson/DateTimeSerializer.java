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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hirondelle.date4j.DateTime;

/**
 * Writes a date4j DateTime as "YYYY-MM-DDThh:mm:ss" (a date alone as its start of day) and reads
 * the server's date and date-time text back (a fraction of a second and a zone are dropped).
 */
public class DateTimeSerializer implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    private static final Pattern SERVER_TEXT = Pattern.compile(
            "^(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:\\.\\d+)?(?:Z|[+-]\\d{2}:?\\d{2})?)?$");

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
        Matcher matcher = SERVER_TEXT.matcher(text);
        if (!matcher.matches()) {
            throw new JsonParseException("Unparseable date-time: " + text);
        }
        String time = matcher.group(2);
        if (time == null) {
            return new DateTime(matcher.group(1));
        }
        if (time.length() == 5) {
            time = time + ":00";
        }
        return new DateTime(matcher.group(1) + " " + time);
    }
}
