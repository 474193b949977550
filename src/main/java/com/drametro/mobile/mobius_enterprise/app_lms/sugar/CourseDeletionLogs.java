/*
 * Records, as a Sugar ORM row, which course was deleted and when.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import com.orm.SugarRecord;

public class CourseDeletionLogs extends SugarRecord {
    public long courseId;
    public long deletionTimestamp;
}
