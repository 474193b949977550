/*
 * The calls a presenter uses to hand the screen either a loaded announcement list or an error
 * message.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;

import java.util.List;

public interface IAnnouncementView {
    void onSuccess(List<AnnouncmentModel> mAnnouncmentModelList);
    void onError(String message);
}
