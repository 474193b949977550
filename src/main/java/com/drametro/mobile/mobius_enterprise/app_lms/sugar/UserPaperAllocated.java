/*
 * Ties a question and a section to a uprId as a Sugar ORM row, storing the marked answers as one
 * string and an int maxScore.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserPaperAllocated extends SugarRecord {

  /**
   * web_upaId and uprId are separate long keys, and the row id inherited from SugarRecord is a
   * third id.
   */
  public long web_upaId;

  public long uprId;

  public long sectionId;
  public long questionId;

  public String markedAnswers;
  public long created;
  public long updated;

  public int maxScore;

  public UserPaperAllocated() {

  }

  public UserPaperAllocated(long web_upaId, long uprId, long sectionId, long questionId, String markedAnswers, long created, long updated, int maxScore) {
    this.web_upaId = web_upaId;
    this.uprId = uprId;
    this.sectionId = sectionId;
    this.questionId = questionId;
    this.markedAnswers = markedAnswers;
    this.created = created;
    this.updated = updated;

    this.maxScore = maxScore;
  }
}
