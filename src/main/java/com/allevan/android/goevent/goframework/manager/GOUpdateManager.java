/*
 * Tracks the over-the-air update as one of three states. update sets the updating state and starts
 * GOUpdateService, while error and finish set the error and idle states. The installed database
 * version is read from that service.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.ota.GOUpdateService;

/**
 * Starts the over-the-air update (GOUpdateService) and keeps its state.
 */
public class GOUpdateManager implements GOManager {

    public static final int STATE_IDLE = 0;
    public static final int STATE_UPDATING = 1;
    public static final int STATE_ERROR = 2;

    private static GOUpdateManager instance;

    private final Context context;
    /**
     * The field is volatile, so a state written on one thread is seen by a reader on another.
     */
    private volatile int state = STATE_IDLE;

    private GOUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GOUpdateManager from(Context context) {
        // One manager per application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GOUpdateManager(context);
        }
        return instance;
    }

    public void update() {
        // The state is set before the service starts, so a getState call made right after update
        // already sees the updating state.
        state = STATE_UPDATING;
        context.startService(new Intent(context, GOUpdateService.class));
    }

    public void error() {
        state = STATE_ERROR;
    }

    public void finish() {
        state = STATE_IDLE;
    }

    public int getState() {
        return state;
    }

    public int getCurrentDatabaseVersion() {
        return GOUpdateService.getCurrentDatabaseVersion(context);
    }

    @Override
    public void flush(Context context) {
    }
}
