/*
 * Persists one announcement per row through Sugar ORM, which maps each public field to a column;
 * the empty constructor is what the ORM uses when it builds instances from rows.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Announcement extends SugarRecord {

  public long userId;
  public String title;
  public String message;
  public String announcer;
  public long created;

  public Announcement() {

  }

  public Announcement(long userId, String title, String message, String announcer, long created) {
    this.userId = userId;
    this.title = title;
    this.message = message;
    this.announcer = announcer;
    this.created = created;
  }
}
