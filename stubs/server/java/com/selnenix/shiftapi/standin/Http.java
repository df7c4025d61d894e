/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/** Small response builders shared by the handlers. */
final class Http {

    private Http() {
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(Seed.GSON.toJson(body));
    }

    static MockResponse ok(JsonElement body) {
        return json(200, body);
    }

    /** 200 with an empty body, for the endpoints the app reads as Response&lt;Void&gt;. */
    static MockResponse ok() {
        return new MockResponse().setResponseCode(200);
    }

    static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }

    static MockResponse bytes(byte[] data, String contentType, String fileName) {
        Buffer buffer = new Buffer().write(data);
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", contentType)
                .setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"")
                .setBody(buffer);
    }

    /** A JSON string body (e.g. FirstUnavailableWeek answers a bare date string). */
    static MockResponse string(String value) {
        return json(200, new com.google.gson.JsonPrimitive(value));
    }

    /** 4xx/5xx with a CompositeError body {errors:[{code, description}]}. */
    static MockResponse compositeError(int code, String errorCode, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("code", errorCode);
        error.addProperty("description", description);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return json(code, body);
    }

    /** OAuth-style error body, e.g. {"error":"invalid_grant","error_description":"..."}. */
    static MockResponse oauthError(int code, String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return json(code, body);
    }

    static MockResponse notFound(String what) {
        return compositeError(404, "404", what + " not found");
    }

    static MockResponse badRequest(String description) {
        return compositeError(400, "400", description);
    }
}
