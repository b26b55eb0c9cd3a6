/*
 * Implements each BaseActivity.TimeCallback method as a no-op, for callers that must pass a
 * callback but ignore the time, its absence and errors.
 */
package com.gallanix.licai.adapter;

import com.gallanix.licai.basemodule.BaseActivity;

import java.util.Calendar;

public class EmptyActivityCallback implements BaseActivity.TimeCallback{


    @Override
    public void onTimeReceived(String timeString) {

    }

    @Override
    public void onTimeReceived(Calendar calendar) {

    }

    @Override
    public void onTimeUnavailable() {

    }

    @Override
    public void onTimeError(Exception exception) {

    }
}
