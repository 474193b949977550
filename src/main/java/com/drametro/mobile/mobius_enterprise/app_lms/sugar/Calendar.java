/*
 * Holds one calendar entry as a Sugar ORM row, storing the training name, trainer and location
 * directly alongside the trainingId key.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Calendar extends SugarRecord {

  public long trainingId;
  public String name;
  public int type;
  /**
   * dates is kept as one String, apart from the long startDate and endDate fields; nothing here
   * parses or checks it against them.
   */
  public String dates;
  public long created;
  public long updated;

  public String trainer;
  public String location;
  public long startDate;
  public long endDate;
  public String trainingName;

  public Calendar() {}

  public Calendar(
      long trainingId,
      String name,
      int type,
      String dates,
      long created,
      long updated,
      String trainer,
      String location,
      long startDate,
      long endDate,
      String trainingName) {

    this.trainingId = trainingId;
    this.name = name;
    this.type = type;
    this.dates = dates;
    this.created = created;
    this.updated = updated;

    this.trainer = trainer;
    this.location = location;
    this.startDate = startDate;
    this.endDate = endDate;
    this.trainingName = trainingName;
  }
}
