package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.R;

/**
 * Base of the app's activities. Shows fragments in R.id.fragment_container (or the content view when the layout
 * has none); started with EXTRA_FRAGMENT it shows that fragment alone, as a modal screen.
 */
public class GOFragmentActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT = "com.allevan.android.goevent.extra.FRAGMENT";
    public static final String EXTRA_ARGS = "com.allevan.android.goevent.extra.FRAGMENT_ARGS";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragment = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (fragment != null && savedInstanceState == null) {
            try {
                //noinspection unchecked
                replaceFragment((Class<? extends Fragment>) Class.forName(fragment), getIntent().getBundleExtra(EXTRA_ARGS));
            } catch (ClassNotFoundException e) {
                finish();
            }
        }
    }

    /** Uses the layout's toolbar as the action bar. */
    protected void setupMenuBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /** Shows a new fragment of the class, with the arguments, in place of the current one. */
    public void replaceFragment(Class<? extends Fragment> clzz, @Nullable Bundle args) {
        View container = findViewById(R.id.fragment_container);
        getSupportFragmentManager().beginTransaction()
                .replace(container != null ? R.id.fragment_container : android.R.id.content, clzz, args)
                .commitAllowingStateLoss();
    }
}
