/*
 * Tracks a course's download state as a Sugar ORM row, keyed by courseId, with an int status code
 * and created and updated values.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import com.orm.SugarRecord;

public class CourseDownloadStatus extends SugarRecord {

  public long courseId;
  public int downloadStatus;
  public long created;
  public long updated;

  public CourseDownloadStatus() {}

  public CourseDownloadStatus(long courseId, int downloadStatus, long created, long updated) {
    this.courseId = courseId;
    this.downloadStatus = downloadStatus;
    this.created = created;
    this.updated = updated;
  }
}
