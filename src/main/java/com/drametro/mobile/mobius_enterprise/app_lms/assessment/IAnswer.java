/*
 * Contract for a component that returns its answer as a string and can display answers.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

public interface IAnswer {
    String getAnswer();
    void displayAnswers();
}
