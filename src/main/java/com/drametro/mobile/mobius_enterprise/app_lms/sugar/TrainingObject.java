/*
 * Stores one training object of a training as a Sugar ORM row, with an int type and a dependencyId
 * that its accessors read and replace.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class TrainingObject extends SugarRecord {

  public int type;

  public long trainingId;

  public long dependencyId;

  public long created;
  public long updated;

  public TrainingObject() {

  }

  public TrainingObject(int type, long trainingId, long dependencyId, long created, long updated) {
    this.type = type;
    this.trainingId = trainingId;
    this.dependencyId = dependencyId;
    this.created = created;
    this.updated = updated;
  }

  /**
   * Only changes the field; the row keeps the old value until save() runs.
   */
  public void setDependencyId(long dependencyId) {
    this.dependencyId = dependencyId;
  }

  public long getDependencyId() {
    return this.dependencyId;
  }
}
