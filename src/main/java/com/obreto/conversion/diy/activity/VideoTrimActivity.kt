/*
 * Lets the user pick a time range and a crop rectangle on a video, then runs FFmpeg to cut that
 * range, crop it, set a frame rate and drop the audio, and opens VideoGifEditorActivity with the
 * result. initData checks the incoming MediaModel and wires up the player, the range bar and the
 * FPS picker. The first onPrepared reads the video size, sizes the crop view and sets up the range
 * bar. The range listener keeps startTime and endTime in seconds, and buildAndRunCrop reads them
 * together with the crop edges and the FPS label. progressHandler ticks every 50 ms while the
 * video plays to loop it between the thumbs, and onPause and onResume carry savedPosition across
 * screen changes.
 */
package com.obreto.conversion.diy.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import com.doris.media.picker.model.MediaModel
import com.obreto.conversion.diy.App
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.obreto.conversion.diy.util.FileUtils
import com.obreto.conversion.diy.util.PermissionHelper
import com.obreto.conversion.diy.util.TimeUtils
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.crop.CropImageView
import com.zero.magicshow.crop.cropwindow.edge.Edge
import format.conversion.diy.R
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.File

class VideoTrimActivity : BaseAdActivity() {
    private var fpsDialog: Dialog? = null
    /**
     * Held so that onDestroy can dispose a command that is still running; it stays null until the
     * first crop starts.
     */
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null
    /**
     * Assigned in initData only after the file is found to exist; setupPlayer and buildAndRunCrop
     * read it, and reading it earlier would throw because it is lateinit.
     */
    private lateinit var videoPath: String
    /**
     * Playback position in milliseconds, written by onPause and by each tick, and read by onResume
     * to seek back.
     */
    private var savedPosition = 0
    /**
     * startTime and endTime are in seconds, being the range bar's millisecond values divided by
     * 1000, so thumbs at 2500 and 7500 give 2.5 and 7.5. Both stay 0 until the range bar reports a
     * change.
     */
    private var startTime = 0f
    private var endTime = 0f
    /**
     * Placeholder size until the first onPrepared replaces it with the real video size; both the
     * crop mapping and the aspect fitting divide by these values.
     */
    private var videoWidth = 10
    private var videoHeight = 10

    @SuppressLint("SetTextI18n")
    private fun showFpsDialog() {
        if (fpsDialog == null) {
            fpsDialog = Dialog(this, R.style.CustomDialog)
            fpsDialog!!.setContentView(R.layout.dialog_fps)
            // One listener serves all seven buttons. It always dismisses the dialog, then matches
            // the clicked view by identity and writes the chosen rate into the FPS label. The
            // cancel button matches no branch, so the label keeps its previous value.
            val listener = View.OnClickListener { v: View? ->
                fpsDialog!!.dismiss()
                if (v === fpsDialog!!.findViewById<View>(ResourceIds.fps5Id)) {
                    findViewById<QMUIAlphaTextView>(ResourceIds.qtvFpsId).text = "5"
                } else if (v === fpsDialog!!.findViewById<View>(ResourceIds.fps10Id)) {
                    findViewById<QMUIAlphaTextView>(ResourceIds.qtvFpsId).text = "10"
                } else if (v === fpsDialog!!.findViewById<View>(ResourceIds.fps15Id)) {
                    findViewById<QMUIAlphaTextView>(ResourceIds.qtvFpsId).text = "15"
                } else if (v === fpsDialog!!.findViewById<View>(ResourceIds.fps20Id)) {
                    findViewById<QMUIAlphaTextView>(ResourceIds.qtvFpsId).text = "20"
                } else if (v === fpsDialog!!.findViewById<View>(ResourceIds.fps25Id)) {
                    findViewById<QMUIAlphaTextView>(ResourceIds.qtvFpsId).text = "25"
                } else if (v === fpsDialog!!.findViewById<View>(ResourceIds.fps30Id)) {
                    findViewById<QMUIAlphaTextView>(ResourceIds.qtvFpsId).text = "30"
                }
            }
            fpsDialog!!.findViewById<View>(ResourceIds.fps5Id).setOnClickListener(listener)
            fpsDialog!!.findViewById<View>(ResourceIds.fps10Id).setOnClickListener(listener)
            fpsDialog!!.findViewById<View>(ResourceIds.fps15Id).setOnClickListener(listener)
            fpsDialog!!.findViewById<View>(ResourceIds.fps20Id).setOnClickListener(listener)
            fpsDialog!!.findViewById<View>(ResourceIds.fps25Id).setOnClickListener(listener)
            fpsDialog!!.findViewById<View>(ResourceIds.fps30Id).setOnClickListener(listener)
            fpsDialog!!.findViewById<View>(ResourceIds.fpsCancelId).setOnClickListener(listener)
        }
        if (!fpsDialog!!.isShowing) {
            fpsDialog!!.show()
        }
    }

