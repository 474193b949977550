/*
 * Stores a question's text with int type and answerShuffle values as a Sugar ORM row; Answer,
 * MatchPair and QuestionMultimedia each carry a long questionId field.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Question extends SugarRecord {

  public String text;
  public int type;
  public long created;
  public long updated;
  public int answerShuffle;

  public Question() {}

  public Question(String text, int type, int answerShuffle, long created, long updated) {
    this.text = text;
    this.type = type;
    this.created = created;
    this.updated = updated;
    this.answerShuffle = answerShuffle;
  }
}
