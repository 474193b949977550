/*
 * Keeps one variable-value string pair under a uprId as a Sugar ORM row, so several rows may share
 * one uprId, one per variable.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class PaperState extends SugarRecord {

  public long uprId;
  public String variable;
  public String value;
  public long created;
  public long updated;

  public PaperState() {

  }

  public PaperState(long uprId, String variable, String value, long created, long updated) {
    this. uprId = uprId;
    this.variable = variable;
    this.value = value;
    this.created = created;
    this.updated = updated;
  }
}
