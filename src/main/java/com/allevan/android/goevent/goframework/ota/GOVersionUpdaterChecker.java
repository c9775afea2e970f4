/*
 * Checks for and fetches versioned update data over HTTP. hasWork reads the integer published at
 * checkUrl into remoteVersion and compares it with the one kept under key in the goevent
 * preferences. Subclasses then use download or downloadAndUnzip on fetchUrl, and run stores
 * remoteVersion when the task ends DONE. The stored value only ever rises.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A task with work when the version published at checkUrl (a plain integer) is newer than the one
 * stored under key. The version is stored once the task is done.
 */
public abstract class GOVersionUpdaterChecker extends GOAbstractUpdaterTask {

    protected final String checkUrl;
    protected final String fetchUrl;
    protected final String key;
    /**
     * Stays SCHEDULE_VERSION_NOT_SET until hasWork reads a version, and is reset to it when the
     * check fails.
     */
    protected int remoteVersion = GOUpdateService.SCHEDULE_VERSION_NOT_SET;

    public GOVersionUpdaterChecker(Context context, String checkUrl, String fetchUrl, String key) {
        super(context);
        this.checkUrl = checkUrl;
        this.fetchUrl = fetchUrl;
        this.key = key;
    }

    public int getStoredVersion() {
        return new SecureSharedPreferences("goevent", context).getInt(key, GOUpdateService.SCHEDULE_VERSION_NOT_SET);
    }

    @Override
    protected boolean hasWork() {
        try {
            // The body is decoded as UTF-8 and trimmed before parsing, so "42\n" gives 42. An HTTP
            // failure or a body that is not an integer means no work.
            remoteVersion = Integer.parseInt(new String(download(checkUrl), "UTF-8").trim());
        } catch (IOException | NumberFormatException e) {
            remoteVersion = GOUpdateService.SCHEDULE_VERSION_NOT_SET;
            return false;
        }
        // Only a strictly newer version counts as work: with 42 stored, 42 gives false and 43
        // gives true.
        return remoteVersion > getStoredVersion();
    }

    protected void storeVersion() {
        // This guard means a second call, or an older remoteVersion, never lowers or rewrites the
        // stored value.
        if (remoteVersion > getStoredVersion()) {
            new SecureSharedPreferences("goevent", context).edit().putInt(key, remoteVersion).apply();
        }
    }

    @Override
    public Result run() {
        Result result = super.run();
        if (result == Result.DONE) {
            storeVersion();
        }
        return result;
    }

    private static InputStream open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(GOWebServiceUtils.resolve(url)).openConnection();
        connection.setUseCaches(false);
        // Any status other than 200 becomes an IOException, so callers handle it like a network
        // failure.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    protected static byte[] download(String url) throws IOException {
        try (InputStream in = open(url)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream. The whole body is held in memory.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Downloads the zip at url and unzips the entries whose names match nameRegex (all when null)
     * into directory, which is emptied first. Entries leaving the directory are refused.
     *
     * @return The files written.
     */
    protected static ArrayList<File> downloadAndUnzip(String url, File directory, String nameRegex) throws IOException {
        GOFileUtils.deleteHierarchy(directory);
        directory.mkdirs();
        // The trailing separator keeps a sibling directory such as tmp_other from passing the
        // prefix test for tmp.
        final String base = directory.getCanonicalPath() + File.separator;
        final ArrayList<File> files = new ArrayList<>();
        try (ZipInputStream zis = new ZipInputStream(open(url))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                final String name = entry.getName();
                // Directories and names starting with "__" or "." (such as __MACOSX/ entries) are
                // skipped. The pattern is tested with matches against the last path segment only,
                // so it must fit that whole segment: a/b/schedule_1.sqlite is tested as
                // schedule_1.sqlite.
                if (entry.isDirectory() || name.startsWith("__") || name.startsWith(".")
                        || (nameRegex != null && !new File(name).getName().matches(nameRegex))) {
                    continue;
                }
                File file = new File(directory, name);
                // An entry such as ../x resolves outside base and aborts the whole unzip with
                // IOException. Files written before it stay on disk.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Zip entry outside of target directory: " + name);
                }
                // Subfolders in the entry name are recreated under directory.
                file.getParentFile().mkdirs();
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies just one file.
                    while ((n = zis.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                    }
                }
                files.add(file);
            }
        }
        return files;
    }
}
