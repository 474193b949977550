/*
 * Assigns a training to a user as a Sugar ORM row holding the two ids plus created and updated
 * values.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserTraining  extends SugarRecord {

  public long userId;
  public long trainingId;
  public long created;
  public long updated;

  public UserTraining() {

  }

  public UserTraining(long userId, long trainingId, long created, long updated) {
    this.userId = userId;
    this.trainingId = trainingId;
    this.created = created;
    this.updated = updated;
  }
}
