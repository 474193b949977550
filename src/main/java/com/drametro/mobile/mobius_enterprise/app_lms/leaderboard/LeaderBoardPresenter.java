/*
 * Declares an empty public class; the activity here handles requests and display itself.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.leaderboard;

public class LeaderBoardPresenter {
}
