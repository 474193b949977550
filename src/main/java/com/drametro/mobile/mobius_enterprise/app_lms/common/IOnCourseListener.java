/*
 * Callbacks for course items addressed by list position: starting, deleting, downloading,
 * processing and launching content, plus reporting progress and download errors. Two methods
 * answer questions about a CourseModel's download state. Flash and online playback receive a URL
 * rather than a position, and getUserID returns an int user id.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

public abstract interface IOnCourseListener {
    public abstract void startCourse(int itemPosition);

    public abstract void openDeleteDialog(int itemPosition);

    public abstract void launchFlashContent(String flashUrl, String contentTitle,
                                            String courseTime, String currentAttempt);

    public abstract void launchScormContent(int itemPosition, long progress, long trainingObjectId);

    public abstract void processDownloadedContent(int itemPosition);

    public abstract void updateContentProgress(String progress, int itemPosition);

    public abstract void openDownloadDialog(int itemPosition);

    public abstract void onCourseDownloadError(int itemPosition, String reason);

    public abstract boolean isCourseDownloadUnderProgress(CourseModel course);

    public abstract boolean isCourseDownloaded(CourseModel course);

    public abstract void playCourseOnline(String courseOnlineUrl);

    public abstract int getUserID();
}
