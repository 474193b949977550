/*
 * Tracks, for a training object, whether a dependency is met, as a Sugar ORM row with int flags
 * for the met state and its sync state.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class Dependency extends SugarRecord {

  public long trainingObjectId;
  public String trainingObjectName;

  public String trainingObjectType;
  public int satisfied; // boolean

  public long created;

  public int satisfiedNotSynced; // boolean

  public Dependency() {}

  public Dependency(
      long trainingObjectId,
      String trainingObjectName,
      String trainingObjectType,
      int satisfied,
      long created) {

    this.trainingObjectId = trainingObjectId;
    this.trainingObjectName = trainingObjectName;

    this.trainingObjectType = trainingObjectType;
    this.satisfied = satisfied;

    this.created = created;

    this.satisfiedNotSynced = 0; // not marked for sync
  }

  /**
   * Changes only the in-memory value; satisfiedNotSynced is left as it is, and nothing reaches the
   * table until the record is saved.
   */
  public void setSatisfied(int satisfied) {
    this.satisfied = satisfied;
  }

  public int getSatisfied() {
    return this.satisfied;
  }
}
