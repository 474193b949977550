/*
 * Stores a training with its name, description, trainingCategoryId and endDate as a Sugar ORM row,
 * built either empty for the ORM or with all five values.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Training extends SugarRecord {

  public String name;
  public String description;
  public long trainingCategoryId;
  public long endDate;
  public long created;

  public Training() {

  }

  public Training(String name, String description, long trainingCategoryId, long endDate, long created) {
    this.name = name;
    this.description = description;
    this.trainingCategoryId = trainingCategoryId;
    this.endDate = endDate;
    this.created = created;
  }
}
