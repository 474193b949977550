/*
 * Binds a paper, by regularPaperId, to a training object as a Sugar ORM row with a name and start
 * and end times.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class TrainingObjectPaper extends SugarRecord {

  public String name;
  public long trainingObjectId;
  public long regularPaperId;
  public long startTime;
  public long endTime;
  public long created;
  public long updated;

  public TrainingObjectPaper() {}

  /**
   * Unlike TrainingObjectCourse it has no attempt limit field; PaperParameter carries max_attempts
   * alongside its own regularPaperId.
   */
  public TrainingObjectPaper(
      String name,
      long trainingObjectId,
      long regularPaperId,
      long startTime,
      long endTime,
      long created,
      long updated) {

    this.name = name;
    this.trainingObjectId = trainingObjectId;
    this.regularPaperId = regularPaperId;
    this.startTime = startTime;
    this.endTime = endTime;
    this.created = created;
    this.updated = updated;
  }
}
