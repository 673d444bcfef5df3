/*
 * Mutable holder for a task's title, message and count, with no checks on the values. Until they
 * are set, count is 0 and title and message are null.
 */
package com.elteren.mobile_api.d.d;

public class TaskInfo {
    private String message;
    private int count;
    private String title;

    public String getMessage() {
        return this.message;
    }
    public void setMessage(final String message) {
        this.message = message;
    }
    public int getCount() {
        return this.count;
    }
    public void setCount(final int count) {
        this.count = count;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(final String title) {
        this.title = title;
    }
}
