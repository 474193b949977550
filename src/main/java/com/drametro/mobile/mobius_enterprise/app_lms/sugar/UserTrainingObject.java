/*
 * Assigns a training object to a user as a Sugar ORM row, the per-object counterpart of
 * UserTraining with the same four fields.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserTrainingObject extends SugarRecord {

public long userId;
public long trainingObjectId;
public long created;
public long updated;

public UserTrainingObject() {

}

public UserTrainingObject(long userId, long trainingObjectId, long created, long updated) {
this.userId = userId;
this.trainingObjectId = trainingObjectId;
this.created = created;
this.updated = updated;
}
}
