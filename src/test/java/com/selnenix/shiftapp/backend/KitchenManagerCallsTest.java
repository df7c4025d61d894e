package com.selnenix.shiftapp.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.model.kitchen_manager.Comment;
import com.selnenix.shiftapp.model.kitchen_manager.KMBranch;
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
 * stand-in.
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
    public void sectionsAreKeptByWeekAndSummedInThePlansReport() throws Exception {
        LocalDate week = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        List<KMBranch> branches = backend.getBranches().blockingFirst();
        assertEquals("Tavor kitchen", branches.get(0).getName());

        // This week (two sections) and the next (one) are planned.
        List<Section> thisWeek = backend.getSectionsList(week.plusDays(3).toString()).blockingFirst();
        assertEquals(2, thisWeek.size());
        Section platoonA = backend.getSection(thisWeek.get(0).getId()).blockingFirst();
        assertEquals("Platoon A", platoonA.getSectionName());
        assertEquals(week.toString(), platoonA.getWeekStartDate());
        assertEquals(30, platoonA.getSoldiersAmount());
        assertEquals(6, platoonA.getGlatKosher());
        assertEquals(week.plusDays(1).toString(), platoonA.getSchedules().get(1).getDate());
        assertEquals("Field", platoonA.getSchedules().get(1).getMealLocation());
        assertEquals("Field lunch near the firing range", platoonA.getComments().get(0).getText());
        LocalDate free = week.plusWeeks(2);
        assertEquals(free.toString(), backend.getReportsFirstUnavailableWeek().blockingFirst());

        List<Schedule> meals = new ArrayList<>(Collections.singletonList(new Schedule(0, free.toString(), 2, "Range", 12)));
        Section added = backend.addSection(new Section(0, "Snipers", free.toString(), 12, 1, 0, 2, 0, 1, meals,
                new ArrayList<>(Collections.singletonList(new Comment(0, free.toString(), "Late lunch"))))).blockingFirst();
        assertTrue(added.getId() > 0);
        assertTrue(added.getSchedules().get(0).getId() > 0);
        assertTrue(added.getComments().get(0).getId() > 0);
        assertEquals(free.plusWeeks(1).toString(), backend.getReportsFirstUnavailableWeek().blockingFirst());

        added.setVegan(3);
        added.getSchedules().add(new Schedule(0, free.plusDays(1).toString(), 3, "Dining hall", 12));
        Section updated = backend.updateSection(added).blockingFirst();
        assertEquals(3, updated.getVegan());
        assertEquals(2, updated.getSchedules().size());
        assertTrue(updated.getSchedules().get(1).getId() > 0);
        List<Section> listed = backend.getSectionsList(free.toString()).blockingFirst();
        assertEquals(1, listed.size());
        assertEquals(3, listed.get(0).getVegan());

        // The plans summary is built from the stored sections of the week.
        Response<ResponseBody> report = backend.getPlansSummary(new Report(1, week.toString())).blockingFirst();
        String csv = report.body().string();
        assertTrue(csv, csv.contains("Platoon A,30,4,1,6,1,2"));
        assertTrue(csv, csv.contains("Total,54,6,1,9,1,3"));
        assertTrue(csv, csv.contains("Platoon B," + week.plusDays(2) + ",3,Dining hall,24"));
        csv = backend.getPlansSummary(new Report(1, free.toString())).blockingFirst().body().string();
        assertTrue(csv, csv.contains("Snipers,12,1,3,2,0,1"));
        assertTrue(csv, csv.contains("Snipers," + free.plusDays(1) + ",3,Dining hall,12"));

        assertTrue(backend.deleteSection(added.getId()).blockingFirst().isSuccessful());
        assertEquals(404, backend.deleteSection(added.getId()).blockingFirst().code());
        assertTrue(backend.getSectionsList(free.toString()).blockingFirst().isEmpty());
        assertEquals(free.toString(), backend.getReportsFirstUnavailableWeek().blockingFirst());
    }
}
