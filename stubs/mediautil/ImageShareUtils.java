// Replacement of the gallery-refresh helper (library not served): asks Android's media scanner to
// index (or, for a deleted file, drop) the file at path.
package mediautil;

import android.content.Context;
import android.media.MediaScannerConnection;

public class ImageShareUtils {

    public static void refreshGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
