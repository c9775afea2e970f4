/*
 * On the IntentService worker thread, downloads the videos JSON and turns each entry into a
 * provider row numbered by its position. It then replaces the stored list with those rows and
 * sends the outcome to the ResultReceiver that the caller put in the intent, if there is one.
 */
package com.allevan.android.goevent.modules.videos;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.ResultReceiver;

import com.allevan.android.goevent.goframework.GOSyncingFragment;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Scanner;

/**
 * Syncs the videos list from the videos web service into the multimedia provider, in the service's order, and
 * tells the screen's receiver: Activity.RESULT_OK, or RESULT_CANCELED when the list could not be had.
 */
public class VideosService extends IntentService {

    public VideosService() {
        super("VideosService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing receiver extra does not stop the sync; it only leaves no one
        // to notify.
        ResultReceiver receiver = intent == null ? null : intent.getParcelableExtra(GOSyncingFragment.EXTRA_RECEIVER);
        int result = Activity.RESULT_OK;
        try {
            // The US locale keeps the formatted digits ASCII whatever the device's locale is.
            String url = String.format(Locale.US, GOWebServiceUtils.VIDEOS_PATH_GET_VIDEOS, 0, "android");
            HttpURLConnection connection = (HttpURLConnection) new URL(GOWebServiceUtils.resolve(url)).openConnection();
            JSONArray videos;
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
                // The "\A" delimiter makes the whole body one token. An empty body becomes "{}",
                // whose missing "videos" key throws and ends as RESULT_CANCELED.
                videos = new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "{}").getJSONArray("videos");
            } finally {
                // Runs even when reading or parsing throws, so the connection is released on every
                // path.
                connection.disconnect();
            }
            ContentValues[] rows = new ContentValues[videos.length()];
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                ContentValues row = new ContentValues();
                // A missing id throws and cancels the whole sync before the table is touched. The
                // opt reads give "" or 0 for missing fields instead.
                row.put("goevent_id", video.getString("id"));
                row.put("title", video.optString("title"));
                row.put("copyright", video.optString("copyright"));
                row.put("video_url", video.optString("url"));
                row.put("datetime", video.optString("date"));
                row.put("thumbnail_url", video.optString("thumbnail"));
                row.put("hosted_by", video.optInt("hosted_by"));
                // Keeps the service's order; for example, the third entry gets 2.
                row.put("sort_order", i);
                rows[i] = row;
            }
            // Every row is built before this delete, so a parse failure above leaves the old list
            // in place, while an empty array clears it.
            getContentResolver().delete(MultimediaContract.Videos.CONTENT_URI, null, null);
            getContentResolver().bulkInsert(MultimediaContract.Videos.CONTENT_URI, rows);
        } catch (Exception e) {
            result = Activity.RESULT_CANCELED;
        }
        if (receiver != null) {
            receiver.send(result, null);
        }
    }
}
