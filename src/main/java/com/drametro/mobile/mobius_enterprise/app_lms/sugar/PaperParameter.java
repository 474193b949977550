/*
 * Holds the settings for one paper, matched by regularPaperId: duration, attempt limit,
 * instruction text and an int backTracing value, stored as a Sugar ORM row.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class PaperParameter extends SugarRecord {

  public long regularPaperId;
  public int duration;
  public long created;
  public long updated;

  public String instruction;
  public int backTracing;

  public long max_attempts;

  public PaperParameter() {

  }

  /**
   * max_attempts comes third among the arguments, and instructions fills the field named
   * instruction.
   */
  public PaperParameter(
      long regularPaperId,
      int duration,
      long max_attempts,
      long created,
      long updated,
      String instructions,
      int backTracing) {

    this.regularPaperId = regularPaperId;
    this.duration = duration;
    this.created = created;
    this.updated = updated;

    this.instruction = instructions;
    this.backTracing = backTracing;

    this.max_attempts = max_attempts;
  }
}
