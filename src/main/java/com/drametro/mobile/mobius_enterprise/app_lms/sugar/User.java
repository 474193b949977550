/*
 * Stores a user's login id, full name, a lastSync string and an int active value as a Sugar ORM
 * row.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class User extends SugarRecord {

  public String loginId;
  public String fullName;

  /**
   * lastSync is a String, unlike the long created and updated fields, so comparing it with them
   * needs conversion.
   */
  public String lastSync;
  public int active;
  public long created;
  public long updated;

  public User() {
  }

  public User(String loginId, String fullName, String lastSync, int active, long created, long updated) {
    this.loginId = loginId;
    this.fullName = fullName;
    this.lastSync = lastSync;
    this.active = active;
    this.created = created;
    this.updated = updated;
  }
}
