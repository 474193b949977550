/*
 * Calendar decorator that fills the background of each day in a fixed set of dates with one solid
 * color.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;

public class ClassroomDecorator implements DayViewDecorator {
    private static final int COLOR = Color.rgb(45, 96, 138);
    private HashSet<CalendarDay> mDates;

    /**
     * One drawable instance is shared by every decorated day.
     */
    private final Drawable HIGHLIGHTDRAWABLE;
    private final Calendar calendar = Calendar.getInstance();

    /**
     * The dates are copied into a hash set, so later changes to the passed collection do not
     * affect which days are decorated.
     */
    public ClassroomDecorator(Collection<CalendarDay> dates) {
        mDates = new HashSet<>(dates);
        HIGHLIGHTDRAWABLE = new ColorDrawable(COLOR);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return mDates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(HIGHLIGHTDRAWABLE);
    }
}
