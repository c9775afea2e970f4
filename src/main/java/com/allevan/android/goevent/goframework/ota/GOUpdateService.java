/*
 * Runs the over-the-air update tasks in order and reports progress through local broadcasts and
 * the update and map managers. Static helpers read and write the stored schedule and image version
 * numbers under fixed keys in the "goevent" SecureSharedPreferences, with -1 meaning no version is
 * stored. Each task that ends with DONE triggers a manager flush, an OTA broadcast naming its type
 * and a map update, and a fatal error stops the run at once.
 */
package com.allevan.android.goevent.goframework.ota;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.root.GoeventApplication;
import com.telrenia.GOPTPreloadTask;

public class GOUpdateService extends IntentService {

	public static int SCHEDULE_VERSION_NOT_SET = -1;

	private static final String TAG = GOUpdateService.class.getSimpleName();


	/**
	 * Returns SCHEDULE_VERSION_NOT_SET both when nothing was ever stored and after
	 * resetCurrentDatabaseVersion.
	 */
	static public int getCurrentDatabaseVersion(Context context) {
		SecureSharedPreferences sharedPreferences =
			new SecureSharedPreferences("goevent", context);
		
		return sharedPreferences.getInt("current_database_version_woohah-2021", SCHEDULE_VERSION_NOT_SET);
	}
	
	static public int getCurrentImagesVersion(Context context) {
		SecureSharedPreferences sharedPreferences =
			new SecureSharedPreferences("goevent", context);
		
		return sharedPreferences.getInt("current_image_version_woohah-2021", SCHEDULE_VERSION_NOT_SET);
	}
	
	/**
	 * Writes the fixed value 14 under the key that getCurrentDatabaseVersion reads and that
	 * getTasks hands to the schedule task.
	 */
	static public void initialiseDatabaseVersionToBundleVersion(Context context) {
		SecureSharedPreferences.Editor editor =
								new SecureSharedPreferences("goevent", context).edit();

		editor.putInt(
								"current_database_version_woohah-2021",
								14);

		editor.apply();
	}
	
	static public void initialiseImagesVersionToBundleVersion(Context context) {
		SecureSharedPreferences.Editor editor =
								new SecureSharedPreferences("goevent", context).edit();

		editor.putInt(
								"current_image_version_woohah-2021",
								14);

		editor.apply();
	}
	
	/**
	 * Storing -1 makes getCurrentDatabaseVersion report no version, the same as when the key was
	 * never written.
	 */
	static public void resetCurrentDatabaseVersion(Context context) {
		SecureSharedPreferences.Editor editor =
			new SecureSharedPreferences("goevent", context).edit();
		
		editor.putInt(
			"current_database_version_woohah-2021",
			SCHEDULE_VERSION_NOT_SET);
		
		editor.apply();
	}
	
	public GOUpdateService() {
		super(TAG);
	}

	/**
	 * Order matters: the schedule is updated first. The images task and the preload task share the
	 * URLs, each with its own version key; the "%d" in the data URL is filled in by the task.
	 */
	protected GOAbstractUpdaterTask[] getTasks() {
		return new GOAbstractUpdaterTask[] {
			new GOScheduleUpdaterTask(
				this,
				"https://updates.example/2021/latest/version",
				"https://updates.example/2021/latest/schedule.zip",
				"current_database_version_woohah-2021"),
			
			new GOImagesUpdaterTask(
				this,
				"https://updates.example/2021/latest/version",
				"https://updates.example/2021/latest/data-v%d.zip",
				"current_image_version_woohah-2021"),

			new GOPTPreloadTask(
				this,
				"https://updates.example/2021/latest/version",
				"https://updates.example/2021/latest/data-v%d.zip",
				"current_pt_preload_version_woohah-2021")
		};
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// getTasks builds new task objects for every intent, and they run in array order, so the
		// schedule task finishes before the images and preload tasks start.
		for (GOAbstractUpdaterTask task : this.getTasks()) {
			GOAbstractUpdaterTask.Result result = task.run();
			
			switch (result) {
				// This refresh happens right away, before the next task runs. Results other than
				// DONE and FATAL_ERROR change nothing, and the loop moves on.
				case DONE:
					((GoeventApplication) this.getApplicationContext()).flushManagers();
					
					Intent otaIntent = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
					
					otaIntent.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", task.getOTAType());
					
					LocalBroadcastManager.getInstance(GOUpdateService.this).sendBroadcast(otaIntent);

					GOMapManager mapManager =
							GOMapManager.from(this.getApplicationContext());

					if (mapManager != null) {
						mapManager.update(true);
					}
				break;
			
				case FATAL_ERROR:
					// Returning here skips the remaining tasks, finish() and the finished
					// broadcast.
					GOUpdateManager.from(this).error();
					return;
				
				default:
			}
		}

		// Reached only when no task returned FATAL_ERROR.
		GOUpdateManager.from(this).finish();
		
		Intent finishedIntent = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
		
		finishedIntent.putExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", true);
		
		LocalBroadcastManager.getInstance(GOUpdateService.this).sendBroadcast(finishedIntent);


		// The updates are finished, let the GOMapManager update
		GOMapManager mapManager = GOMapManager.from(this.getApplicationContext());

		if (mapManager != null) {
			mapManager.update();
		}
	}
}
