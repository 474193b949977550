/*
 * Stores one user's attempt on a training object as a Sugar ORM row: timing, int score fields, a
 * double passingScore, a synced flag, and previousScore and result as strings.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserPaperRecord extends SugarRecord {

  // information related to a regular paper
  public long uprId; // server-side id

  public long userId;
  /**
   * mobile_id is its own field, apart from both the server-side uprId and the id SugarRecord
   * assigns to the row.
   */
  public long mobile_id;
  public long trainingObjectId;
  public int attempt;

  public long startTime;
  public long endTime;
  public int score;

  public int status;
  public int totalScore;
  public int maxScore;
  /**
   * passingScore is a double while score, totalScore and maxScore are ints, so comparing them
   * promotes the ints to double.
   */
  public double passingScore;

  public int synced;

  public long created;
  public long updated;

  /**
   * previousScore and result are free strings; nothing here parses them.
   */
  public String previousScore;

  public String result;

  public UserPaperRecord() {

  }

  public UserPaperRecord(long uprId, long userId, long mobile_id, long trainingObjectId, int attempt, long startTime, long endTime, int score, int status, int totalScore, int maxScore, double passingScore, int synced, long created, long updated, String previousScore, String result) {
    this.uprId = uprId;
    this.userId = userId;
    this.mobile_id = mobile_id;
    this.trainingObjectId = trainingObjectId;
    this.attempt = attempt;
    this.startTime = startTime;
    this.endTime = endTime;
    this.score = score;
    this.status = status;
    this.totalScore = totalScore;
    this.maxScore = maxScore;
    this.passingScore = passingScore;
    this.synced = synced;
    this.created = created;
    this.updated = updated;

    this.previousScore = previousScore;

    this.result = result;
  }
}
