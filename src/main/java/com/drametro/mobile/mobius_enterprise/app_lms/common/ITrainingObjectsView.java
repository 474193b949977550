/*
 * View contract for displaying training objects and showing toast messages.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

public interface ITrainingObjectsView {
    void displayTrainingObjects();

    void showToast(String message);
}
