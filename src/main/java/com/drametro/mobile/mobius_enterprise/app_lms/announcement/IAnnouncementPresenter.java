/*
 * Presenter contract: forwards fetch requests to the model and receives its results through the
 * inherited listener methods.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

public interface IAnnouncementPresenter extends IAnnouncementModel.IonAnnouncementListener {

    void setAnnouncementModel(IAnnouncementModel model);
    void setView(IAnnouncementView view);
    void getAnnouncements(int userid);
}
