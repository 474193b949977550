/*
 * Runs CourseUtils' pre-start checks under Robolectric against records saved through the Sugar
 * classes. The first test covers the end date and the attempt limit. An expired end date refuses a
 * start. An incomplete attempt is reused and does not use up the limit. A passed attempt counts
 * towards the limit. The second test shows that a dependency is returned as JSON, by name, until
 * it is saved as satisfied.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks that run before a course starts: end date, attempts and dependencies. */
@RunWith(RobolectricTestRunner.class)
public class CourseUtilsTest {

    /**
     * Each call builds a fresh model for training object 1011, so the later asserts see only what
     * was saved to the database, not state carried in a shared model.
     */
    private static CourseModel course(long endTime, long maxAttempts) {
        CourseModel model = new CourseModel();
        model.setTrainingObjectId(1011);
        model.setEndTimeStamp(endTime);
        model.setMaxAttempts(maxAttempts);
        return model;
    }

    @Test
    public void endDateAndAttemptsDecideWhetherACourseMayStart() {
        Context context = RuntimeEnvironment.getApplication();
        // Adds 3600 to the current value of TimeUtils.getTime(), the same clock the expiry check
        // is compared with, so the end date cannot pass while the test runs.
        long future = TimeUtils.getTime() + 3600;

        // An end time only one unit in the past is enough to expire the course, even though three
        // attempts are still allowed.
        assertEquals(CourseUtils.ATTEMPT_STATUS_COURSE_EXPIRED,
                CourseUtils.isInvalidAttempt(context, course(TimeUtils.getTime() - 1, 3), 12));
        // No record has been saved yet for this course and the third argument 12, so the single
        // allowed attempt is still free.
        assertEquals(CourseUtils.ATTEMPT_STATUS_VALID, CourseUtils.isInvalidAttempt(context, course(future, 1), 12));

        // A saved first attempt left "incomplete" keeps a limit of one open. Asking for a record
        // again returns that same row, by id, instead of creating a second attempt.
        CourseScormRecord first = CourseUtils.createCourseScormRecord(context, course(future, 1), 12);
        first.status = "incomplete";
        first.save();
        assertEquals(CourseUtils.ATTEMPT_STATUS_VALID, CourseUtils.isInvalidAttempt(context, course(future, 1), 12));
        assertEquals(first.getId(), CourseUtils.createCourseScormRecord(context, course(future, 1), 12).getId());

        // Once that attempt is "passed" it counts against the limit, so a limit of one is used up.
        // Under a limit of two, the next record created is attempt number 2.
        first.status = "passed";
        first.save();
        assertEquals(CourseUtils.ATTEMPTS_EXPIRED, CourseUtils.isInvalidAttempt(context, course(future, 1), 12));
        assertEquals(2, CourseUtils.createCourseScormRecord(context, course(future, 2), 12).attempt);
    }

    @Test
    public void unmetDependencyIsNamedUntilSatisfied() throws Exception {
        Dependency dependency = new Dependency();
        dependency.trainingObjectName = "Safety Quiz";
        dependency.trainingObjectType = "assessment";
        dependency.save();
        // The third argument is the id of the dependency saved just above, which is what ties this
        // course to it.
        TrainingObject course = new TrainingObject(1, 21, dependency.getId(), 0, 0);
        course.save();

        JSONObject unmet = CourseUtils.dependentTrainingObject(course.getId());
        assertEquals("Safety Quiz", unmet.getString("name"));
        assertEquals(false, unmet.getBoolean("notSynced"));

        // Saving satisfied as 1 lifts the block. The lookup then gives null, not an empty object.
        dependency.satisfied = 1;
        dependency.save();
        assertNull(CourseUtils.dependentTrainingObject(course.getId()));
    }
}
