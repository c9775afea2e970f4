/*
 * Downloads a zip for each map id the map manager reports as out of date and unpacks it into a
 * temporary directory. It then moves that directory's contents to the map path to apply and
 * deletes the directory. The manager goes to SYNCING at the start and to DONE or ERROR at the end.
 * A map that throws marks the run as failed, and the loop carries on with the next id.
 */
package com.allevan.android.goevent.goframework.map;

import android.app.IntentService;
import android.content.Intent;

import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapSyncingService extends IntentService {

	public static final String EXTRA_JOB_TYPE = "com.allevan.android.goevent.extra.JOB_TYPE";

	static public final int JOB_TYPE_FETCH = 0x201;
	static public final int JOB_TYPE_DOWNLOAD = 0x202;

	private static final String TAG = MapSyncingService.class.getSimpleName();


	public MapSyncingService() {
		super(TAG);
	}

	/**
	 * Joins the entry name to basePath and compares canonical paths, so ".." and symbolic links
	 * are resolved first. With base /d/tmp, entry "a/b.png" gives /d/tmp/a/b.png and passes, while
	 * "../x" gives /d/x and throws. The separator is added before startsWith so that /d/tmp2/x is
	 * not taken to be inside /d/tmp.
	 */
	private static File resolveEntry(String basePath, String entryName) throws IOException {
		File target = new File(basePath + File.separator + entryName);
		String baseCanonical = new File(basePath).getCanonicalPath();
		String targetCanonical = target.getCanonicalPath();
		if (!targetCanonical.equals(baseCanonical)
				&& !targetCanonical.startsWith(baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator)) {
			throw new IOException("Zip entry outside of target directory: " + entryName);
		}
		return target;
	}
	/**
	 * The intent's extras are not read: each intent runs the same full sync on the IntentService
	 * worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		this.downloadMaps();
	}

	private void downloadMaps() {
		GOMapManager manager = GOMapManager.from(MapSyncingService.this);
		manager.setState(GOMapManager.STATE_SYNCING);

		String tempMapPath;
		byte[] buffer;
		ArrayList<Integer> mapsIdsToUpdate;

		// Clearing the temp directory first means extraction never mixes with files from an
		// earlier run. A failure here or while fetching the ids ends the run with ERROR before
		// anything is downloaded.
		try {
			tempMapPath = GOFileUtils.getTempMapPath(this);
			File tempMapDirectory = new File(tempMapPath);
			
			// delete previous temporary files
			GOFileUtils.deleteHierarchy(tempMapDirectory);
			
			buffer = new byte[1024 * 1];

			mapsIdsToUpdate = manager.getMapsIdsToUpdate();
			final int mapNum = mapsIdsToUpdate.size();

			// nothing to download
			if (mapNum == 0) {
				manager.setState(GOMapManager.STATE_DONE);
				return;
			}
		}
		catch (Exception e) {
			manager.setState(GOMapManager.STATE_ERROR);
			return;
		}

		// initialize the structures
		URL url = null;
		InputStream is = null;
		ZipInputStream zis = null;
		String filename = null;
		int n = 0;
		ZipEntry ze = null;
		OutputStream out = null;

		HttpURLConnection urlConnection = null;
		boolean failed = false;

		try {
			for (Integer mapId : mapsIdsToUpdate) {
				// Locale.US keeps the id in ASCII digits, so id 7 gives map-7.zip. The string
				// GOWebServiceUtils.resolve returns for it is what gets opened.
				final String mapUrl = String.format(Locale.US, "https://cdn.example/2021/maps/map-%d.zip", mapId);

				try {
					url = new URL(GOWebServiceUtils.resolve(mapUrl));
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setUseCaches(false);
					is = urlConnection.getInputStream();
					zis = new ZipInputStream(is);

					// list files in zip
					ze = zis.getNextEntry();

					while (ze != null) {
						filename = ze.getName();

						// Only the old thumbnail goes before the new one is extracted; the files
						// beside it stay.
						if (filename.endsWith("thumbnail.png")) {
							// remove the old thumbnail
							File thumbnail = resolveEntry(tempMapPath, filename);
							if (thumbnail.exists()) {
								thumbnail.delete();
							}
						}

						// filtering *.DS_Stores, ...
						if (!filename.startsWith("__") && !filename.startsWith(".")) {

							// if it's a directory
							if (ze.isDirectory()) {
								File newFolder = resolveEntry(tempMapPath, filename);

								// delete the tile directory in case it should me completely updated to avoid leftovers
								if (filename.endsWith("tiles/") && newFolder.exists()) {
									GOFileUtils.deleteHierarchy(newFolder);
								}

								if (!newFolder.exists()) {
									newFolder.mkdir();
								}
							}
							// if it's a file
							else {
								File newFile = resolveEntry(tempMapPath, filename);
								File newFileParentDir = newFile.getParentFile();

								// mkdirs also creates parents for file entries whose directory
								// entries came later in the zip or are absent.
								if (newFileParentDir != null) {
									newFileParentDir.mkdirs();
								}

								if (newFile.exists()) {
									newFile.delete();
								}

								out = new BufferedOutputStream(new FileOutputStream(newFile), 8192);

								// read returns -1 at the end of the current entry, not of the
								// whole zip, so each file receives only its own bytes.
								while ((n = zis.read(buffer)) >= 0) {
									out.write(buffer, 0, n);
								}

								out.close();
							}
						}

						zis.closeEntry();
						ze = zis.getNextEntry();
					}

					zis.closeEntry();

					zis.close();
					is.close();
				} catch(Exception e) {
					// fail and clean
					if (ze != null && ze.getName() != null) {
						// If an entry was being handled when the exception came, the folder
						// holding it is removed from the temp directory so its partial contents
						// are not moved later. An error while resolving that path is ignored.
						try {
							File folder = resolveEntry(tempMapPath, ze.getName()).getParentFile();
							if (folder != null && folder.exists()) {
								GOFileUtils.deleteHierarchy(folder, true);
							}
						}
						catch (IOException ignored) {
						}
					}

					failed = true;
					manager.setState(GOMapManager.STATE_ERROR);
				}
				finally {
					// Each close has its own try and also ignores NullPointerException, because
					// any of these may still be null when opening the connection or stream failed.
					try {
						zis.closeEntry();
						zis.close();
					}
					catch (IOException | NullPointerException ignored) {
					}

					try {
						is.close();
					}
					catch (IOException | NullPointerException ignored) {
					}

					try {
						out.close();
					}
					catch (IOException | NullPointerException ignored) {
					}

					if (urlConnection != null) {
						try {
							urlConnection.getInputStream().close();
						}
						catch (IOException | NullPointerException ignored) {
						}

						try {
							urlConnection.getErrorStream().close();
						}
						catch (IOException | NullPointerException ignored) {
						}

						urlConnection.disconnect();
					}
				}
			}
		}
		catch (Exception e) {
			// Leaving here skips both the move step and the flush below.
			manager.setState(GOMapManager.STATE_ERROR);
			return;
		}

		// Files from maps that succeeded are moved even when another map failed, because the
		// failed map's folder was already removed in its catch.
		try {
			String tempMapPathToApply = GOFileUtils.getTempMapPath(this);
			String mapPathToApply = GOFileUtils.getMapPathToApply(this);
			GOFileUtils.moveFiles(new File(tempMapPathToApply), new File(mapPathToApply));
			
			GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));
			
			// A map that failed above keeps the error state.
			manager.setState(failed ? GOMapManager.STATE_ERROR : GOMapManager.STATE_DONE);
		}
		catch (Exception e) {
			GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));
			manager.setState(GOMapManager.STATE_ERROR);
		}
		finally {
			// Runs whatever the move step's outcome; the earlier returns in this method do not
			// reach it.
			GOMapManager.from(MapSyncingService.this).flush(MapSyncingService.this);
		}
	}
}
