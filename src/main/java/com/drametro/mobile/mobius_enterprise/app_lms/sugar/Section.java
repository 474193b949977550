/*
 * Stores a named section and its instructions under a regularPaperId as a Sugar ORM row; several
 * sections may carry the same regularPaperId, and nothing here orders them.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Section extends SugarRecord {

  public String name;
  public long regularPaperId;
  public long created;
  public long updated;
  public String instructions;

  public Section() {

  }

  public Section(String name, long regularPaperId, long created, long updated, String instructions) {
    this.name = name;
    this.regularPaperId = regularPaperId;
    this.created = created;
    this.updated = updated;
    this.instructions = instructions;
  }
}
