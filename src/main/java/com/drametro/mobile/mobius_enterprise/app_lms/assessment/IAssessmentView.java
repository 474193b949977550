/*
 * Screen operations the presenter drives: text setters for the timer, question, section and
 * instructions; enabling and hiding navigation; toasts and status lines; media frames; completion
 * and time-over events; sync retry; and the result dialog. decrementTime reschedules itself
 * through callDecrementAtDelay and stops through removeCallback. setStatus is given either text
 * with -1 or null with a string resource id.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

interface IAssessmentView {
    void setTimer(String text);
    void setNext(String text);
    void setQuestion(String path);
    void setQuestionType(String typeName);
    void setQuestionNumber(String text);
    void setQuestionTypeSpecificInstruction(String instructions);
    void setNextEnable(boolean enable);
    void setPrevEnable(boolean enable);
    void startTest();
    void showToast(String text,int length);
    void showSectionInstructions();
    void setInstructions(String instructions);
    void setSectionInstructions(String header, String instructions);
    void removeCallback();
    void setSectionName(String sectionname);
    void callDecrementAtDelay(int duration);
    void timeOver();
    void displayMediaButtons(long uprId);
    void renderMediaFrame(int frame_type, long uprId);
    void removeMediaFrame();
    void testCompleted();
    void sectionCompleted();
    void hidePrev(boolean hide);
    void setSectionsLoop();
    void displayAnswers(int stmtCount, long questionId, long qaId);
    void setStatus(String text, int resid);
    void showAssessmentResultDialog(long uprId);
    void setSyncAgain(boolean syncAgain);
}
