// Stand-in for the rmondjone camera library (the camera is a device): returns the picture file
// pictureFile names instead of taking one.
package com.rmondjone.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class CameraActivity extends Activity {

    /** The picture the stand-in "takes" (set by a test). */
    public static String pictureFile;

    public enum CaptureType {
        IDCARD_POSITIVE
    }

    public static void startForResult(Activity activity, int requestCode, CaptureType type) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pictureFile != null && new File(pictureFile).isFile()) {
            setResult(RESULT_OK, new Intent().putExtra("imagePath", pictureFile));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
