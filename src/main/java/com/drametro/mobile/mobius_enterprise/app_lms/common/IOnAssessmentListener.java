/*
 * Callbacks keyed by an item position for validating, downloading, launching and tracking
 * assessments. Status updates arrive either as a progress string or as a JSONObject message, and
 * download errors carry a reason string.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

import org.json.JSONObject;

public interface IOnAssessmentListener{
    void validateAssessment(int itemPosition);
    void openDownloadDialogForPaper(int itemPosition);
    void launchAssessment(int itemPosition, long endTime);
    void updateAssessmentStatus(int itemPosition, String progress);
    void updateAssessmentStatus(int itemPosition, JSONObject message);
    void downloadAssessment(int itemPosition);
    void assessmentMediaDownloaded(int itemPosition);
    void onAssessmentDownloadError(int itemPosition, String reason);
}
