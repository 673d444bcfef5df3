/*
 * Mutable year, month and day triple with no range checks. CalendarDateProvider fills it with a
 * year counted from 2000 and a month from 1 to 12.
 */
package com.elteren.mobile_api.g;

public class SimpleDate {
    private int year;
    private int month;
    private int day;

    public SimpleDate(final int year, final int month, final int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        // Day is printed before month, so year 5, month 3 and day 7 print as Date{year=5, day=7,
        // month=3}.
        return "Date{" +
                "year=" + this.year +
                ", day=" + this.day +
                ", month=" + this.month +
                '}';
    }

    public int getYear() {
        return this.year;
    }

    public void setYear(final int year) {
        this.year = year;
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(final int day) {
        this.day = day;
    }

    public int getMonth() {
        return this.month;
    }

    public void setMonth(final int month) {
        this.month = month;
    }
}
