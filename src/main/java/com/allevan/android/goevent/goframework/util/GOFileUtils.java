package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Static helpers for paths inside the app's private directories, and for moving and deleting files
 * there. Context.getDir creates a directory if it is missing, and mode 0 is Context.MODE_PRIVATE.
 */
public class GOFileUtils {

    /**
     * Name of design folder for local path.
     */
    public static final String DESIGN = "Design";

    /**
     * Name of images folder for local path.
     */
    public static final String IMAGES = "Images";

    /**
     * Name of maps folder for local path.
     */
    public static final String MAPS = "Maps";

    /**
     * Name of maps folder waiting for merge for local path.
     */
    public static final String MAPS_TO_APPLY = "waiting_for_merge";

    /**
     * Name of pubs folder for local path.
     */
    public static final String PUBS = "Pubs";

    /**
     * Name of schedule folder for local path.
     */
    public static final String SCHEDULE = "Schedule";

    /**
     * Private constructor to prevent instantiation.
     */
    private GOFileUtils() {
        /* Do nothing */
    }

    /**
     * Generates the path for temporary application folder.
     * 
     * @param context The current context to get the temp directory in.
     * @param value Temp directory value.
     * @return The temp directory linked to the given value.
     * @see Context#getDir(String, int)
     */
    private static File getTempDir(final Context context, final String value) {
        // A value of "Design" gives the private directory named "temp_Design".
        return context.getDir(String.format(Locale.US, "temp_%s", value), 0);
    }

    /**
     * Delete all files within a directory, keeping the directory itself.
     * 
     * @param file {@link File} whose content needs to be deleted.
     * @return True if the content has successfully been deleted.
     * @see File#delete()
     * @see #deleteHierarchy(File, boolean)
     */
    public static boolean deleteHierarchy(final File file) {
        // Passing false keeps this folder, but its subfolders are still removed entirely.
        return GOFileUtils.deleteHierarchy(file, false);
    }

    /**
     * Retrieve the local path for the design folder of the applicaton.
     * 
     * @param context The current context.
     * @return A string representing the application design folder.
     * @see #DESIGN
     */
    public static String getDesignPath(final Context context) {
        return getResourcesPath(context) + File.separator + GOFileUtils.DESIGN;
    }

    /**
     * Generates the path of the images gallery.
     * 
     * @param context The current context to retrieve the resources path from.
     * @return A string representing the local path of the images gallery.
     * @see #IMAGES
     */
    public static String getImagesPath(final Context context) {
        return getResourcesPath(context) + File.separator + GOFileUtils.IMAGES;
    }

    /**
     * Retrieve the path where the map is saved.
     * 
     * @param context The context to retrieve the folder from.
     * @return The local path of the map in the internal storage.
     */
    public static String getMapPath(final Context context) {
        return getResourcesPath(context) + File.separator + GOFileUtils.MAPS;
    }

    /**
     * Retrieve the path where maps waiting for merge are saved.
     * 
     * @param context The context to retrieve the folder from.
     * @return The local path of the maps waiting for merge in the internal storage.
     */
    public static String getMapPathToApply(final Context context) {
        return getResourcesPath(context) + File.separator + GOFileUtils.MAPS + File.separator + GOFileUtils.MAPS_TO_APPLY;
    }

    /**
     * Generates the path where the pubs' images are stored.
     * 
     * @param context The current context to fetche the resources from.
     * @return A String containing the path.
     * @see GOFileUtils#PUBS
     * @see #getPubXmlResPath(Context context)
     */
    public static String getPubResPath(final Context context) {
        return getResourcesPath(context) + File.separator + GOFileUtils.PUBS;
    }

    /**
     * @return The path where to find pubs.xml from the assets as a String
     */
    public static String getPubXmlAssetsPath() {
        return getPubResAssetsPath() + File.separator + "pubs.xml";
    }

    /**
     * @param context The current context to fetche the resources from.
     * @return The path of the local pubs.xml as a String.
     */
    public static String getPubXmlResPath(final Context context) {
        return getResourcesPath(context) + File.separator + GOFileUtils.PUBS + File.separator + "pubs.xml";
    }

    /**
     * Retrieve the directory of the downloaded resources.
     * 
     * @param context The current context to get the resources from.
     * @return The path in the local storage as a File.
     */
    public static File getResourcesDir(final Context context) {
        return context.getDir("resources", 0);
    }

    /**
     * Retrieve the absolute path in internal storage of the downloaded resources.
     * 
     * @param context The context to fetch the resources folder from.
     * @return The path in the local storage as a String.
     */
    public static String getResourcesPath(final Context context) {
        return getResourcesDir(context).getAbsolutePath();
    }

    /**
     * Retrieve the path of the temporary Design folder.
     * 
     * @param context The context to retrieve the folder from.
     * @return The path of the temporary Design folder in the local storage as a String.
     */
    public static String getTempDesignPath(final Context context) {
        return getTempDir(context, GOFileUtils.DESIGN).getAbsolutePath();
    }

    /**
     * Retrieve the path of the temporary Images folder.
     * 
     * @param context The context to retrieve the Images from.
     * @return The local path of the local Images folder in the internal storage as a String.
     */
    public static String getTempImagesPath(final Context context) {
        return getTempDir(context, GOFileUtils.IMAGES).getAbsolutePath();
    }

