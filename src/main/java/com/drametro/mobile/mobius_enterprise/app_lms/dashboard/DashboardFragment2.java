/*
 * Shows the dashboard as a plain text list of module labels and opens the matching module screen
 * when a row is tapped. When the view is created, getListItems checks each module key with
 * isPreferencePresent and adds its display label from LMP.getPreferenceLabel. The adapter then
 * shows those labels. A tap sends the row's label to GetFragment, which compares it with the same
 * labels to pick a fragment. That fragment is added to content_frame and the dashboard is hidden.
 * Both steps read labels from getPreferenceLabel, so the labels must stay the same between
 * building the list and handling a tap.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.announcement.AnnouncementFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.AskExpertFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions.AssessmentSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.calendar.CalendarFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.course_sessions.CourseSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.library.LibraryFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.training.TrainingsFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DashboardFragment2 extends BaseFragment {

  public static final String MY_DIGITAL_ENGAGEMENTS = "My Digital Engagements";
  public static final String MOST_POPULAR_COURSES = "Most Popular Courses";
  public static final String SELF_EVALUATION = "Self Evaluation";
  public static final String CALENDAR = "Calendar";
  public static final String MY_ANNOUNCEMENTS = "My Announcements";
  public static final String PUBLIC_DIGITAL_LIBRARY = "Public Digital Library";
  public static final String ASK_EXPERT = "Ask Expert";
  /**
   * Toast text shown when a tapped label matches no module in GetFragment.
   */
  public static final String OPTION_CANNOT_BE_OPENED = "Option cannot be opened";
  /**
   * Package-private so the binding class in the same package can assign the ListView and clear it
   * on unbind.
   */
  @BindView(R.id.recycler_view_dashboard)
  ListView mListView;
    private List<String> mListItems;

    ArrayAdapter<String> mAdapter;

  public static Fragment newInstance() {
    Fragment fragment = new DashboardFragment2();
    return fragment;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater
        .inflate(R.layout.fragment_dashboard2, container, false);
  }


  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
     // The list is rebuilt each time the view is created; if getListItems throws partway, only the
     // labels added before the exception are shown.
     mListItems = new ArrayList<String>();
        try {
            getListItems();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("LMSAPP", "listItems size: " + mListItems.size());
        // Rows use the list_item view inside list_view_custom_layout, and the adapter wraps
        // mListItems directly.
        mAdapter = new ArrayAdapter<String>(getContext(), R.layout.list_view_custom_layout, R.id.list_item, mListItems);
        mListView.setAdapter(mAdapter);
  }

  @OnItemClick(R.id.recycler_view_dashboard)
  public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      Log.d("LMSAPP", "Item selected: " + parent.getItemAtPosition(position));
      // The row's label string is the only key; a null result means no module label matched it.
      Fragment fragment = GetFragment(parent.getItemAtPosition(position));
      if(fragment != null) {
          Log.d("lms/Appp", parent.getItemAtPosition(position).toString());
          getActivity().setTitle(parent.getItemAtPosition(position).toString());
          // The dashboard is hidden rather than removed, so its view and list stay in the fragment
          // manager while the module fragment sits on top in content_frame.
          transaction.hide(this);
          transaction.add(R.id.content_frame, fragment);
          transaction.commit();
      } else {
          Toast.makeText(getContext(), OPTION_CANNOT_BE_OPENED, Toast.LENGTH_SHORT).show();
      }

  }

    /**
     * Checks labels in the same order as getListItems and returns on the first equals match, so if
     * two keys share a label the earlier module wins. A JSONException from any lookup falls
     * through to null, which leads to the toast.
     */
    private Fragment GetFragment(Object item) {
      try {
        if (item.equals(LMP.getInstance().getPreferenceLabel("TRAINING"))) {
          return TrainingsFragment.newInstance();
        } else if (item.equals(LMP.getInstance().getPreferenceLabel("COURSES"))) {
          return CourseSessionsFragment.newInstance();
        } else if (item.equals(LMP.getInstance().getPreferenceLabel(
            "ASSESSMENTS"))) {
          return AssessmentSessionsFragment.newInstance();
        } else if (item.equals(LMP.getInstance().getPreferenceLabel("ASK_EXPERT"))) {
          return AskExpertFragment.newInstance();
        } else if (item.equals(LMP.getInstance().getPreferenceLabel(
            "PUBLIC_DIGITAL_LIBRARY")
        )) {
          return LibraryFragment.newInstance();
        } else if (item.equals(LMP.getInstance().getPreferenceLabel("ANNOUNCEMENTS"))) {
          return AnnouncementFragment.newInstance();
        } else if (item.equals(LMP.getInstance().getPreferenceLabel("CALENDAR"))) {
          return CalendarFragment.newInstance();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
        return null;
    }


  @Override
  public void onResume() {
    super.onResume();
    try {
        // The title is set here on every resume because onItemClick replaces the activity title
        // with the tapped label.
        getActivity().setTitle(LMP.getInstance().getPreferenceLabel("DASHBOARD"));
    } catch (JSONException e) {
        e.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }


  /**
   * Adds a module's label only when its key has a stored non-null value. The counter i equals the
   * number of labels added so far, so each insert lands at the end and the order is fixed:
   * TRAINING, COURSES, ASSESSMENTS, ASK_EXPERT, PUBLIC_DIGITAL_LIBRARY, ANNOUNCEMENTS, CALENDAR.
   * Example: if only COURSES and CALENDAR are present, both are added at i = 0 and then i = 1.
   */
  public void getListItems () throws JSONException {
      int i = 0;
      if(isPreferencePresent("TRAINING")) {
          mListItems.add(i, LMP.getInstance().getPreferenceLabel("TRAINING"));
          i++;
      }
      if(isPreferencePresent("COURSES")) {
          mListItems.add(i, LMP.getInstance().getPreferenceLabel("COURSES"));
          i++;
      }
      if(isPreferencePresent("ASSESSMENTS")) {
          mListItems.add(i, LMP.getInstance().getPreferenceLabel("ASSESSMENTS"));
          i++;
      }
      if(isPreferencePresent("ASK_EXPERT")) {
          mListItems.add(i, LMP.getInstance().getPreferenceLabel("ASK_EXPERT"));
          i++;
      }
      if(isPreferencePresent("PUBLIC_DIGITAL_LIBRARY")) {
          mListItems.add(i, LMP.getInstance().getPreferenceLabel("PUBLIC_DIGITAL_LIBRARY"));
          i++;
      }
      if(isPreferencePresent("ANNOUNCEMENTS")) {
          mListItems.add(i, LMP.getInstance().getPreferenceLabel("ANNOUNCEMENTS"));
          i++;
      }
      if(isPreferencePresent("CALENDAR")) {
          // Last entry, so the counter is not advanced.
          mListItems.add(i, LMP.getInstance().getPreferenceLabel("CALENDAR"));
      }
  }

    boolean isPreferencePresent(String variable)
    {
        // Queries Preference rows whose variable column equals the key.
        List<Preference> preferenceList = Preference.find(Preference.class, "variable=?", variable);

        if(preferenceList.isEmpty()) {

            return false;
        } else {
            // Returns true as soon as one matching row has a non-null value; no rows, or rows that
            // all have null values, give false.
            for(Preference preference : preferenceList) {
                if(preference.value != null) {

                    return true;
                }
            }
        }
        return false;
    }

}
