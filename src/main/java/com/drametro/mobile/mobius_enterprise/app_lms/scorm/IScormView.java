package com.drametro.mobile.mobius_enterprise.app_lms.scorm;

/**
 * The SCORM player screen, closed by the presenter once the course calls LMSFinish.
 */
interface IScormView {
    /**
     * Ends the player; ScormActivity finishes itself on the UI thread.
     */
    void exitScorm();
}
