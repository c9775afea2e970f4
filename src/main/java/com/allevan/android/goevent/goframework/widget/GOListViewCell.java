package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;

/**
 * A list row: an image (with an optional overlay drawable, named), a title and two subtitles; an empty text hides
 * its line.
 */
public class GOListViewCell extends LinearLayout {

    private final ImageView imageView;
    private final ImageView overlayView;
    private final TextView title;
    private final TextView subtitle;
    private final TextView subtitle2;

    public GOListViewCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.screens_list_cell, this, true);
        imageView = findViewById(R.id.cell_image);
        overlayView = findViewById(R.id.cell_overlay);
        title = findViewById(R.id.cell_title);
        subtitle = findViewById(R.id.cell_subtitle);
        subtitle2 = findViewById(R.id.cell_subtitle2);
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTitle(String text) { show(title, text); }

    public void setSubtitle(String text) { show(subtitle, text); }

    public void setSubtitle2(String text) { show(subtitle2, text); }

    /** The drawable of that name over the image; none for null or an unknown name. */
    public void setImageViewOverlayName(String name) {
        int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        overlayView.setImageResource(id);
        overlayView.setVisibility(id == 0 ? GONE : VISIBLE);
    }

    public ImageView getImageView() { return imageView; }
}
