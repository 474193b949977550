/*
 * Holds one leaderboard row: an int id, the user's name and email, and the score, attempt and
 * attempt date. All three of the last are kept as text, not numbers.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

public class LeaderboardModel {

    private int mId;
    private String mUserName;
    private String mUserEmail;
    private String mUserScore;
    private String mUserAttempt;
    private String mAttemptDate;

    /**
     * Leaves the id at 0 and every string null until it is set.
     */
    public LeaderboardModel() {

    }

    public LeaderboardModel(int id, String userName, String userEmail, String userScore, String userAttempt, String attemptDate) {
        mId = id;
        mUserName = userName;
        mUserEmail = userEmail;
        mUserScore = userScore;
        mUserAttempt = userAttempt;
        mAttemptDate = attemptDate;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * The id is stored as an int but returned widened to long, while setId still takes an int.
     */
    public long getId() {
        return mId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserEmail(String userEmail) {
        mUserEmail = userEmail;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserScore(String userScore) {
        mUserScore = userScore;
    }

    public String getUserScore() {
        return mUserScore;
    }

    public void setUserAttempt(String userAttempt) {
        mUserAttempt = userAttempt;
    }

    public String getUserAttempt() {
        return mUserAttempt;
    }

    public void setAttemptDate(String attemptDate) {
        mAttemptDate = attemptDate;
    }

    public String getAttemptDate() {
        return mAttemptDate;
    }
}
