/*
 * Inflates its own image, spinner, title and subtitle and shows a subset of them for each state.
 * setState drives all visibility from the single state field, and the whole view is gone in
 * STATE_DATA. Every text setter re-applies the current state, so a changed text shows at once.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;

/**
 * Covers a screen's content while it has none to show: STATE_LOADING (a spinner and text), STATE_ERROR (image,
 * title, subtitle), STATE_EMPTY (image, title); STATE_DATA hides it.
 */
public class StatefulView extends LinearLayout {

    /**
     * The state values are only compared with each other. Any value other than these four shows
     * the view with every child hidden.
     */
    public static final int STATE_DATA = 666;
    public static final int STATE_EMPTY = 667;
    public static final int STATE_ERROR = 668;
    public static final int STATE_LOADING = 669;

    private final ImageView image;
    private final ProgressBar progress;
    private final TextView title;
    private final TextView subtitle;
    private String loadingText, errorTitle, errorSubtitle, emptyTitle;
    private int state = STATE_DATA;

    public StatefulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.screens_stateful_view, this, true);
        image = findViewById(R.id.stateful_image);
        progress = findViewById(R.id.stateful_progress);
        title = findViewById(R.id.stateful_title);
        subtitle = findViewById(R.id.stateful_subtitle);
        // Applies the initial STATE_DATA, so the view starts hidden until a screen sets another
        // state.
        setState(state);
    }

    public void setLoadingText(String text) { loadingText = text; setState(state); }

    public void setErrorTitle(String text) { errorTitle = text; setState(state); }

    public void setErrorSubtitle(String text) { errorSubtitle = text; setState(state); }

    public void setEmptyTitle(String text) { emptyTitle = text; setState(state); }

    /** The drawable of that name shown in the error and empty states. */
    public void setImageResources(String name) {
        // Looks the drawable up by name in the app's package at run time, so the name must match a
        // drawable resource.
        image.setImageResource(getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
    }

    public int getState() { return state; }

    public void setState(int state) {
        this.state = state;
        setVisibility(state == STATE_DATA ? GONE : VISIBLE);
        progress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        image.setVisibility(state == STATE_ERROR || state == STATE_EMPTY ? VISIBLE : GONE);
        // The title takes the loading text, error title or empty title by state; STATE_DATA and
        // unknown states clear it.
        show(title, state == STATE_LOADING ? loadingText : state == STATE_ERROR ? errorTitle : state == STATE_EMPTY ? emptyTitle : null);
        show(subtitle, state == STATE_ERROR ? errorSubtitle : null);
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // A null or empty text hides the view instead of leaving a blank line. For example, an
        // error with no subtitle set shows only the image and title.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
