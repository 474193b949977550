/*
 * Holds one left-right pairing for a matching question as a Sugar ORM row, each side with its own
 * id string and answer text.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class MatchPair extends SugarRecord {

  public String leftId;
  public String answerLeft;
  public String rightId;
  public String answerRight;

  public long created;
  public long updated;

  public long questionId;

  public MatchPair() {}

  /**
   * questionId is not among the arguments, so it stays 0 until assigned directly.
   */
  public MatchPair(
      String leftId, String answerLeft, String rightId, String answerRight, long created, long updated) {

    this.leftId = leftId;
    this.answerLeft = answerLeft;
    this.rightId = rightId;
    this.answerRight = answerRight;
    this.created = created;
    this.updated = updated;
  }
}
