/*
 * Callbacks for showing a message, passing an end time through validateEndTime, which returns a
 * long, and launching flash, SCORM or assessment content.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

public interface IOnTrainingObjectListener {
    void showToast(String message);

    long validateEndTime(long endTime);

    void launchFlashContent(String flashUrl, String contentTitle, String courseTime, String currentAttempt);

    void launchScormContent(int itemPosition, long progress, long trainingObjectId);

    void launchAssessment(int itemPosition, long endTime);
}