    /**
     * Runs FFmpeg on the selected range and crop. On success it opens the editor with the output
     * and closes this screen; on cancel or error it deletes the partial output.
     */
    private fun buildAndRunCrop() {
        // The output goes to the temp cache and keeps the source file's extension.
        val outPath = (App.getContext().cacheTempPath
                + '/' + FileUtils.generateDefaultFileName()
                + "." + File(videoPath).extension)
        // Each run replaces the stored subscriber, so onDestroy disposes only the latest one.
        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                println("onFinish")
                dismissTipDialog()
                // The editor receives the same path that the command writes to.
                VideoGifEditorActivity.start(context, outPath)
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("progress=$progress, progressTime=$progressTime")
            }

            override fun onCancel() {
                println("onCancel")
                dismissTipDialog()
                FileUtils.deleteFile(outPath)
            }

            override fun onError(message: String) {
                println("onError")
                dismissTipDialog()
                FileUtils.deleteFile(outPath)
                showAutoDismissTip(
                    findViewById(ResourceIds.topBarId),
                    "出错了：$message"
                )
            }
        }
        // Map the crop window from view coordinates to video pixels
        val cropImageView = findViewById<CropImageView>(ResourceIds.cropImageViewId)
        // The crop view is sized to the video's aspect ratio, so scaling by videoWidth / view
        // width maps view pixels to video pixels. For example, a view 540 wide, a video 1080 wide
        // and a left edge at 135 give x = 270.
        val x =
            Edge.LEFT.coordinate * videoWidth / cropImageView.width
        // y and height scale by videoHeight over the view height in the same way. width and height
        // are the scaled right or bottom edge minus x or y; for example, a right edge at 405 in a
        // 540 view of a 1080 video gives 810 - 270 = 540.
        val y = Edge.TOP.coordinate * videoHeight / cropImageView.height
        val width =
            Edge.RIGHT.coordinate * videoWidth / cropImageView.width - x
        val height =
            Edge.BOTTOM.coordinate * videoHeight / cropImageView.height - y
        // The rate is whatever the label shows, which is either the last dialog choice or the
        // layout's initial text.
        val fps = findViewById<QMUIAlphaTextView>(ResourceIds.qtvFpsId).text.toString()
        val commands = RxFFmpegCommandList()
        // -ss comes before -i so that the seek applies to the input. -t takes the length, so 2.5
        // to 7.5 gives 5.0 seconds, and -an drops the audio track.
        commands.append("-ss").append(startTime.toString()).append("-i").append(videoPath)
            .append("-t").append((endTime - startTime).toString())
            .append("-filter_complex").append("crop=$width:$height:$x:$y")
            .append("-r").append(fps)
            .append("-an")
            .append(outPath)
        // The tip stays up until onFinish, onCancel or onError dismisses it.
        showPersistentTip("修剪中...")
        RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(ffmpegSubscriber!!)
    }

    private fun setupRangeListener() {
        findViewById<RangeSeekBar>(ResourceIds.rangeSeekBarId).setOnRangeChangedListener(object : OnRangeChangedListener {
            private var leftDragging = false
            override fun onStartTrackingTouch(rangeSeekBar: RangeSeekBar, leftDrag: Boolean) {
                leftDragging = leftDrag
            }

            override fun onStopTrackingTouch(rangeSeekBar: RangeSeekBar, leftDrag: Boolean) {}
            override fun onRangeChanged(
                rangeSeekBar: RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Thumb values are in milliseconds, and each one is shown as a formatted duration
                // on its thumb's indicator.
                val startMillis = leftValue.toLong()
                findViewById<RangeSeekBar>(ResourceIds.rangeSeekBarId).leftSeekBar.setIndicatorText(
                    TimeUtils.formatDuration(startMillis)
                )
                val endMillis = rightValue.toLong()
                findViewById<RangeSeekBar>(ResourceIds.rangeSeekBarId).rightSeekBar.setIndicatorText(
                    TimeUtils.formatDuration(endMillis)
                )
                startTime = leftValue / 1000
                endTime = rightValue / 1000
                // Shows the length of the selection, which TimeUtils derives from the end and
                // start values in milliseconds.
                findViewById<TextView>(ResourceIds.tvClippingTimeId).text = TimeUtils.formatElapsed(
                    "", endMillis, startMillis
                )
                // leftDragging holds the flag last passed to onStartTrackingTouch(). While the left thumb moves, the
                // preview follows it. Otherwise playback jumps back only if it now sits past the
                // new right bound.
                if (leftDragging) {
                    findViewById<VideoView>(ResourceIds.videoViewId).seekTo(leftValue.toInt())
                } else if (findViewById<VideoView>(ResourceIds.videoViewId).currentPosition > rightValue) {
                    findViewById<VideoView>(ResourceIds.videoViewId).seekTo(leftValue.toInt())
                }
            }
        })
    }


    /**
     * Fits the crop view inside its current bounds at the video's aspect ratio, then gives it a
     * blank bitmap of that size. For example, a 1080x1080 view and a 1920x1080 video give a
     * videoRatio of 1.78, which is above the viewRatio of 1, so the view becomes 1080x607; a
     * 720x1280 video gives 607x1080 instead.
     */
    private fun applyCropAspect() {
        val cropImageView = findViewById<CropImageView>(ResourceIds.cropImageViewId)
        cropImageView.setFixedAspectRatio(false)
        val param = cropImageView.layoutParams
        val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()
        val viewRatio = cropImageView.width.toFloat() / cropImageView.height.toFloat()

        if (videoRatio > viewRatio) {
            param.width = cropImageView.width
            param.height = (cropImageView.width / videoRatio).toInt()
        } else {
            param.width = (cropImageView.height * videoRatio).toInt()
            param.height = cropImageView.height
        }

        // An audio-only or unreadable file reports a zero size. A videoHeight of 0 makes videoRatio
        // infinite, so height becomes 0. A 0/0 ratio is NaN, so width becomes 0. Both are caught
        // here before Bitmap.createBitmap, which rejects non-positive sizes.
        if (param.width <= 0 || param.height <= 0) {
            Toast.makeText(this, "视频有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        cropImageView.layoutParams = param
        // The bitmap matches the new layout size, so the crop view's coordinates span the same
        // area that buildAndRunCrop scales into video pixels.
        cropImageView.setImageBitmap(Bitmap.createBitmap(param.width, param.height, Bitmap.Config.ARGB_8888))
    }

    /**
     * Loads videoPath into the VideoView. Preparing the video triggers the one-time setup, and
     * reaching the end loops playback back to the left thumb.
     */
    private fun setupPlayer() {
        findViewById<VideoView>(ResourceIds.videoViewId).setVideoPath(videoPath)
        findViewById<VideoView>(ResourceIds.videoViewId)
            .setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                private var initialized = false
                override fun onPrepared(mediaPlayer: MediaPlayer) {
                    // The guard lets the setup run on the first prepare only. Later prepares (after
                    // the screen comes back) leave the range, the crop view and
                    // videoWidth/videoHeight as they are, and restart the ticking for the
                    // playback the view resumes.
                    if (!initialized) {
                        initialized = true
                        videoWidth = mediaPlayer.videoWidth
                        videoHeight = mediaPlayer.videoHeight
                        applyCropAspect()
                        findViewById<TextView>(ResourceIds.tvClippingTimeId).text =
                            TimeUtils.formatDuration(mediaPlayer.duration.toLong())
                        // For clips longer than 5000 ms the third setRange argument is 5000;
                        // otherwise it is the duration minus 100, so a 3000 ms clip gives 2900.
                        val rightSeekBarValue =
                            if (mediaPlayer.duration > 5000) 5000f else (mediaPlayer.duration - 100).toFloat()
                        findViewById<RangeSeekBar>(ResourceIds.rangeSeekBarId).setRange(
                            0f,
                            mediaPlayer.duration.toFloat(),
                            rightSeekBarValue
                        )
                        // Places the thumbs at 0 and at the full duration, so the initial
                        // selection is the whole clip.
                        findViewById<RangeSeekBar>(ResourceIds.rangeSeekBarId).setProgress(
                            0f,
                            mediaPlayer.duration.toFloat()
                        )
                        // Starting playback also starts the tick loop, which ends on its own
                        // whenever playback is not running.
                        if (!findViewById<VideoView>(ResourceIds.videoViewId).isPlaying) {
                            findViewById<VideoView>(ResourceIds.videoViewId).start()
                            progressHandler.sendTick()
                        }
                    } else {
                        progressHandler.sendTick()
                    }
                }
            })
        findViewById<VideoView>(ResourceIds.videoViewId)
            .setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    // At the end of the video, playback restarts from the left thumb. The tick
                    // loop has to be restarted too, because it ended when playback stopped.
                    findViewById<VideoView>(ResourceIds.videoViewId).seekTo(
                        findViewById<RangeSeekBar>(ResourceIds.rangeSeekBarId).leftSeekBar.progress
                            .toInt()
                    )
                    findViewById<VideoView>(ResourceIds.videoViewId).start()
                    progressHandler.sendTick()
                }
            })
    }

    // Polls playback and loops it back to the left bound once it passes the right bound
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        // The runnable is posted only from handleMessage, so each tick schedules at most one next
        // tick.
        private val tickRunnable: Runnable = object : Runnable {
            override fun run() {
                sendTick()
            }
        }

        // Starts the loop at once; it is called from onPrepared, onCompletion and onResume.
        fun sendTick() {
            sendEmptyMessage(0)
        }

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // When the video is not playing, nothing is reposted and the loop ends until sendTick
            // is called again.
            if (findViewById<VideoView>(ResourceIds.videoViewId).isPlaying) {
                savedPosition = findViewById<VideoView>(ResourceIds.videoViewId).currentPosition
                // For example, with the right thumb at 7500 ms and playback at 7520 ms, playback
                // jumps back to the left thumb, say 2500 ms.
                if (savedPosition.toFloat() > findViewById<RangeSeekBar>(ResourceIds.rangeSeekBarId).rightSeekBar.progress) {
                    savedPosition = findViewById<RangeSeekBar>(ResourceIds.rangeSeekBarId).leftSeekBar.progress.toInt()
                    findViewById<VideoView>(ResourceIds.videoViewId).seekTo(savedPosition)
                }
                postDelayed(tickRunnable, 50L)
            }
        }
    }

    /**
     * Must run after videoPath is set, because setupPlayer reads it.
     */
    private fun setupListeners() {
        setupPlayer()
        setupRangeListener()

        findViewById<QMUIAlphaTextView>(ResourceIds.qtvFpsId)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    showFpsDialog()
                }
            })
    }

    /**
     * Sets up the top bar and the next button, then checks the incoming video before starting the
     * player.
     */
    override fun initData() {
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).setTitle(
            "修剪"
        )
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).addLeftBackImageButton()
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })

        val nextImg = findViewById<QMUITopBarLayout>(ResourceIds.topBarId).addRightImageButton(
            R.mipmap.ic_pic_next,
            R.id.top_bar_right_image
        )
        nextImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
        nextImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // endTime and startTime are in seconds, so a selection longer than 61 seconds is
                // refused with a tip and no command runs.
                if (endTime - startTime > 61) {
                    showAutoDismissTip(
                        findViewById(ResourceIds.topBarId),
                        "视频时长最长不超过1分钟！"
                    )
                    return
                }
                // buildAndRunCrop is called only from the onGranted callback.
                PermissionHelper.requestPermissions(this@VideoTrimActivity,
                    object : PermissionHelper.OnGrantedListener {
                        override fun onGranted() {
                            buildAndRunCrop()
                        }
                    }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        })

        // A missing extra, or a path that no longer exists, shows a toast and closes the screen
        // before videoPath is assigned, so setupListeners never runs.
        val mediaModel = intent.getParcelableExtra<MediaModel?>("MediaModel")
        if (mediaModel == null || !File(mediaModel.path).exists()) {
            Toast.makeText(this, "视频有误或不存在！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        videoPath = mediaModel.path
        setupListeners()
        showBannerAd(findViewById(ResourceIds.bannerContainerId))
    }

    override fun getLayoutId(): Int =
        R.layout.activity_video_trim

    /**
     * Disposing the subscriber ends its subscription to the running command, so its callbacks no
     * longer act on this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (ffmpegSubscriber != null) {
            ffmpegSubscriber!!.dispose()
        }
    }

    /**
     * The position is saved only while the video is playing. Pausing also ends the tick loop at
     * its next check.
     */
    override fun onPause() {
        super.onPause()
        if (findViewById<VideoView>(ResourceIds.videoViewId).isPlaying) {
            savedPosition = findViewById<VideoView>(ResourceIds.videoViewId).currentPosition
            findViewById<VideoView>(ResourceIds.videoViewId).pause()
        }
    }

    /**
     * Seeks back to savedPosition, which is 0 on first launch, then restarts playback and the tick
     * loop.
     */
    override fun onResume() {
        super.onResume()
        if (!findViewById<VideoView>(ResourceIds.videoViewId).isPlaying) {
            findViewById<VideoView>(ResourceIds.videoViewId).seekTo(savedPosition)
            findViewById<VideoView>(ResourceIds.videoViewId).start()
            progressHandler.sendTick()
        }
    }
}
