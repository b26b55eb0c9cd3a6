/*
 * Holds one news row's title, time and number, all as strings. It is Serializable so the fragment
 * can pass an instance to another activity as an Intent extra.
 */
package com.gallanix.licai.fake;

import java.io.Serializable;

public class FakeConsultModel implements Serializable {
    private String title;
    private String time;
    private String number;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        // Title and time are quoted in the output; number is not.
        return "FakeConsultModel{" +
                "title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", number=" + number +
                '}';
    }
}
