/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Kitchen-manager (IDF food) sections by week and their reports. A section is kept as the
 * kitchen_manager.Section JSON (id, sectionName, weekStartDate, soldiersAmount, the dietary counts,
 * schedules [{id, date, mealType, mealLocation, soldiersAmount}], comments [{id, date, text}]).
 */
final class KitchenHandlers {

    private final StandInStore store;

    private KitchenHandlers(StandInStore store) {
        this.store = store;
    }

    static void register(Router r, StandInStore store) {
        KitchenHandlers h = new KitchenHandlers(store);
        r.auth("GET", "/api/idffood/Sections/Branches", h::branches);
        r.auth("GET", "/api/idffood/Sections/List", h::list);
        r.auth("GET", "/api/idffood/Sections", h::get);
        r.auth("POST", "/api/idffood/Sections", h::add);
        r.auth("PUT", "/api/idffood/Sections", h::update);
        r.auth("DELETE", "/api/idffood/Sections", h::delete);
        r.auth("GET", "/api/idffood/Reports/FirstUnavailableWeek", h::firstUnavailableWeek);
        r.auth("POST", "/api/idffood/Reports/PlansSummary/Excel", h::plansSummary);
    }

    private MockResponse branches(Req req) {
        JsonArray list = new JsonArray();
        for (Seed.KmBranch b : store.seed.kitchenBranches) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("name", b.name);
            list.add(o);
        }
        return Http.ok(list);
    }

    private static LocalDate weekOf(String text) {
        LocalDate d = Dates.parseDate(text);
        return d == null ? null : Dates.weekStart(d);
    }

    private List<JsonObject> sectionsOfWeek(LocalDate weekStart) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : store.sections.values()) {
            if (weekStart.equals(weekOf(Json.str(s, "weekStartDate")))) list.add(s);
        }
        return list;
    }

    /** The sections of the week that holds startDate. */
    private MockResponse list(Req req) {
        LocalDate week = weekOf(req.q("startDate"));
        if (week == null) return Http.badRequest("startDate is missing or not a date");
        return Http.ok(Json.array(sectionsOfWeek(week)));
    }

    private MockResponse get(Req req) {
        Long id = req.qLong("sectionId");
        JsonObject s = id == null ? null : store.sections.get(id.intValue());
        return s == null ? Http.notFound("Section " + id) : Http.ok(s);
    }

    /** Gives new schedules and comments (id 0 or none) their own ids. */
    private void numberItems(JsonObject section) {
        for (String key : new String[]{"schedules", "comments"}) {
            JsonElement e = section.get(key);
            if (e == null || !e.isJsonArray()) continue;
            for (JsonElement item : e.getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject();
                if (Json.lng(o, "id", 0) == 0) o.addProperty("id", store.newId());
            }
        }
    }

    private MockResponse add(Req req) {
        JsonObject section = req.jsonObject();
        if (Json.str(section, "sectionName") == null || weekOf(Json.str(section, "weekStartDate")) == null) {
            return Http.badRequest("sectionName and weekStartDate are required");
        }
        int id = (int) store.newId();
        section.addProperty("id", id);
        numberItems(section);
        store.sections.put(id, section);
        store.sectionBranch.put(id, 0);
        return Http.ok(section);
    }

    private MockResponse update(Req req) {
        JsonObject section = req.jsonObject();
        Integer id = Json.integer(section, "id");
        if (id == null || !store.sections.containsKey(id)) return Http.notFound("Section " + id);
        numberItems(section);
        store.sections.put(id, section);
        return Http.ok(section);
    }

    private MockResponse delete(Req req) {
        Long id = req.qLong("sectionId");
        if (id == null || store.sections.remove(id.intValue()) == null) return Http.notFound("Section " + id);
        store.sectionBranch.remove(id.intValue());
        return Http.ok();
    }

    /** The Sunday of the first week, from this one on, that has no section yet ("yyyy-MM-dd"). */
    private MockResponse firstUnavailableWeek(Req req) {
        LocalDate week = Dates.weekStart(store.today);
        while (!sectionsOfWeek(week).isEmpty()) week = week.plusWeeks(1);
        return Http.string(Dates.date(week));
    }

    /**
     * The week's plans of a branch as a spreadsheet-readable CSV: one line per section with its
     * counts, then one line per meal of its schedule, then a total line.
     */
    private MockResponse plansSummary(Req req) {
        JsonObject report = req.jsonObject();
        LocalDate week = weekOf(Json.str(report, "startDate"));
        if (week == null) return Http.badRequest("startDate is missing or not a date");
        int branchId = Json.lng(report, "branchId", 0) == 0 ? 0 : Json.integer(report, "branchId");
        StringBuilder csv = new StringBuilder();
        csv.append("Week,").append(Dates.date(week)).append('\n');
        csv.append("Section,Soldiers,Vegetarian,Vegan,Glat kosher,Celiac,Lactose intolerance\n");
        int[] totals = new int[6];
        List<JsonObject> meals = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> e : store.sections.entrySet()) {
            JsonObject s = e.getValue();
            if (!week.equals(weekOf(Json.str(s, "weekStartDate")))) continue;
            int sectionBranch = store.sectionBranch.getOrDefault(e.getKey(), 0);
            if (branchId != 0 && sectionBranch != 0 && sectionBranch != branchId) continue;
            String[] keys = {"soldiersAmount", "vegetarian", "vegan", "glatKosher", "celiac", "lactoseIntolerance"};
            csv.append(cell(Json.str(s, "sectionName")));
            for (int i = 0; i < keys.length; i++) {
                int v = (int) Json.lng(s, keys[i], 0);
                totals[i] += v;
                csv.append(',').append(v);
            }
            csv.append('\n');
            JsonElement schedules = s.get("schedules");
            if (schedules != null && schedules.isJsonArray()) {
                for (JsonElement m : schedules.getAsJsonArray()) {
                    JsonObject meal = m.getAsJsonObject().deepCopy();
                    meal.addProperty("sectionName", Json.str(s, "sectionName"));
                    meals.add(meal);
                }
            }
        }
        csv.append("Total");
        for (int t : totals) csv.append(',').append(t);
        csv.append('\n');
        csv.append('\n').append("Section,Date,Meal type,Meal location,Soldiers\n");
        for (JsonObject meal : meals) {
            csv.append(cell(Json.str(meal, "sectionName"))).append(',')
                    .append(cell(Json.str(meal, "date"))).append(',')
                    .append(Json.lng(meal, "mealType", 0)).append(',')
                    .append(cell(Json.str(meal, "mealLocation"))).append(',')
                    .append(Json.lng(meal, "soldiersAmount", 0)).append('\n');
        }
        return Http.bytes(csv.toString().getBytes(StandardCharsets.UTF_8), "text/csv; charset=utf-8",
                "plans_summary_" + Dates.date(week) + ".csv");
    }

    private static String cell(String value) {
        if (value == null) return "";
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return '"' + value.replace("\"", "\"\"") + '"';
        }
        return value;
    }
}
