/*
 * Stores a training category's name and created value as a Sugar ORM row.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class TrainingCategory extends SugarRecord {

  public String name;
  public long created;

  public TrainingCategory() {

  }

  public TrainingCategory(String name, long created) {
    this.name = name;
    this.created = created;
  }
}
