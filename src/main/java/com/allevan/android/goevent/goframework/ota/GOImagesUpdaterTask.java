/*
 * When run() finds work, prepare downloads the zip for remoteVersion from fetchUrl and unzips it
 * into the temporary images folder. doWork then moves the unpacked files into the resources
 * folder.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Downloads the data zip of the new version (its Images, Design and Pubs folders) and moves it
 * into the resources folder.
 */
public class GOImagesUpdaterTask extends GOVersionUpdaterChecker {

    public GOImagesUpdaterTask(Context context, String checkUrl, String fetchUrl, String key) {
        super(context, checkUrl, fetchUrl, key);
    }

    @Override
    public String getLogTag() {
        return "GOImagesUpdaterTask";
    }

    @Override
    public int getOTAType() {
        return 1;
    }

    @Override
    protected Result prepare() {
        try {
            // fetchUrl is a format pattern filled with remoteVersion under Locale.US.
            downloadAndUnzip(String.format(Locale.US, fetchUrl, remoteVersion),
                    new File(GOFileUtils.getTempImagesPath(context)), null);
        } catch (IOException e) {
            // A failed download or unzip returns ERROR, and run() then skips doWork.
            return Result.ERROR;
        }
        return Result.DONE;
    }

    @Override
    protected Result doWork() {
        final File temp = new File(GOFileUtils.getTempImagesPath(context));
        final boolean moved = GOFileUtils.moveFiles(temp, GOFileUtils.getResourcesDir(context));
        // The temporary folder is deleted whether or not the move succeeded. A failed move gives
        // FATAL_ERROR.
        GOFileUtils.deleteHierarchy(temp);
        return moved ? Result.DONE : Result.FATAL_ERROR;
    }
}
