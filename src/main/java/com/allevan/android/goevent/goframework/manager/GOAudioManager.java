/*
 * Acts as a process-wide front end to GOAudioService, sharing one static binder across callers.
 * bindToService starts the service, then binds through DelegatingServiceConnection, which stores
 * the binder before calling the caller's callback. Query and control methods forward to the
 * binder, and return defaults or do nothing while it is unbound. playItem and playItems bind
 * lazily on the application context captured by from(). Non-popup playback also saves its
 * background arguments.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class GOAudioManager implements GOManager {

    private static GOAudioManager instance;
    /**
     * One entry per bind, keyed by the wrapper created for that bind. The binder is dropped once
     * the map empties.
     */
    private static HashMap<Context, ServiceConnection> serviceConnections = new HashMap<>();
    private static GOAudioService.MediaPlaybackBinder binder;

    /**
     * Last application context seen by from(); playItem and playItems bind with it. It stays null
     * if from never received a usable context.
     */
    private static Context appContext;
    private static Bundle backgroundArgs = null;

    public static void clear() {
        backgroundArgs = null;
    }

    public static GOAudioManager from(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }

        if (instance == null) {
            instance = new GOAudioManager();
        }

        return instance;
    }

    public static Bundle getBackgroundArgs() {
        return backgroundArgs;
    }

    public static boolean hasItems() {
        return backgroundArgs != null;
    }

    @Override
    public void flush(Context context) {}

    public ServiceToken bindToService(Context context, ServiceConnection callback) {
        // A null context gives no token and starts nothing.
        if (context == null) return null;

        ContextWrapper contextWrapper = new ContextWrapper(context);

        // Start the service before binding to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Starts the service explicitly before binding, using the foreground variant from
            // Android O on.
            context.startForegroundService(new Intent(context, GOAudioService.class));
        } else {
            context.startService(new Intent(context, GOAudioService.class));
        }

        DelegatingServiceConnection innerCallback = new DelegatingServiceConnection(callback);
        // Flags 0 leave out BIND_AUTO_CREATE, so the bind depends on the service started above. A
        // failed bind returns null without recording a connection.
        if (!contextWrapper.bindService(new Intent(contextWrapper, GOAudioService.class), innerCallback, 0)) {
            return null;
        }

        serviceConnections.put(contextWrapper, innerCallback);
        // The caller must pass this token to unbindFromService to release the connection.
        return new ServiceToken(contextWrapper);
    }

    public GOAudioTrackItem getCurrentTrack() {
        if (binder != null) {
            return binder.getCurrentTrackItem();
        }

        return null;
    }

    /**
     * Returns 0 while no binder is connected.
     */
    public int getPlayerStatus() {
        if (binder != null) {
            return binder.getPlayerStatus();
        }

        return 0;
    }

    public int getPosition() {
        if (binder != null) {
            return binder.getPosition();
        }

        return 0;
    }

    public boolean isCurrentItem(GOAudioTrackItem item) {
        if (binder != null) {
            return binder.isCurrentItem(item);
        }

        return false;
    }

    public boolean isHandlingPause() {
        if (binder != null) {
            return binder.isHandlingPause();
        }

        return false;
    }

    public void pause() {
        if (binder != null) {
            binder.pause();
        }
    }

    public void playItem(GOAudioTrackItem item, Bundle backgroundArgs) {
        playItem(item, backgroundArgs, false);
    }

    public void playItem(final GOAudioTrackItem item, final Bundle backgroundArgs, final boolean fromPopup) {
        // Popup playback clears the stored arguments instead of replacing them.
        if (!fromPopup) setBackgroundArgs(backgroundArgs);
        else clear();

        if (binder != null) {
            binder.playItem(item, fromPopup);
        } else {
            // No binder yet: bind first and play in the callback. By then
            // DelegatingServiceConnection has already set the binder.
            bindToService(appContext, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    binder.playItem(item, fromPopup);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            });
        }
    }

    public void playItems(final ArrayList<GOAudioTrackItem> items, final int position, Bundle backgroundArgs) {
        playItems(items, position, backgroundArgs, false);
    }

    public void playItems(final ArrayList<GOAudioTrackItem> items, final int position, Bundle backgroundArgs, final boolean fromPopup) {
        if (!fromPopup) setBackgroundArgs(backgroundArgs);
        else clear();

        if (binder != null) {
            binder.playItems(items, position, fromPopup);
        } else {
            bindToService(appContext, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    binder.playItems(items, position, fromPopup);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            });
        }
    }

    public boolean playNext() {
        if (binder != null) {
            return binder.playNext();
        }

        return false;
    }

    public boolean playPrevious() {
        if (binder != null) {
            return binder.playPrevious();
        }

        return false;
    }

    public void release(FragmentActivity activity) {
        // Clear the arguments and stop playback, then refresh the activity's menu and hide its
        // player popup.
        clear();
        stop();

        if (activity != null) {
            // Reset optionsMenu
            activity.invalidateOptionsMenu();
            //remove audio popup
            if (activity instanceof MainMobileActivity)
                ((MainMobileActivity) activity).hidePlayerPopup();
        }
    }

    public void resume() {
        if (binder != null) {
            binder.resume();
        }
    }

    private static void setBackgroundArgs(Bundle backgroundArgs) {
        GOAudioManager.backgroundArgs = backgroundArgs;
    }

    public void stop() {
        if (binder != null) {
            binder.stop();
        }
    }

    public void togglePlayStop() {
        if (binder != null) {
            binder.togglePlayStop();
        }
    }

    public void unbindFromService(ServiceToken token) {
        if (token == null) return;

        ContextWrapper contextWrapper = token.wrapper;
        // An unknown or already released token returns here, so unbinding twice does nothing the
        // second time.
        ServiceConnection innerCallback = serviceConnections.remove(contextWrapper);
        if (innerCallback == null) return;
        contextWrapper.unbindService(innerCallback);

        // The binder is cleared only when the last connection is gone.
        if (serviceConnections.isEmpty()) {
            binder = null;
        }
    }

    public static class ServiceToken {
        private ContextWrapper wrapper;
        private ServiceToken(ContextWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    /**
     * Wraps a caller's connection so the shared binder is stored before the caller is notified.
     */
    private static class DelegatingServiceConnection implements ServiceConnection {
        private ServiceConnection delegate;

        public DelegatingServiceConnection(ServiceConnection delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            binder = (GOAudioService.MediaPlaybackBinder) service;
            if (delegate != null) {
                delegate.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (delegate != null) {
                delegate.onServiceDisconnected(className);
            }

            // Drops the delegate after a disconnect so it receives no further callbacks.
            delegate = null;
        }
    }
}
