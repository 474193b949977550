/*
 * Maps numeric question type codes to display labels and turns fill-in-the-blank question text
 * into readable text. Both helpers are static and keep no state; the constants give the code for
 * each type and the label shown for it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.databasemodels;

public class QuestionModel {

    public static final String UNKNOWN_TYPE = "???";
    public static final String MATCH_THE_FOLLOWING = "Match the following";
    public static final String MULTIPLE_CHOICE = "Multiple Choice";
    public static final String TRUE_FALSE = "True / False";
    public static final String FILL_IN_THE_BLANKS = "Fill in the blanks";
    public static final String DESCRIPTIVE = "Descriptive";
    public static final String CASE_BASED = "Case based";
    public static final String SINGLE_CHOICE = "Single Choice";

    public static final int TYPE_MTF = 3;
    public static final int TYPE_MCQ = 1;
    public static final int TYPE_TF = 2;
    public static final int TYPE_FITB = 4;
    public static final int TYPE_DESCRIPTIVE = 5;
    public static final int TYPE_CASEBASED = 6;
    public static final int TYPE_MCQ_SINGLE = 7;

    public QuestionModel() { super();
    }

    /**
     * replaceAll takes regular expressions, but neither pattern contains special characters, so
     * both match literally; "Paris is _blank_ &hellip;" becomes "Paris is ______ ...". A null
     * argument throws NullPointerException.
     */
    public static String renderFITBQuestionString(String fitbQuestionString) {
        return fitbQuestionString
            .replaceAll("&hellip;", "...")
            .replaceAll("_blank_", "______");
    }


    public static String getReadableQuestionType(int questionType) {
        // Codes 1 to 7 map to their labels, for example 4 to "Fill in the blanks", and any other
        // code, such as 0 or 8, returns "???". The first six branches test literal numbers equal
        // to the TYPE_ constants, so renumbering a constant also means changing its literal here.
        String readable = UNKNOWN_TYPE;
        if (questionType == 3) {
            readable = MATCH_THE_FOLLOWING;
        } else if (questionType == 1) {
            readable = MULTIPLE_CHOICE;
        } else if (questionType == 2) {
            readable = TRUE_FALSE;
        } else if (questionType == 4) {
            readable = FILL_IN_THE_BLANKS;
        } else if (questionType == 5) {
            readable = DESCRIPTIVE;
        } else if (questionType == 6) {
            readable = CASE_BASED;
        } else if (questionType == QuestionModel.TYPE_MCQ_SINGLE) {
            readable = SINGLE_CHOICE;
        }
        return readable;
    }
}
