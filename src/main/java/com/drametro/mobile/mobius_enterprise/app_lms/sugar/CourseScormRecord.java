/*
 * Keeps per-attempt SCORM results with start and end times, string scores and a synced flag, and
 * looks up the latest attempt for a user and object.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

import java.util.List;

/** Scorm Record for a user on a given training object */
@Keep
public class CourseScormRecord extends SugarRecord {

  public long userId;

  public long trainingObjectId;
  public int attempt;
  public long created;

  public long updated;
  public int synced;
  public long startTime;
  public long endTime;
  public String status;
  public String score;
  public String maxScore;

  public CourseScormRecord() {}

  public CourseScormRecord(
      long userId,
      long trainingObjectId,
      int attempt,
      long startTime,
      long endTime,
      String status,
      String score,
      String maxScore,
      int synced,
      long created,
      long updated) {

    this.synced = synced;
    this.userId = userId;
    this.trainingObjectId = trainingObjectId;
    this.attempt = attempt;
    this.startTime = startTime;
    this.endTime = endTime;
    this.created = created;
    this.updated = updated;

    this.status = status;
    this.score = score;
    this.maxScore = maxScore;
  }

  /**
   * Selects from course_scorm_record by user and training object, ordered by attempt descending,
   * so with attempts 1, 2 and 3 stored it returns attempt 3; it returns null when no row matches,
   * and the query leaves the order of rows sharing one attempt number unfixed.
   */
  public static CourseScormRecord getRecordForUserByTrainingObject(
      int userId, long trainingObjectId) {

    String q =
        "SELECT * FROM course_scorm_record WHERE user_id=? "
            + "AND training_object_id=? ORDER BY attempt DESC LIMIT 1";
    List<CourseScormRecord> courseRecords =
        CourseScormRecord.findWithQuery(
            CourseScormRecord.class, q, String.valueOf(userId), String.valueOf(trainingObjectId));

    if (courseRecords.isEmpty()) {
      return null;
    }

    return courseRecords.get(0);
  }
}
