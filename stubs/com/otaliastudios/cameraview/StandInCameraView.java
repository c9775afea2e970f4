/*
 * Stand-in for the camera device behind CameraView (com.otaliastudios:cameraview, the real library): there is no
 * camera here, so open() opens none, and takePicture() hands the CameraListeners a plain picture (a grey JPEG)
 * carrying the location that CameraView was given, else a fixed test location. The rest is CameraView itself.
 * The app's layouts name the real CameraView; install() (the start command, the tests) has them build this one.
 */
package com.otaliastudios.cameraview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;
import java.io.ByteArrayOutputStream;

public class StandInCameraView extends CameraView {
    public static final double TEST_LATITUDE = 48.8584;
    public static final double TEST_LONGITUDE = 2.2945;

    public StandInCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Each activity's layouts get this view where they name CameraView, and AppCompat's views elsewhere. */
    public static void install(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPreCreated(Activity activity, Bundle state) {
                activity.getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
                    @Override public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                        if (name.equals(CameraView.class.getName())) return new StandInCameraView(context, attrs);
                        return activity instanceof AppCompatActivity
                            ? ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs) : null;
                    }
                    @Override public View onCreateView(String name, Context context, AttributeSet attrs) {
                        return onCreateView(null, name, context, attrs);
                    }
                });
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    @Override
    public void open() {
    }

    @Override
    public void takePicture() {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF808080);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Location location = getLocation();
        if (location == null) {
            location = new Location("test");
            location.setLatitude(TEST_LATITUDE);
            location.setLongitude(TEST_LONGITUDE);
        }
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.data = jpeg.toByteArray();
        stub.size = new Size(64, 48);
        stub.format = PictureFormat.JPEG;
        stub.facing = getFacing();
        stub.location = location;
        mCameraCallbacks.dispatchOnPictureTaken(stub);
    }
}
