/*
 * Schedule update step: prepare fetches the zip at fetchUrl into the temporary schedule directory,
 * keeping only entries whose names match the schedule pattern. doWork then moves each file into
 * the app's database directory, under the name for its language and remoteVersion. remoteVersion
 * comes from the parent's version check. The parent's run stores it again after DONE, which does
 * nothing at that point because storeVersion only raises the stored value.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads the schedule zip and installs its schedule_<lang>.sqlite files as the databases of the
 * new version; the previous version is marked deprecated.
 */
public class GOScheduleUpdaterTask extends GOVersionUpdaterChecker {

    /**
     * Files unzipped by prepare. doWork reads this list, so it needs a successful prepare first.
     */
    private ArrayList<File> downloaded;

    public GOScheduleUpdaterTask(Context context, String checkUrl, String fetchUrl, String key) {
        super(context, checkUrl, fetchUrl, key);
    }

    @Override
    public String getLogTag() {
        return "GOScheduleUpdaterTask";
    }

    @Override
    public int getOTAType() {
        return 0;
    }

    @Override
    protected Result prepare() {
        try {
            downloaded = downloadAndUnzip(fetchUrl, new File(GOFileUtils.getTempSchedulePath(context)),
                    GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLITE);
        } catch (IOException e) {
            return Result.ERROR;
        }
        // An archive with no matching entry is reported as ERROR rather than DONE.
        return downloaded.isEmpty() ? Result.ERROR : Result.DONE;
    }

    @Override
    protected Result doWork() {
        for (File file : downloaded) {
            // The language is all digits of the file name joined together: schedule_12.sqlite
            // gives 12. A name with no digit makes parseInt throw NumberFormatException.
            final int lang = Integer.parseInt(file.getName().replaceAll("\\D", ""));
            final File temp = context.getDatabasePath(String.format(Locale.US, Build.TEMP_DATABASE_TEMPLATE, lang, remoteVersion));
            final File database = context.getDatabasePath(Build.getDatabaseName(lang, remoteVersion));
            // Each file passes through the temporary database name before the final one. A failed
            // rename stops the loop with FATAL_ERROR, leaving the files already moved in place and
            // the stored version unchanged.
            if (!GOFileUtils.renameFile(file, temp) || !GOFileUtils.renameFile(temp, database)) {
                return Result.FATAL_ERROR;
            }
        }
        final int previousVersion = GOUpdateManager.from(context).getCurrentDatabaseVersion();
        // Only a real earlier version that differs is marked deprecated: with 41 installed and 42
        // fetched, 41 is added; with no version set, or 42 again, nothing is.
        if (previousVersion != GOUpdateService.SCHEDULE_VERSION_NOT_SET && previousVersion != remoteVersion) {
            GOSQLiteProvider.getInstance(context).addDeprecatedDatabase(previousVersion);
        }
        storeVersion();
        GOSQLiteProvider.getInstance(context).resetDatabase();
        return Result.DONE;
    }
}
