// Stand-in for the rmondjone camera library (the camera is a device): returns the picture file it
// is given instead of taking one.
package com.rmondjone.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class CameraActivity extends Activity {

    /** The picture the stand-in "takes" when the starting Intent names none (set by a test). */
    public static String pictureFile;

    public enum CaptureType {
        IDCARD_POSITIVE
    }

    public static void startForResult(Activity activity, int requestCode, CaptureType type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("type", type.name());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("imagePath");
        if (path == null) {
            path = pictureFile;
        }
        if (path != null && new File(path).isFile()) {
            setResult(RESULT_OK, new Intent().putExtra("imagePath", path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
