package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

/**
 * One over-the-air update step run by GOUpdateService: when it has work, it prepares (downloads),
 * then does the work (installs).
 */
public abstract class GOAbstractUpdaterTask {

    public enum Result { DONE, NOTHING_TO_DO, ERROR, FATAL_ERROR }

    protected final Context context;

    public GOAbstractUpdaterTask(Context context) {
        this.context = context;
    }

    public abstract String getLogTag();

    /** The type sent with the OTA broadcast once this task is done. */
    public abstract int getOTAType();

    protected abstract boolean hasWork();

    protected abstract Result prepare();

    protected abstract Result doWork();

    public Result run() {
        if (!hasWork()) {
            return Result.NOTHING_TO_DO;
        }
        Result result = prepare();
        return result == Result.DONE ? doWork() : result;
    }
}
