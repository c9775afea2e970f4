package com.allevan.android.goevent.goframework.manager.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the maps up to date: the schedule database lists each map with its version, MapSyncingService
 * downloads the maps whose version is newer than the one installed, and flush merges what it
 * downloaded into the map folder.
 */
public class GOMapManager implements GOManager {

    public static final int STATE_DONE = 0;
    public static final int STATE_SYNCING = 1;
    public static final int STATE_ERROR = 2;

    private static final String MAP_VERSION_KEY = "map_version_%d_woohah-2021";

    private static GOMapManager instance;

    private final Context context;
    private volatile int state = STATE_DONE;

    private GOMapManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GOMapManager from(Context context) {
        // One manager per application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GOMapManager(context);
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private static String versionKey(int mapId) {
        return String.format(java.util.Locale.US, MAP_VERSION_KEY, mapId);
    }

    /** Map id and version pairs from the schedule database. */
    private ArrayList<int[]> getMapVersions() {
        final ArrayList<int[]> versions = new ArrayList<>();
        try (Cursor c = GOSQLiteProvider.getInstance(context).getDatabase()
                .rawQuery("SELECT _id, version FROM Maps ORDER BY _id", null)) {
            while (c.moveToNext()) {
                versions.add(new int[]{c.getInt(0), c.getInt(1)});
            }
        } catch (SQLiteException e) {
            /* no map table: no maps */
        }
        return versions;
    }

    public ArrayList<Integer> getMapsIdsToUpdate() {
        final SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", context);
        final ArrayList<Integer> ids = new ArrayList<>();
        for (int[] map : getMapVersions()) {
            if (map[1] > prefs.getInt(versionKey(map[0]), -1)) {
                ids.add(map[0]);
            }
        }
        return ids;
    }

    /** The highest installed map version, -1 when none is installed. */
    public int getMapVersion() {
        final SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", context);
        int version = -1;
        for (int[] map : getMapVersions()) {
            version = Math.max(version, prefs.getInt(versionKey(map[0]), -1));
        }
        return version;
    }

    public void update() {
        update(false);
    }

    /**
     * Starts the map download when a map has a newer version; with force, even while one is
     * running (the schedule has just changed).
     */
    public void update(boolean force) {
        if ((force || state != STATE_SYNCING) && !getMapsIdsToUpdate().isEmpty()) {
            state = STATE_SYNCING;
            context.startService(new Intent(context, MapSyncingService.class));
        }
    }

    /**
     * Merges the downloaded maps into the map folder. After a sync without error, the maps'
     * versions count as installed.
     */
    @Override
    public void flush(Context context) {
        final File toApply = new File(GOFileUtils.getMapPathToApply(this.context));
        if (toApply.isDirectory()) {
            GOFileUtils.moveFiles(toApply, new File(GOFileUtils.getMapPath(this.context)));
            GOFileUtils.deleteHierarchy(toApply);
            if (state == STATE_DONE) {
                final SecureSharedPreferences.Editor editor = new SecureSharedPreferences("goevent", this.context).edit();
                for (int[] map : getMapVersions()) {
                    editor.putInt(versionKey(map[0]), map[1]);
                }
                editor.apply();
            }
        }
    }
}
