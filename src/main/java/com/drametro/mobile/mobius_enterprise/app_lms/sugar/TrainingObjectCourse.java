/*
 * Binds a course to a training object as a Sugar ORM row, with a name, a start and end time window
 * and a maxAttempts limit.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class TrainingObjectCourse extends SugarRecord {

  public String name;
  public long trainingObjectId;
  public long courseId;
  public long startTime;
  public long endTime;
  public long created;
  public long updated;

  public long maxAttempts;

  public TrainingObjectCourse() {
  }

  /**
   * Arguments follow the field order, with maxAttempts last.
   */
  public TrainingObjectCourse(String name, long trainingObjectId, long courseId, long startTime, long endTime, long created, long updated, long maxAttempts) {
    this.name = name;
    this.trainingObjectId = trainingObjectId;
    this.courseId = courseId;
    this.startTime = startTime;
    this.endTime = endTime;
    this.created = created;
    this.updated = updated;
    this.maxAttempts = maxAttempts;
  }
}
