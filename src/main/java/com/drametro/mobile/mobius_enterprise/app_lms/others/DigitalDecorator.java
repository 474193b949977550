/*
 * Calendar decorator that draws a dot of radius 20 in one fixed color on each day in a set of
 * dates.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.graphics.Color;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

public class DigitalDecorator implements DayViewDecorator {
    private final int COLOR = Color.rgb(111, 111, 25);
    private final HashSet<CalendarDay> DATES;

    /**
     * The dates are copied into a hash set that shouldDecorate searches.
     */
    public DigitalDecorator(Collection<CalendarDay> dates) {
        DATES = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return DATES.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(20, COLOR));
    }
}
