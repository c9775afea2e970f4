/*
 * Stand-in for the camera device behind CameraView (com.otaliastudios:cameraview, the real library): there is no
 * camera here, so open() opens none, and takePicture() hands the CameraListeners a plain picture (a grey JPEG)
 * carrying the location that CameraView was given, else a fixed test location. The rest is CameraView itself.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.AttributeSet;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;
import java.io.ByteArrayOutputStream;

public class StandInCameraView extends CameraView {
    public static final double TEST_LATITUDE = 48.8584;
    public static final double TEST_LONGITUDE = 2.2945;

    public StandInCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
