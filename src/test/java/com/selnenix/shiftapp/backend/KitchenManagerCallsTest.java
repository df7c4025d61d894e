package com.selnenix.shiftapp.backend;

import static com.selnenix.shiftapp.StandInSupport.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.model.kitchen_manager.Comment;
import com.selnenix.shiftapp.model.kitchen_manager.Report;
import com.selnenix.shiftapp.model.kitchen_manager.Schedule;
import com.selnenix.shiftapp.model.kitchen_manager.Section;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The kitchen manager's sections by week and its reports, through IBackendManager against the
 * stand-in: what the app sends is stored, and the answers are parsed into the app's models.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenManagerCallsTest {

    private ShiftApiStandIn api;
    private IBackendManager backend;

    @Before
    public void setUp() {
        api = StandInSupport.start();
        backend = StandInSupport.app().getBackendManager();
        StandInSupport.signIn("moshe", "moshe123");
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    @Test
    public void sectionsAreAddedUpdatedListedAndDeletedAndTheReportIsFetched() throws Exception {
        // The Sunday that starts the current week; for example, on a Wednesday it is three days
        // back, and on a Sunday it is today.
        LocalDate week = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        assertEquals("Tavor kitchen", json(backend.getBranches().blockingFirst().get(0)).get("name").getAsString());

        // Asked by the week's Wednesday, and the section found must have its week start on the
        // Sunday, so the lookup matches by week and not by exact day.
        List<Section> thisWeek = backend.getSectionsList(week.plusDays(3).toString()).blockingFirst();
        Section platoonA = backend.getSection(thisWeek.get(0).getId()).blockingFirst();
        assertEquals("Platoon A", platoonA.getSectionName());
        assertEquals(week.toString(), platoonA.getWeekStartDate());
        // The second schedule is dated the Monday, one day after the week start.
        assertEquals(week.plusDays(1).toString(), platoonA.getSchedules().get(1).getDate());
        assertEquals("Field lunch near the firing range", json(platoonA.getComments().get(0)).get("text").getAsString());
        String free = backend.getReportsFirstUnavailableWeek().blockingFirst();

        List<Schedule> meals = new ArrayList<>(Collections.singletonList(new Schedule(0, free, 2, "Range", 12)));
        Section added = backend.addSection(new Section(0, "Snipers", free, 12, 1, 0, 2, 0, 1, meals,
                new ArrayList<>(Collections.singletonList(new Comment(0, free, "Late lunch"))))).blockingFirst();
        // The store keeps the body by the new section's id, so the app's field names can be
        // checked directly.
        JsonObject sent = api.store().sections().get(added.getId());
        assertEquals("Snipers", sent.get("sectionName").getAsString());
        assertEquals("Range", sent.getAsJsonArray("schedules").get(0).getAsJsonObject().get("mealLocation").getAsString());
        assertEquals("Late lunch", sent.getAsJsonArray("comments").get(0).getAsJsonObject().get("text").getAsString());

        added.setVegan(3);
        added.getSchedules().add(new Schedule(0, free, 3, "Dining hall", 12));
        // The update sends the whole section, so the appended meal comes back as a second
        // schedule, and the new vegan count reaches both the store and a fresh list for that week.
        assertEquals(2, backend.updateSection(added).blockingFirst().getSchedules().size());
        assertEquals(3, api.store().sections().get(added.getId()).get("vegan").getAsInt());
        assertEquals(3, backend.getSectionsList(free).blockingFirst().get(0).getVegan());

        // The summary comes back as a raw body, so it is read as text and only checked to contain
        // the seeded section's name.
        Response<ResponseBody> report = backend.getPlansSummary(new Report(1, week.toString())).blockingFirst();
        assertTrue(report.body().string().contains("Platoon A"));

        assertTrue(backend.deleteSection(added.getId()).blockingFirst().isSuccessful());
        // The delete must remove the section from the store's map, not just answer with success.
        assertFalse(api.store().sections().containsKey(added.getId()));
    }
}
