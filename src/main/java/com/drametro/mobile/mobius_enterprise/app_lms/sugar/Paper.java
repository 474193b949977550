/*
 * Stores a paper's name, an int active value and created and updated values as one Sugar ORM row;
 * the empty constructor serves the ORM when loading.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Paper extends SugarRecord {

  public String name;
  public int active;
  public long created;
  public long updated;

  public Paper() {

  }

  public Paper(String name, int active, long created, long updated) {
    this.name = name;
    this.active = active;
    this.created = created;
    this.updated = updated;
  }
}
