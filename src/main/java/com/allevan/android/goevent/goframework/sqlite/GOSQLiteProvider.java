package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Class that provides the {@link android.database.sqlite.SQLiteDatabase} for the current project database (in
 * the current language).
 */
public class GOSQLiteProvider {

    /** The singleton instance of the {@link GOSQLiteProvider}. */
    private static GOSQLiteProvider instance;

    /** The current context. */
    private Context context;

    /** The database opened by the singleton instance. */
    private SQLiteDatabase database;

    /** Preference holding versions of deprecated databases. */
    private final SharedPreferences preferences;

    /** Versions of deprecated databases. */
    private ArrayList<Integer> deprecatedDatabaseVersions = new ArrayList<>();

    /** The key of the preference holding versions of deprecated databases. */
    private static String deprecatedDatabasesKey = "deprecated_databases_woohah-2021";

    /**
     * Reads back the list that saveDeprecatedDatabases writes, so "14,15" becomes [14, 15]. A
     * missing or empty preference leaves the list empty. An entry that is not a number makes
     * Integer.parseInt throw out of the constructor.
     */
    private GOSQLiteProvider(final Context context) {
        this.context = context;
        this.preferences = new SecureSharedPreferences("goevent", this.context);
        final String deprecatedDatabases = preferences.getString(deprecatedDatabasesKey, "");
        if (!TextUtils.isEmpty(deprecatedDatabases)) {
            final String[] versions = deprecatedDatabases.split(",");
            for (String version : versions) {
                deprecatedDatabaseVersions.add(Integer.parseInt(version));
            }
        }
    }

