/*
 * Shows a list of videos read from a content provider, with a status view that switches between
 * loading, error, empty and data states. The syncing base class drives the onShow callbacks: when
 * it reports data, the fragment restarts loader 260, and onLoadFinished picks the empty or data
 * state and hands the cursor to the adapter. Tapping a row moves the adapter's cursor to that row,
 * stops audio, sends a view metric with column 1 and opens column 4 as a URL. The dataShown flag
 * keeps a later loading callback from hiding a list already on screen, until an error clears it.
 */
package com.allevan.android.goevent.modules.videos;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSyncingFragment;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetrics;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.util.GOUrlHelper;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class VideosListFragment extends GOSyncingFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
  private StatefulView statefulView;
  private VideosAdapter adapter;
  private boolean dataShown = false;
  private ListView listView;

  private interface VideosProjection {
    public static final String[] PROJECTION =
        new String[] {
          "_id",
          "goevent_id",
          "title",
          "copyright",
          "video_url",
          "datetime",
          "thumbnail_url",
          "hosted_by"
        };
  }

  @Override
  protected Intent getSyncingIntent() {
    return new Intent(getContext(), VideosService.class);
  }

  @NotNull
  @Override
  public GOMetrics getViewMetric() {
    return GOMetrics.Video.viewListScreenView();
  }

  @Override
  protected boolean isFragmentRetained() {
    return true;
  }

  @Override
  protected boolean isOutdated() {
    // Returns true unconditionally, so the data counts as outdated each time the base class asks.
    return true;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // No selection, so every video row is returned, ordered by sort_order ascending.
    return new CursorLoader(
        getActivity(),
        MultimediaContract.Videos.CONTENT_URI,
        VideosProjection.PROJECTION,
        null,
        null,
        "sort_order ASC");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    GOTextManager text = GOTextManager.from(getContext());
    View view = inflate(inflater, R.layout.go_list_with_refresh, container);

    // The adapter starts without a cursor; rows appear only once onLoadFinished swaps one in.
    adapter = new VideosAdapter(getActivity());

    listView = view.findViewById(android.R.id.list);

    GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);

    listView.setAdapter(adapter);

    listView.setOnItemClickListener(this);
    statefulView = view.findViewById(fm.golive.woohah94decae8.R.id.stateful_view);

    statefulView.setLoadingText(text.getString(110));
    statefulView.setErrorTitle(text.getString(112));
    statefulView.setErrorSubtitle(text.getString(50702));
    statefulView.setEmptyTitle(text.getString(105800));
    statefulView.setImageResources("design_general_empty");
    // The view stays in the loading state until a show callback or a load result changes it.
    statefulView.setState(StatefulView.STATE_LOADING);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The fragment is retained and can outlive its views, which is why these are cleared here and
    // every callback checks them for null before use.
    listView = null;
    statefulView = null;
  }

  /**
   * Maps the hosted_by value (column 7) to an image overlay: 1 gives "alw_video_overlay", any
   * other value gives null, meaning no overlay.
   */
  private String getOverlayName(int type) {
    switch (type) {
      case 1:
        return "alw_video_overlay";
      default:
        return null;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    Cursor cursor = adapter.getCursor();
    Context context = getContext();

    // Without a context (fragment detached) the tap is ignored.
    if (context != null) {
      // The list position equals the cursor row, since CursorAdapter maps rows one to one.
      cursor.moveToPosition(position);

      GOAudioManager.from(context).stop();

      GOAnalyticsManager.Companion.from(context)
          .sendMetrics(
              GOMetrics.Video.viewVideoScreenView(cursor.getString(1)));

      new GOUrlHelper().openUrl(context, this, cursor.getString(4));
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the cursor when the loader resets so the adapter stops reading it.
    if (adapter != null) adapter.swapCursor(null);
  }

  @Override
  protected void onShowData(boolean animated, Bundle args) {
    super.onShowData(animated, args);

    // Only animated calls restart the loader; restartLoader rather than initLoader forces a fresh
    // query so newly synced rows show up.
    if (animated && getActivity() != null) {
      dataShown = true;
      getActivity().getLoaderManager().restartLoader(260, Bundle.EMPTY, this);
    }
  }

  @Override
  protected void onShowError(boolean animated, Bundle args) {
    super.onShowError(animated, args);

    if (animated && statefulView != null && listView != null) {
      dataShown = false;
      statefulView.setState(StatefulView.STATE_ERROR);
      listView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onShowLoading(boolean animated, Bundle args) {
    super.onShowLoading(animated, args);

    // Once data has been shown, a loading callback from a later sync leaves the list visible.
    if (!dataShown && animated) {
      if (statefulView != null && listView != null) {
        statefulView.setState(StatefulView.STATE_LOADING);
        listView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (statefulView != null && listView != null) {

      // A null cursor or one with zero rows shows the empty state and hides the list; one row or
      // more shows the list.
      if (data == null || data.getCount() == 0) {
        statefulView.setState(StatefulView.STATE_EMPTY);
        listView.setVisibility(View.GONE);
      } else {
        statefulView.setState(StatefulView.STATE_DATA);
        listView.setVisibility(View.VISIBLE);
      }
    }
    // The cursor is swapped even when the views are gone, so the adapter always holds the latest
    // result.
    if (adapter != null) adapter.swapCursor(data);
  }

  private class VideosAdapter extends CursorAdapter {

    public VideosAdapter(Context context) {
      super(context, null, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      GOListViewCell cell = (GOListViewCell) view;

      cell.setTitle(cursor.getString(2));
      cell.setSubtitle(cursor.getString(3));
      // When the datetime column is missing or cannot be parsed the date is null and the second
      // subtitle is cleared.
      Date date =
          GCSQLiteUtils.dateFromSQLiteDate((cursor.getString(5)));
      cell.setSubtitle2(
          date == null ? null : GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.dMMMMyyyy, date));
      // Every field, overlay included, is set on each bind, because cells are reused for other
      // rows.
      cell.setImageViewOverlayName(getOverlayName(cursor.getInt(7)));

      GOImageManager.from(getContext())
          .setImage(cursor.getString(6), cell.getImageView());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      // Only builds an empty cell; bindView fills it in.
      GOListViewCell cell = new GOListViewCell(context);
      cell.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
      return cell;
    }
  }
}
