package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

/** Scorm records for a user's progress on a given training object */
@Keep
public class CourseScormTrack extends SugarRecord {

  /**
   * Refers to a CourseScormRecord row; several tracks hold parameter/value pairs per record.
   */
  public long csrId; // course scorm record id
  public String parameter;
  public String value;
  public long created;
  public long updated;

  /**
   * Required by Sugar ORM for reflective instantiation.
   */
  public CourseScormTrack() {}

  public CourseScormTrack(
      long csrId, String parameter, String value, long created, long updated) {

    this.csrId = csrId;
    this.parameter = parameter;
    this.value = value;
    this.created = created;
    this.updated = updated;
  }
}