    /**
     * Retrieve the path to the temporary map directory.
     * 
     * @param context The context to retrieve the directory from.
     * @return The path of the temporary directory that holds map-related files.
     */
    public static File getTempMapDir(final Context context) {
        // This does not go through getTempDir, so the directory name is "temp_map" and not
        // "temp_Maps".
        return context.getDir("temp_map", 0);
    }

    /**
     * Retrieve the local path where the map is temporarily saved.
     * 
     * @param context The context to retrieve the temporary folder from.
     * @return The local path of the map in the internal storage (for temporary files).
     */
    public static String getTempMapPath(final Context context) {
        return getTempMapDir(context).getAbsolutePath();
    }

    /**
     * Retrieve the local path of the temporary Schedule folder.
     * 
     * @param context The context to retrieve the folder from.
     * @return The path in the local storage as a String.
     */
    public static String getTempSchedulePath(final Context context) {
        return getTempDir(context, SCHEDULE).getAbsolutePath();
    }

    /**
     * Move the specified file into the given directory, creating the directory if needed and replacing any existing
     * file of the same name.
     * <p>
     * This method creates I/Os, and thus must be called in a background thread.
     * 
     * @param from Source location of the file.
     * @param to Destination directory of the file.
     * @return True if the file was successfully moved.
     */
    public static boolean moveFile(final File from, final File to) {
        // Refuses a null argument, a source that is not a regular file, and a destination that is
        // a file. A destination directory that does not exist yet is accepted and created.
        if ((from == null) || (to == null) || !from.isFile() || to.isFile()) {
            return false;
        }
        File destination = new File(to.getAbsolutePath() + File.separator + from.getName());
        destination.getParentFile().mkdirs();
        // An existing target is deleted first, because File.renameTo behaviour with an existing
        // target depends on the platform.
        if (destination.exists()) {
            destination.delete();
        }
        // The result reflects only renameTo. renameTo does not copy across file systems; it
        // returns false instead.
        return from.renameTo(destination);
    }

    /**
     * Move all files from one folder to another, recursively. All files from original directories will be similarly moved, with non-existing
     * directories being created along the way to respect the directory hierarchy.
     * <p>
     * This method creates I/Os, and thus must be called in a background thread.
     * 
     * @param from Source folder to move the files from.
     * @param to Target folder to move the files to.
     * @return True if the move was successful.
     */
    public static boolean moveFiles(final File from, final File to) {
        // A source that does not exist gives listFiles null, so the call returns true without
        // moving anything.
        if ((from == null) || (to == null) || from.isFile() || to.isFile()) {
            return false;
        }
        File[] files = from.listFiles();
        boolean result = true;
        if (files != null) {
            // The loop goes on after a failed rename. The result is false if any single move
            // failed. Emptied source directories are left in place.
            for (File f : files) {
                // New path = old path - previous file's folder + expected new folder
                File destination = new File(to.getAbsolutePath() + File.separator + f.getName());
                if (f.isDirectory()) {
                    result &= GOFileUtils.moveFiles(f, destination);
                } else {
                    destination.getParentFile().mkdirs();
                    if (destination.exists()) {
                        destination.delete();
                    }
                    result &= f.renameTo(destination);
                }
            }
        }
        return result;
    }

    /**
     * Rename file to the new location specified, creating missing parent directories and replacing any existing file.
     * <p>
     * This method creates I/Os, and thus must be called in a background thread.
     * 
     * @param from Source location of the file.
     * @param to Destination of the file.
     * @return True if renaming worked.
     */
    public static boolean renameFile(final File from, final File to) {
        // Unlike moveFile, `to` here is the full target file path, not a directory.
        if ((from == null) || (to == null) || !from.isFile() || !from.exists()) {
            return false;
        }
        to.getParentFile().mkdirs();
        if (to.exists()) {
            to.delete();
        }
        return from.renameTo(to);
    }

    /**
     * Recursively deletes the content of a directory and optionally the directory.
     *
     * @param folder The directory to clean.
     * @param deleteFolder Whether to delete folder after deleting the content.
     * @return True if everything that was to be deleted has been deleted.
     * @see File#delete()
     */
    public static boolean deleteHierarchy(final File folder, final boolean deleteFolder) {
        // Returns false for null, for a path that does not exist, and for a regular file.
        if ((folder == null) || !folder.isDirectory()) {
            return false;
        }
        boolean success = true;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories are always removed with their contents, whatever the flag
                    // says. Deletion goes on after a failure, but success stays false.
                    success &= deleteHierarchy(file, true);
                } else {
                    success &= file.delete();
                }
            }
        }
        if (deleteFolder) {
            // File.delete only removes an empty directory, so any child left behind makes this
            // false.
            success &= folder.delete();
        }
        return success;
    }

    /**
     * @return The path of the pubs directory in the assets as a String.
     * @see GOFileUtils#getPubXmlAssetsPath()
     */
    public static String getPubResAssetsPath() {
        // Asset paths are relative to the assets root and have no resources prefix. For example,
        // the pubs asset is "Pubs/pubs.xml".
        return GOFileUtils.PUBS;
    }

}
