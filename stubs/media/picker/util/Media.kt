// Replacement of the doris media picker's Media utility (library not served): lists the device's
// pictures, videos and audio from Android's MediaStore as MediaModels.
package media.picker.util

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.doris.media.picker.model.MediaModel

object Media {

    @JvmStatic
    fun getImageList(activity: FragmentActivity, success: (ArrayList<MediaModel>) -> Unit) {
        load(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, success)
    }

    @JvmStatic
    fun getVideoList(activity: FragmentActivity, success: (ArrayList<MediaModel>) -> Unit) {
        load(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, success)
    }

    @JvmStatic
    fun getAudioList(activity: FragmentActivity, success: (ArrayList<MediaModel>) -> Unit) {
        load(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3, success)
    }

    /** Queries off the main thread; [success] always runs on the main thread (empty list when
     *  nothing is readable). */
    private fun load(activity: FragmentActivity, uri: Uri, type: Int, success: (ArrayList<MediaModel>) -> Unit) {
        val resolver = activity.applicationContext.contentResolver
        Thread {
            val list = ArrayList<MediaModel>()
            try {
                resolver.query(
                    uri,
                    arrayOf(
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DURATION
                    ),
                    null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC"
                )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val path = cursor.getString(0) ?: continue
                        list.add(MediaModel().apply {
                            this.path = path
                            name = cursor.getString(1) ?: path.substringAfterLast('/')
                            size = cursor.getLong(2)
                            duration = cursor.getLong(3)
                            this.type = type
                        })
                    }
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
            Handler(Looper.getMainLooper()).post { success(list) }
        }.start()
    }
}
