/*
 * Passes the view's fetch request to the model and hands the model's success or error result back
 * to the view, without changing either. setView and setAnnouncementModel must both be called
 * first, because both fields stay null until then.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;

import java.util.List;

public class AnnouncementPresenter implements IAnnouncementPresenter {

    private IAnnouncementView mAnnouncementView;
    private IAnnouncementModel mAnnouncementModel;

    @Override
    public void setAnnouncementModel(IAnnouncementModel model) {
        mAnnouncementModel = model;
    }

    @Override
    public void setView(IAnnouncementView view) {
        mAnnouncementView = view;
    }

    @Override
    public void getAnnouncements(int userid) {
        mAnnouncementModel.getAnnouncements(userid);
    }

    @Override
    public void onSuccess(List<AnnouncmentModel> mAnnouncmentModelList) {
        mAnnouncementView.onSuccess(mAnnouncmentModelList);
    }

    @Override
    public void onError(String message) {
        mAnnouncementView.onError(message);
    }
}
