/*
 * Loads every Calendar row once when the view is built and keeps them in mTrainings, so a later
 * day selection filters them in memory without another query. getDates turns each row's JSON date
 * list into strings for both the marking pass and the selection pass. Days are matched as
 * "MM/dd/yyyy" text, so the selected day's formatted string must equal the stored one exactly.
 * Each selection swaps a fresh TrainingDayFragment into trainingDayFrame with the matched
 * trainings.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.calendar;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarTrainingModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.ClassroomDecorator;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DigitalDecorator;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Calendar;
import com.drametro.mobile.mobius_enterprise.app_lms.trainingday.TrainingDayFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Training calendar (drawer "CALENDAR"): the days of the synced Calendar rows are marked,
 * classroom trainings (type 0) with ClassroomDecorator and digital ones (type 1) with
 * DigitalDecorator; picking a day lists that day's trainings in a TrainingDayFragment below.
 */
public class CalendarFragment extends Fragment implements OnDateSelectedListener {

    /** Format of the day strings stored in Calendar.dates (LMP.getTrainingDates). */
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Filled in onCreateView and read by onDateSelected; the date listener is only registered
     * after the list is loaded.
     */
    private List<Calendar> mTrainings;

    public static Fragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        MaterialCalendarView calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);

        mTrainings = Calendar.listAll(Calendar.class);
        HashSet<CalendarDay> classroomDays = new HashSet<>();
        HashSet<CalendarDay> digitalDays = new HashSet<>();
        // A fixed locale keeps parsing of the stored numeric dates independent of the device's
        // locale settings.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        for (Calendar training : mTrainings) {
            for (String date : getDates(training)) {
                try {
                    // Type 0 goes to the classroom set and any other type to the digital set; the
                    // sets drop a day repeated by several trainings of the same kind.
                    CalendarDay day = CalendarDay.from(format.parse(date));
                    (training.type == 0 ? classroomDays : digitalDays).add(day);
                } catch (ParseException e) {
                    // An unparseable date is skipped and the training's other dates are still
                    // marked.
                    e.printStackTrace();
                }
            }
        }
        // A day found in both sets gets both decorators.
        calendarView.addDecorators(new ClassroomDecorator(classroomDays), new DigitalDecorator(digitalDays));
        calendarView.setOnDateChangedListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getActivity().setTitle(LMP.getInstance().getPreferenceLabel("CALENDAR"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Uses the same pattern as the stored dates so the string comparison below works, e.g. 3
        // March 2017 becomes "03/03/2017".
        String day = DateFormat.format(DATE_FORMAT, date.getDate()).toString();
        ArrayList<CalendarTrainingModel> list = new ArrayList<>();
        for (Calendar training : mTrainings) {
            if (getDates(training).contains(day)) {
                // startDate and endDate are treated as seconds and scaled to milliseconds; the
                // constructor takes the start date, then type, then end date in that order.
                list.add(new CalendarTrainingModel(training.name, training.trainer, training.location,
                        DateFormat.format(DATE_FORMAT, training.startDate * 1000).toString(), training.type,
                        DateFormat.format(DATE_FORMAT, training.endDate * 1000).toString(), training.trainingName));
            }
        }
        // An empty list is still passed when no training falls on the day, so the previous day's
        // list is replaced by an empty one.
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        Fragment fragment = TrainingDayFragment.newInstance();
        fragment.setArguments(bundle);
        // Replace keeps a single day fragment in the frame, and the child manager ties it to this
        // fragment's lifecycle.
        getChildFragmentManager().beginTransaction().replace(R.id.trainingDayFrame, fragment).commit();
    }

    /**
     * Text that is not a JSON array gives an empty list; an element that fails to read ends the
     * loop, keeping the dates read before it.
     */
    private static List<String> getDates(Calendar training) {
        List<String> dates = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(training.dates);
            for (int i = 0; i < array.length(); i++) {
                dates.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dates;
    }
}
