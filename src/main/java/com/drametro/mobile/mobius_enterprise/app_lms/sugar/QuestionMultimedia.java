/*
 * Links a question to a document as a Sugar ORM row holding both ids, so one question can reach
 * several documents through several rows.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class QuestionMultimedia extends SugarRecord {

  public long questionId;
  public long documentId;
  public long created;
  public long updated;

  public QuestionMultimedia() {

  }

  public QuestionMultimedia(long questionId, long documentId, long created, long updated) {
    this.questionId = questionId;
    this.documentId = documentId;
    this.created = created;
    this.updated = updated;
  }
}
