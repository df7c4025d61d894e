/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * WriteLog, approvals, routes audit, ride comments, health statement and the Planhat end user.
 */
final class MiscHandlers {

    private final StandInStore store;
    private final Push.Sender pushes;

    private MiscHandlers(StandInStore store, Push.Sender pushes) {
        this.store = store;
        this.pushes = pushes;
    }

    static void register(Router r, StandInStore store, Push.Sender pushes) {
        MiscHandlers h = new MiscHandlers(store, pushes);
        // Open: the app also logs before sign-in (at start, on login errors) with no valid token.
        r.open("POST", "/WriteLog", h::writeLog);
        r.auth("POST", "/api/mobile/Approval/Save", h::approve);
        r.auth("POST", "/api/Mobile/RoutesAudit/Get", h::routesAudit);
        r.auth("GET", "/api/Mobile/Activities/GetTempComments", h::tempComments);
        r.auth("POST", "/api/Mobile/HealthStatement/Save", h::healthStatement);
        r.auth("POST", "/planhat/enduser", h::planhatEndUser);
    }

    private MockResponse writeLog(Req req) {
        JsonObject body = req.jsonObject();
        String message = Json.str(body, "message");
        if (message == null) return Http.badRequest("message is missing");
        store.logs.add(new StandInStore.LogLine((int) Json.lng(body, "level", 1), message));
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return Http.ok(o);
    }

    /**
     * ApprovalParams {changeId, approved, comment}: a waiting change is applied when approved and
     * dropped when rejected. Only the directors and transportation managers approve.
     */
    private MockResponse approve(Req req) {
        JsonObject body = req.jsonObject();
        long changeId = Json.lng(body, "changeId", 0);
        StandInStore.Change change = null;
        for (StandInStore.Change c : store.changes) if (c.changeId == changeId) change = c;
        if (change == null) return Http.notFound("Change " + changeId);
        if (!Roles.changesApproved(req.session().roleId)) return Http.compositeError(403, "403", "This role may not approve changes");
        if (change.approvalStatus != 1) return Http.compositeError(400, "1310", "The change is not waiting for an approval");
        boolean approved = Boolean.TRUE.equals(Json.bool(body, "approved"));
        change.approvalStatus = approved ? 2 : 3;
        change.approvalComment = Json.str(body, "comment");
        store.approvals.add(body);
        if (approved) {
            ChangeHandlers.apply(store, change, false, pushes);
        } else {
            for (Long id : change.rideIds) {
                StandInStore.Ride r = store.rides.get(id);
                if (r != null) r.approvalStatus = 3;
            }
        }
        return Http.ok();
    }

    /** RouteAuditResponse: the changes that touched the given rides (of the given day). */
    private MockResponse routesAudit(Req req) {
        LocalDate date = Dates.parseDate(req.q("date"));
        Set<Long> rideIds = new HashSet<>();
        JsonElement body = req.json();
        if (body.isJsonArray()) for (JsonElement e : body.getAsJsonArray()) rideIds.add(e.getAsLong());
        JsonArray audits = new JsonArray();
        for (StandInStore.Change c : store.changes) {
            for (Long rideId : c.rideIds) {
                StandInStore.Ride r = store.rides.get(rideId);
                if (!rideIds.contains(rideId) || r == null || (date != null && !r.date.equals(date))) continue;
                JsonObject a = new JsonObject();
                a.addProperty("id", c.changeId);
                a.addProperty("rideId", rideId);
                a.addProperty("changeType", c.kind);
                String comment = Json.str(Json.obj(c.body, "change"), "comment");
                a.addProperty("description", ChangeHandlers.describe(c.kind, Json.obj(c.body, "change"))
                        + (comment == null || comment.isEmpty() ? "" : ": " + comment));
                a.addProperty("createdBy", c.userName);
                a.addProperty("createdAt", Dates.dateTime(c.createdAt));
                a.addProperty("approvalStatus", c.approvalStatus);
                audits.add(a);
            }
        }
        return Http.ok(Json.of("audits", audits));
    }

    /**
     * List of RideComment of a route on a day: the seeded comments of that day and the comments of
     * the temporary changes that reached the route's ride of that day.
     */
    private MockResponse tempComments(Req req) {
        Long routeId = req.qLong("routeId");
        LocalDate date = Dates.parseDate(req.q("activeDate"));
        JsonArray list = new JsonArray();
        if (routeId == null) return Http.ok(list);
        int n = 0;
        for (Seed.CommentSeed c : store.seed.comments) {
            n++;
            if (c.routeId != routeId || (date != null && !store.today.plusDays(c.dayOffset).equals(date))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", n);
            o.addProperty("routeId", c.routeId);
            o.addProperty("comment", c.text);
            o.addProperty("createdBy", c.author);
            o.addProperty("createdAt", Dates.midnight(store.today.plusDays(c.dayOffset)));
            list.add(o);
        }
        for (StandInStore.Change c : store.changes) {
            JsonObject change = Json.obj(c.body, "change");
            String comment = Json.str(change, "comment");
            if (c.routeId != routeId || comment == null || comment.trim().isEmpty() || Json.lng(change, "type", 1) != 1) continue;
            boolean onDate = date == null;
            for (Long rideId : c.rideIds) {
                StandInStore.Ride r = store.rides.get(rideId);
                if (r != null && r.date.equals(date)) onDate = true;
            }
            if (!onDate) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.changeId);
            o.addProperty("routeId", c.routeId);
            o.addProperty("comment", comment);
            o.addProperty("createdBy", c.userName);
            o.addProperty("createdAt", Dates.dateTime(c.createdAt));
            list.add(o);
        }
        return Http.ok(list);
    }

    private MockResponse healthStatement(Req req) {
        req.session().member.healthStatementSaved = true;
        return Http.ok();
    }

    private MockResponse planhatEndUser(Req req) {
        JsonElement body = req.json();
        if (!body.isJsonObject()) return Http.badRequest("An end user object is expected");
        // An update replaces the end user with the same externalId.
        String externalId = Json.str(body.getAsJsonObject(), "externalId");
        store.planhatEndUsers.removeIf(u -> externalId != null && externalId.equals(Json.str(u, "externalId")));
        store.planhatEndUsers.add(body.getAsJsonObject());
        return Http.ok(body);
    }
}
