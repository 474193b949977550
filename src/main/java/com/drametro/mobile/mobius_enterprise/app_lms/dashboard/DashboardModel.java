/*
 * Builds dashboard card lists from two JSON preference strings. DASHBOARD_CUSTOM_CARDS is a JSON
 * array of card objects that becomes CustomCard entries. DASHBOARD_CARDS is a JSON object of
 * module flags that becomes DashboardCardsModel entries, each with a fixed label key, icon, colour
 * and number. The two methods fail differently: the custom method returns null, while the standard
 * one returns an empty or partial list.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.dashboard.custom_cards.CustomCard;
import com.drametro.mobile.mobius_enterprise.app_lms.models.DashboardCardsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardModel {
    /**
     * Replaced on each getDashboardCardList call, so it holds only the latest result.
     */
    List<DashboardCardsModel> mList;
    /**
     * Returns null, not an empty list, when the preference is missing, the array is empty or any
     * element fails to parse, so a non-null result always has at least one card. Each object needs
     * id, type, header_text, header_color and mapped_url; if any is missing, the whole result
     * becomes null.
     */
    public List<CustomCard> getCustomDashboardCardList(){
        List<CustomCard> list = new ArrayList<>();

        String cards = LMP.getInstance().getPreference("DASHBOARD_CUSTOM_CARDS");
        if(cards == null) {
            return null;
        }
        try {
            // Text that is not a JSON array throws here and is caught below, giving null.
            JSONArray jsonCustomCardsArray = new JSONArray(cards);
            JSONObject jsonTempObject;

            if(jsonCustomCardsArray.length() == 0) {
                return null;
            }

            for(int i = 0; i < jsonCustomCardsArray.length(); i++) {
                jsonTempObject = jsonCustomCardsArray.getJSONObject(i);
                jsonTempObject.getInt("type");
                CustomCard card = new CustomCard(
                        jsonTempObject.getString("id"),
                        jsonTempObject.getInt("type"),
                        jsonTempObject.getString("header_text"),
                        jsonTempObject.getString("header_color"),
                        jsonTempObject.getString("mapped_url")
                        );
                // Every card starts with this placeholder HTML as its content.
                card.setCardContent("<p>Fetching Data..</p>");
                // Height is optional: {"height":220} gives 220, and an object without it gets 150.
                if(jsonTempObject.has("height"))
                card.setContentHeight(jsonTempObject.getInt("height"));
                else
                    card.setContentHeight(150);
                list.add(card);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
    /**
     * Cards come out in the fixed order of the checks below, whatever the key order in the JSON.
     * Example: {"CALENDAR":true,"COURSE":true,"SYNC":false} gives two cards, the COURSES label
     * then the CALENDAR label.
     */
    public List<DashboardCardsModel> getDashboardCardList() {
        mList = new ArrayList<>();
        String cards = LMP.getInstance().getPreference("DASHBOARD_CARDS");

        // Log.d rejects a null message, so a missing DASHBOARD_CARDS preference returns the empty
        // list here before parsing starts.
        if(cards == null) {
            return mList;
        }
        Log.d("getDashboardCardList", cards);
        try {
            JSONObject jsonObject = new JSONObject(cards);
            DashboardCardsModel dashboardCardsModel = null;

            //Card for COURSE Module
            if(jsonObject.has("COURSE") && jsonObject.getBoolean("COURSE")) {
                dashboardCardsModel =
                        new DashboardCardsModel(LMP.getInstance().getPreferenceLabel("COURSES"),
                        R.drawable.ic_play_circle_filled_white_24dp,
                        "#026FE6", 1);

                mList.add(dashboardCardsModel);
            }
            //Card for ASSESSMENT Module
            if(jsonObject.has("ASSESSMENT") && jsonObject.getBoolean("ASSESSMENT")) {
                dashboardCardsModel =
                        new DashboardCardsModel(LMP.getInstance().getPreferenceLabel("ASSESSMENTS"),
                        R.drawable.ic_assignment_white_24dp,
                        "#1C41F1", 2);

                mList.add(dashboardCardsModel);
            }
            //Card for TRAINING Module
            if(jsonObject.has("TRAINING") && jsonObject.getBoolean("TRAINING")) {
                dashboardCardsModel =
                        new DashboardCardsModel(LMP.getInstance().getPreferenceLabel("TRAINING"),
                        R.drawable.ic_subscriptions_white_24dp,
                        "#7B1FA2", 13);

                mList.add(dashboardCardsModel);
            }

            //Card for ASK_EXPERT Module
            if(jsonObject.has("ASK_EXPERT") && jsonObject.getBoolean("ASK_EXPERT")) {
                dashboardCardsModel =
                        new DashboardCardsModel(LMP.getInstance().getPreferenceLabel("ASK_EXPERT"),
                        R.drawable.ic_question_answer_white_24dp,
                        "#EC5B02", 9);

                mList.add(dashboardCardsModel);
            }
            //Card for ANNOUNCEMENT Module
            if(jsonObject.has("ANNOUNCEMENT") && jsonObject.getBoolean("ANNOUNCEMENT")) {
                // Flag keys and label keys differ for some modules: ANNOUNCEMENT reads the
                // ANNOUNCEMENTS label, and LIBRARY below reads PUBLIC_DIGITAL_LIBRARY.
                dashboardCardsModel =
                        new DashboardCardsModel(LMP.getInstance().getPreferenceLabel("ANNOUNCEMENTS"),
                        R.drawable.ic_announcement_white_24dp,
                        "#ED3B3B", 12);

                mList.add(dashboardCardsModel);
            }

            //Card for LIBRARY Module
            if(jsonObject.has("LIBRARY") && jsonObject.getBoolean("LIBRARY")) {
                dashboardCardsModel =
                        new DashboardCardsModel(LMP.getInstance().getPreferenceLabel("PUBLIC_DIGITAL_LIBRARY"),
                        R.drawable.ic_video_library_black_24dp,
                        "#4CAF50", 11);

                mList.add(dashboardCardsModel);
            }

            //Card for SYNC Module
            if(jsonObject.has("SYNC") && jsonObject.getBoolean("SYNC")) {
                dashboardCardsModel =
                        new DashboardCardsModel(LMP.getInstance().getPreferenceLabel("SYNC"),
                                R.drawable.ic_sync_white_24dp,
                                "#00796B", 0);

                mList.add(dashboardCardsModel);
            }

            //Card for CALENDAR Module
            if(jsonObject.has("CALENDAR") && jsonObject.getBoolean("CALENDAR")) {
                dashboardCardsModel =
                        new DashboardCardsModel(LMP.getInstance().getPreferenceLabel("CALENDAR"),
                                R.drawable.ic_date_range_white_24dp,
                                "#F50057", 5);
                mList.add(dashboardCardsModel);
            }


        } catch (JSONException e) {
            // After an exception, the cards added before the failing key are still returned, so
            // the list can be partial.
            e.printStackTrace();
        }

        return mList;
    }
}
