/*
 * Builds today's SimpleDate from the default Calendar's current time, in the device's default time
 * zone.
 */
package com.elteren.mobile_api.d.e.b;

import com.elteren.mobile_api.g.DateProvider;
import com.elteren.mobile_api.g.SimpleDate;

import java.util.Calendar;

public class CalendarDateProvider extends DateProvider {

    @Override
    public SimpleDate today() {
        final Calendar c = Calendar.getInstance();
        // The year is stored as an offset from 2000, so year Y becomes Y minus 2000.
        final int year = c.get(Calendar.YEAR) - 2000;
        // Calendar months count from 0, so adding 1 gives 1 for January through 12 for December.
        final int month = c.get(Calendar.MONTH) + 1;
        final int day = c.get(Calendar.DAY_OF_MONTH);
        return new SimpleDate(year, month, day);
    }

}
