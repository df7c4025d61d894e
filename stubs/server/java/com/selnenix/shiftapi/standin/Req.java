/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One received request, parsed: method, path (without query), query parameters (repeated keys
 * kept), form fields, JSON body, and the session its bearer token belongs to (null when the
 * endpoint needs none or the token is unknown).
 */
public final class Req {

    public final String method;
    public final String path;
    public final Map<String, List<String>> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final String rawBody;
    public final String authorization;
    /** The trailing path segment for routes registered with a "{}" suffix. */
    String pathParam;
    Session session;

    Req(RecordedRequest request) {
        method = request.getMethod() == null ? "GET" : request.getMethod().toUpperCase();
        HttpUrl url = request.getRequestUrl();
        path = url == null ? "/" : url.encodedPath();
        if (url != null) {
            for (String name : url.queryParameterNames()) {
                List<String> values = new ArrayList<>();
                for (String v : url.queryParameterValues(name)) {
                    if (v != null) values.add(v);
                }
                query.put(name.toLowerCase(), values);
            }
        }
        rawBody = request.getBody().readString(StandardCharsets.UTF_8);
        String contentType = request.getHeader("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            HttpUrl formUrl = HttpUrl.get("http://form.invalid/?" + rawBody);
            for (String name : formUrl.queryParameterNames()) {
                form.put(name, formUrl.queryParameter(name));
            }
        }
        authorization = request.getHeader("Authorization");
    }

    public Session session() {
        return session;
    }

    public String pathParam() {
        return pathParam;
    }

    /** First value of a query parameter (case-insensitive name), or null. */
    public String q(String name) {
        List<String> values = query.get(name.toLowerCase());
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> qAll(String name) {
        List<String> values = query.get(name.toLowerCase());
        return values == null ? Collections.<String>emptyList() : values;
    }

    public Long qLong(String name) {
        String v = q(name);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(v.trim());
        }
    }

    public Double qDouble(String name) {
        String v = q(name);
        return v == null || v.trim().isEmpty() ? null : Double.parseDouble(v.trim());
    }

    /** The body parsed as JSON (JsonNull when empty). */
    public JsonElement json() {
        if (rawBody == null || rawBody.trim().isEmpty()) return JsonNull.INSTANCE;
        return JsonParser.parseString(rawBody);
    }

    public JsonObject jsonObject() {
        JsonElement e = json();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
