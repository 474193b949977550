/*
 * Contract for the announcement data source. getAnnouncements runs asynchronously and reports
 * through the presenter and context set beforehand. The nested listener carries either the loaded
 * list or an error message.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;

import java.util.List;

public interface IAnnouncementModel {
    void getAnnouncements(int userid);
    void setAnnouncementPresenter(IAnnouncementPresenter presenter);
    void setContext(Context context);

    interface IonAnnouncementListener {
        void onSuccess(List<AnnouncmentModel> mAnnouncmentModelList);
        void onError(String message);
    }
}
