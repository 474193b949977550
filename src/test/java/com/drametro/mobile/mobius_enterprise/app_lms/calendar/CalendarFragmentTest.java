/*
 * Opens the Calendar drawer entry and checks two things: that the month view's day decorators mark
 * classroom and digital training days, and that selecting a day fills trainingList. firstDay turns
 * a synced Calendar row into the CalendarDay the view compares against. It reads the row's JSON
 * dates array and parses the first entry as month/day/year. The decorator list is taken from
 * MaterialCalendarView's private field by reflection. Days are picked by calling the fragment's
 * onDateSelected directly and idling the main looper.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LmsTestSupport;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.ClassroomDecorator;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DigitalDecorator;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    /**
     * Drawer tag given to openDrawerEntry; the fragment it returns is cast to CalendarFragment so
     * onDateSelected can be called.
     */
    private static final int CALENDAR_TAG = 5;

    /** The first day of a synced Calendar row, as the month view knows it. */
    private static CalendarDay firstDay(long trainingId) throws Exception {
        // The first Calendar row for the training is used, and its dates field holds a JSON array
        // of date strings.
        Calendar row = Calendar.find(Calendar.class, "training_id = ?", String.valueOf(trainingId)).get(0);
        String date = new JSONArray(row.dates).getString(0);
        // Locale.US fixes the parse so it does not depend on the device's default locale.
        return CalendarDay.from(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void trainingDaysAreMarkedAndADayListsItsTrainings() throws Exception {
        LmsTestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalendarFragment calendar = (CalendarFragment) LmsTestSupport.openDrawerEntry(main, CALENDAR_TAG);
        MaterialCalendarView month = main.findViewById(R.id.calendarView);

        CalendarDay classroomDay = firstDay(41);
        CalendarDay webinarDay = firstDay(42);
        // The decorators are read by reflection from the view's private field, in the order they
        // were added.
        Field decoratorsField = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        decoratorsField.setAccessible(true);
        List<DayViewDecorator> decorators = (List<DayViewDecorator>) decoratorsField.get(month);
        // Index 0 marks classroom days and must not match the webinar's day; index 1 marks digital
        // days.
        assertTrue(decorators.get(0) instanceof ClassroomDecorator);
        assertTrue(decorators.get(0).shouldDecorate(classroomDay));
        assertTrue(!decorators.get(0).shouldDecorate(webinarDay));
        assertTrue(decorators.get(1) instanceof DigitalDecorator);
        assertTrue(decorators.get(1).shouldDecorate(webinarDay));

        // Calls the selection callback as a tap on the day would, then idles so the list text is
        // updated.
        calendar.onDateSelected(month, classroomDay, true);
        shadowOf(Looper.getMainLooper()).idle();
        String list = ((TextView) main.findViewById(R.id.trainingList)).getText().toString();
        // The text opens with the scheduled_training string and gives one block per training, with
        // the trainer and the indented location on consecutive lines.
        assertTrue(list, list.startsWith(main.getString(R.string.scheduled_training)));
        assertTrue(list, list.contains("Training Name: First Aid Workshop\n"));
        assertTrue(list, list.contains("ILT Name: First Aid Workshop, group A\n"));
        assertTrue(list, list.contains("Trainer: Dana Medic\n    Location: Room 2\n"));

        // The day before the webinar has nothing on it.
        java.util.Calendar before = webinarDay.getCalendar();
        // Calendar.add rolls across month ends, so a webinar on the 1st makes this the last day of
        // the previous month.
        before.add(java.util.Calendar.DAY_OF_MONTH, -1);
        calendar.onDateSelected(month, CalendarDay.from(before), true);
        shadowOf(Looper.getMainLooper()).idle();
        // A day with no training shows only the no_training string.
        assertEquals(main.getString(R.string.no_training), ((TextView) main.findViewById(R.id.trainingList)).getText().toString());
    }
}
