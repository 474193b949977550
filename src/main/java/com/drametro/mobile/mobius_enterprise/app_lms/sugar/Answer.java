/*
 * Stores an answer's text under a questionId as a Sugar ORM row; building one does not write it,
 * which takes a save() call.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Answer extends SugarRecord {

  public String text;
  public long questionId;
  public long created;
  public long updated;

  public Answer() {}

  public Answer(String text, long questionId, long created, long updated) {
    this.text = text;
    this.questionId = questionId;
    this.created = created;
    this.updated = updated;
  }
}
