/*
 * Once registered with a Gson builder for CoordinateSourceType, Gson hands each such value to
 * serialize, and the field is written as a single JSON number in place of Gson's default form.
 */
package com.selnenix.shiftapp.utils.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selnenix.shiftapp.modules.monitoring.model.CoordinateSourceType;

import java.lang.reflect.Type;

/**
 * Writes a CoordinateSourceType as its int value.
 */
public class CoordinateSourceTypeSerializer implements JsonSerializer<CoordinateSourceType> {

    @Override
    public JsonElement serialize(CoordinateSourceType src, Type typeOfSrc, JsonSerializationContext context) {
        // typeOfSrc and context go unused because the output is one primitive with nothing nested
        // to delegate.
        return new JsonPrimitive(src.getValue());
    }
}