    /**
     * Copies the database from the assets to the corresponding path of the internal storage.
     *
     * @param path Filename and path on internal storage for current version to be written to.
     * @param lang Language of the database to copy.
     */
    private void copyAssetDatabase(final String path, final int lang) {
        InputStream input = null;
        OutputStream output = null;
        try {
            final File dbFile = new File(path);
            // Creates the database directory first, because FileOutputStream cannot create a file
            // in a directory that does not exist yet.
            dbFile.getParentFile().mkdirs();
            // Open your local db as the input stream
            input = context.getAssets().open(String.format(Build.ORIGIN_DATABASE, lang));
            // Passing false truncates any earlier copy at this path instead of appending to it.
            output = new BufferedOutputStream(new FileOutputStream(path, false));
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and only the bytes filled in each pass are
            // written.
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            // The last partial buffer is written here, so a failed write (full storage) is caught below.
            output.flush();
        } catch (IOException e) {
            // A failed copy is removed and reported, so no empty or truncated database is used.
            new File(path).delete();
            throw new SQLiteException("Copy of the database from the assets failed", e);
        } finally {
            // Close the streams
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                /* ignore */
            }
        }
    }

    /**
     * Returns the current singleton instance.
     * 
     * @return A {@link GOSQLiteProvider} initialized if needed and returned.
     */
    public synchronized static GOSQLiteProvider getInstance(final Context context) {
        // The instance is created once under the class lock. Only the context from the first call
        // is kept, and contexts passed later are ignored.
        if (instance == null) {
            instance = new GOSQLiteProvider(context);
        }
        return instance;
    }

    /**
     * Adds a deprecated database version.
     *
     * @param version The deprecated database version to add.
     */
    public void addDeprecatedDatabase(final int version) {
        deprecatedDatabaseVersions.add(version);
        saveDeprecatedDatabases();
    }

    /**
     * Deletes the databases of the current version in every language.
     */
    public void delete() {
        // The open handle is closed before its file is removed.
        if (database != null && database.isOpen()) {
            database.close();
        }
        final int langSize = GOLocaleManager.Companion.from(context).getLangSize();
        // Only files of the current version are removed here. Deprecated versions are removed by
        // deleteDeprecatedDatabases.
        final int version = GOUpdateManager.from(context).getCurrentDatabaseVersion();
        for (int i = 0; i < langSize; i++) {
            File currentFile = context.getDatabasePath(Build.getDatabaseName(i, version));
            currentFile.delete();
        }
        GOUpdateService.resetCurrentDatabaseVersion(context);
    }

    /**
     * Delete databases marked as deprecated.
     */
    public void deleteDeprecatedDatabases() {
        int langSize = GOLocaleManager.Companion.from(context).getLangSize();
        for (Integer deprecatedVersion : deprecatedDatabaseVersions) {
            for (int i = 0; i < langSize; i++) {
                final File currentFile = context.getDatabasePath(Build.getDatabaseName(i, deprecatedVersion));
                currentFile.delete();
                // SQLite keeps its rollback journal beside the database as "<name>-journal". It is
                // deleted together with the database file.
                File journal = new File(currentFile.getAbsolutePath() + "-journal");
                journal.delete();
            }
        }
        // The list and the preference are cleared even when some delete() calls returned false, so
        // those files are not retried.
        deprecatedDatabaseVersions.clear();
        saveDeprecatedDatabases();
    }

    /**
     * Opens database in {@link GOSQLiteProvider#context}.
     *
     * @return The opened database.
     */
    public SQLiteDatabase getDatabase() {
        // The database is reopened when the cached handle is missing, closed or read-only.
        if (database == null || !database.isOpen() || database.isReadOnly()) {
            final String path;
            final int version = GOUpdateManager.from(context).getCurrentDatabaseVersion();
            final int lang = GOLocaleManager.Companion.from(context).getLanguage();
            // An unset version, or any version below 14, counts as invalid and falls back to the
            // bundled copies.
            final boolean versionValid = version != GOUpdateService.SCHEDULE_VERSION_NOT_SET && version >= 14;
            path = Build.getDatabaseName(lang, version);
            // For example, language 2 and version 17 open "goevent_2_17.db".
            if (context.getDatabasePath(path).exists() && versionValid) {
                database = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
            } else {
                final int langSize = GOLocaleManager.Companion.from(context).getLangSize();
                // Every language is copied from the assets as version 14, not only the current
                // one. Each copy gets its SQLite user_version set to 14.
                for (int i = 0; i < langSize; i ++) {
                    String currentPath = context.getDatabasePath(Build.getDatabaseName(i, 14)).getAbsolutePath();
                    copyAssetDatabase(currentPath, i);
                    SQLiteDatabase currentBase = SQLiteDatabase.openOrCreateDatabase(currentPath, null);
                    currentBase.setVersion(14);
                    currentBase.close();
                }
                // The rejected version is queued for deletion, unless no version was ever set or
                // it is the bundle version just copied.
                if (version != GOUpdateService.SCHEDULE_VERSION_NOT_SET && version != 14) {
                    addDeprecatedDatabase(GOUpdateManager.from(context).getCurrentDatabaseVersion());
                }
                GOUpdateService.initialiseDatabaseVersionToBundleVersion(context);
                database = context.openOrCreateDatabase(Build.getDatabaseName(GOLocaleManager.Companion.from(context).getLanguage(), 14), Context.MODE_PRIVATE, null);
            }
        }
        return database;
    }

    /**
     * Resets currently open database.
     */
    public void resetDatabase() {
        // Closing and dropping the reference forces getDatabase to open again.
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
        getDatabase();
    }

    /**
     * Formats and stores deprecated database versions.
     */
    private void saveDeprecatedDatabases() {
        // For example, [14, 15] is stored as "14,15" once the trailing comma is cut. An empty list
        // stores "", which the constructor reads back as no versions.
        final StringBuilder deprecatedDatabases = new StringBuilder();
        for (Integer deprecatedDatabase : deprecatedDatabaseVersions) {
            deprecatedDatabases.append(deprecatedDatabase);
            deprecatedDatabases.append(",");
        }
        if (deprecatedDatabases.length() > 0) {
            deprecatedDatabases.setLength(deprecatedDatabases.length() - 1);
        }
        (new SecureSharedPreferences("goevent", context)).edit().putString(deprecatedDatabasesKey, deprecatedDatabases.toString()).apply();
    }
}
