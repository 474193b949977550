/*
 * Stores a user's record for a training object as a Sugar ORM row, and looks up the newest such
 * row.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import com.orm.SugarRecord;

import java.util.List;

public class CourseOtherRecord extends SugarRecord {

  public long userId;
  public long trainingObjectId;
  public int attempt;
  public long created;
  public long updated;
  public String status;

  public int synced;

  public CourseOtherRecord() {}

  public CourseOtherRecord(
      long userId,
      long trainingObjectId,
      int attempt,
      String status,
      int synced,
      long created,
      long updated) {

    this.synced = synced;
    this.userId = userId;
    this.trainingObjectId = trainingObjectId;
    this.attempt = attempt;
    this.created = created;
    this.updated = updated;
    this.status = status;
  }

  /**
   * Runs a raw query on course_other_record, binding both ids as strings, and returns the row with
   * the highest id or null when none match; for example, rows with ids 3 and 7 for the same user
   * and object yield the one with id 7.
   */
  public static CourseOtherRecord getRecordForUserByTrainingObject(
      int userId, long trainingObjectId) {

    String q =
        "SELECT * FROM course_other_record WHERE user_id=? "
            + "AND training_object_id=? ORDER BY id DESC LIMIT 1";
    List<CourseOtherRecord> courseRecords =
        CourseOtherRecord.findWithQuery(
            CourseOtherRecord.class, q, String.valueOf(userId), String.valueOf(trainingObjectId));

    if (courseRecords.isEmpty()) {
      return null;
    }

    return courseRecords.get(0);
  }
}
