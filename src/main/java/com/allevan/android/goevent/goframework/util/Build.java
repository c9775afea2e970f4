package com.allevan.android.goevent.goframework.util;

import java.util.Locale;

/**
 * <code>BUILD</code> class specific to the project.
 */
public class Build {

    /**
     * Boolean to enable or disable logs displayed when debug.
     */
    public static final boolean IS_DEBUG_MODE = false;

    /**
     * Boolean to enable or disable error logs.
     */
    public static final boolean ERROR_LOGS_ENABLED = true;

    /**
     * Boolean to enable or disable info logs.
     */
    public static final boolean INFO_LOGS_ENABLED = false;

    /**
     * Boolean to enable or disable warning logs.
     */
    public static final boolean WARNING_LOGS_ENABLED = false;

    /**
     * String template for the name of the temporary database files.
     */
    public static final String TEMP_DATABASE_TEMPLATE = "goevent_%d_%d.db.tmp";

    /**
     * String template for asset database copying to internal storage.
     */
    public static final String ORIGIN_DATABASE = "schedule_%d.sqlite";

    /**
     * The goevent version the project was compiled with.
     */
    public static final String COMPILE_GOEVENT_VERSION = "6.61.0";

    /**
     * The goevent version.
     */
    public static final String GOEVENT_VERSION = COMPILE_GOEVENT_VERSION;

    /**
     * Private constructor that does nothing (prevent instantiation).
     */
    private Build() {
        /* Do nothing */
    }

    /**
     * Returns database name depending on the given arguments.
     *
     * @param language Identifier number of the current locale.
     * @param version  Version of the database.
     * @return The database name.
     */
    public static final String getDatabaseName(final int language, final int version) {
        // Locale.US keeps the digits ASCII whatever the device locale is, so file names stay
        // stable. For example, language 1 and version 14 give "goevent_1_14.db".
        return String.format(Locale.US, "goevent_%d_%d.db", language, version);
    }

    /**
     * @return Whether the current build is in screengrab mode or not.
     */
    public static Boolean isScreengrabMode() {
        try {
            // Screengrab mode depends only on whether this test class can be loaded. The result is
            // a boxed Boolean but is never null.
            Class.forName("com.allevan.android.goevent.tests.ScreengrabTest");
            return true;
        } catch (ClassNotFoundException classNotFound) {
            return false;
        }
    }

    /**
     * @return Whether the current build is in project release mode or not.
     */
    public static boolean isProjectReleaseMode() {
        // Hard-coded to true, so no branch on this value ever takes the non-release path.
        return true;
    }

    /**
     * @return Whether the build current build is in prod or staging for the server mode.
     */
    public static boolean isServerProductionMode() {
        // Hard-coded to true, so server calls gated on this value always use production mode.
        return true;
    }
}
