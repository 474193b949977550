/*
 * Builds the report once per view creation: it sums all slice values into a total, then inflates
 * one row per slice with label, count and whole-number percentage, colours the label, and sizes a
 * progress bar against the total. The title is reapplied on every resume from the preference
 * labels. The rows do not refresh after creation, so new data appears only when the view is
 * rebuilt.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.reports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.others.ReportProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course overview report (drawer "Reports"): one row per slice of
 * ReportProvider.getCourseOverviewReport (Completed, Incomplete, Not Started over courses and
 * papers), each with its count, its share of the total and its colour.
 */
public class CourseOverviewReport extends Fragment {

    public static Fragment newInstance() {
        return new CourseOverviewReport();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If the label lookup throws, the title stays as it was.
            getActivity().setTitle(LMP.getInstance().getPreferenceLabel("Reports"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_overview_report, container, false);
        LinearLayout entriesLayout = (LinearLayout) view.findViewById(R.id.reportEntries);
        TextView emptyTextView = (TextView) view.findViewById(R.id.reportEmpty);

        JSONArray entries = new ReportProvider(getActivity()).getCourseOverviewReport();
        // Zero slices are left out by the provider, so an empty array means nothing is assigned.
        if (entries.length() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            return view;
        }

        try {
            // The total is summed in its own pass first because every row's percentage and bar
            // need it.
            int total = 0;
            for (int i = 0; i < entries.length(); i++) {
                total += entries.getJSONObject(i).getInt("value");
            }
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                View row = inflater.inflate(R.layout.list_item_report_entry, entriesLayout, false);
                int value = entry.getInt("value");
                TextView label = (TextView) row.findViewById(R.id.reportLabel);
                // Integer division truncates: values 1, 1 and 1 give a total of 3 and show 33 %
                // each, summing to 99.
                label.setText(entry.getString("label") + ": " + value + " (" + (value * 100 / total) + " %)");
                // The colour is read as a packed ARGB int and applied directly.
                label.setTextColor(entry.getInt("color"));
                ProgressBar bar = (ProgressBar) row.findViewById(R.id.reportBar);
                // With the bar's maximum set to the total, its fill shows the slice's share, e.g.
                // value 2 of total 8 fills a quarter.
                bar.setMax(total);
                bar.setProgress(value);
                entriesLayout.addView(row);
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop; rows added before it remain on screen.
            e.printStackTrace();
        }
        return view;
    }
}
