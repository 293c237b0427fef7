/*
 * Shows a screen where the user previews picked videos, picks a target format, resolution and
 * frame rate, and converts the first picked video with FFmpeg. initData wires the views first,
 * then loadIntentData reads the picked list, probes the source size and rate, and fills the option
 * lists that the popups read by reference. Confirming a popup writes resolution or frameRate, and
 * the format grid writes targetFormat. onAdFinished builds the command from these fields plus
 * videoPath and runs it in a coroutine. Its callback returns to the UI thread to close the dialog
 * and report the result, and on success it refreshes the gallery and finishes.
 */
package com.obreto.conversion.diy.activity

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.doris.media.picker.model.MediaModel
import com.obreto.conversion.diy.App
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.adapter.FormatTextAdapter
import com.obreto.conversion.diy.adapter.SelectFileListAdapter
import com.obreto.conversion.diy.ad.AdConfig
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.obreto.conversion.diy.util.FileUtils
import com.obreto.conversion.diy.util.KeyboardHeightProvider
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import format.conversion.diy.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mediautil.ImageShareUtils

class VideoConvertActivity : BaseAdActivity() {

    /**
     * Index into the media list that setVideoSource plays. It starts at the first video (index 0 is
     * the add tile) and is changed only through setSelectedPosition.
     */
    private var selectedPosition = 1
    /**
     * Milliseconds to seek to when playback ends, so the view rests on a frame 100 ms in rather
     * than at the very end.
     */
    private var seekPosition = 100
    /**
     * Thumbnail strip adapter; loadIntentData puts a blank add tile at index 0, ahead of the
     * videos from the intent.
     */
    val selectPicAdapter = SelectFileListAdapter(1)
    /**
     * FFmpeg input path, set once from the first video (index 1) in loadIntentData; selecting
     * another thumbnail changes what plays but not this value.
     */
    private var videoPath = ""
    /**
     * Built anew for each conversion in onAdFinished, so no conversion overwrites an earlier one.
     * The extension is appended later.
     */
    private var outputBasePath = App.getContext().videoPath + "/" + FileUtils.generateDefaultFileName()

    /**
     * Replaced in setupViews by the upper-case label "MP4"; the label is used both as the file
     * extension and as the key for the per-format arguments.
     */
    private var targetFormat = "mp4"
    /**
     * Source size as "WxH", for example "1920x1080".
     */
    private var videoSize = ""
    /**
     * Value passed to -s, in the same "WxH" form; it starts as the source size and is replaced by
     * the resolution popup's confirm button.
     */
    private var resolution = ""

    private var pendingFrameRate = ""
    /**
     * Value passed to -r; it starts as the probed source rate and is replaced by the frame rate
     * popup's confirm button.
     */
    private var frameRate = ""

    /**
     * Filled once in loadIntentData; the popups receive these same list objects, so they show
     * whatever has been added by the time they open.
     */
    private val frameRates: ArrayList<String> = arrayListOf()
    private val resolutions: ArrayList<String> = arrayListOf()

    /**
     * Needs to run before loadIntentData, which fills the adapters and text views set up here.
     */
    private fun setupViews() {
        val topBar = findViewById<QMUITopBarLayout>(ResourceIds.topBarId)
        topBar.setTitle("视频格式转换")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        // These labels are shown in the grid and are also appended unchanged as the output
        // extension, for example ".FLV".
        val data = arrayListOf("MP4", "AVI", "3GP", "MOV", "RMVB", "RM", "FLV")
        targetFormat = data[0]
        val formatAdapter = FormatTextAdapter(data)
        formatAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The tapped index picks both the stored format and the highlighted cell.
                targetFormat = data[position]
                formatAdapter.setSelectedPosition(position)
                formatAdapter.notifyDataSetChanged()
            }
        })
        findViewById<RecyclerView>(ResourceIds.formatNameListId).apply {
            layoutManager = GridLayoutManager(this@VideoConvertActivity.context, 4)
            adapter = formatAdapter
        }

        findViewById<RecyclerView>(ResourceIds.selectPicListId).apply {
            layoutManager = LinearLayoutManager(this@VideoConvertActivity, RecyclerView.HORIZONTAL, false)
            adapter = selectPicAdapter
        }

        findViewById<VideoView>(ResourceIds.videoViewId).apply {
            // When playback ends it rewinds to seekPosition without restarting, so the next tap on
            // the view plays it again from there.
            setOnCompletionListener {
                seekPosition = 100
                findViewById<VideoView>(ResourceIds.videoViewId).seekTo(seekPosition)
            }
            // Each tap toggles between pause and play.
            setOnClickListener {
                if (findViewById<VideoView>(ResourceIds.videoViewId).isPlaying) {
                    findViewById<VideoView>(ResourceIds.videoViewId).pause()
                } else {
                    findViewById<VideoView>(ResourceIds.videoViewId).start()
                }
            }
        }

        findViewById<VideoView>(ResourceIds.videoViewId).apply {
            if (isPlaying) {
                pause()
            } else {
                start()
            }
        }

        // The file name field shows its cursor only while the soft keyboard is up.
        KeyboardHeightProvider.listenKeyboard(baseActivity, object :
            KeyboardHeightProvider.KeyboardListener {
            override fun onKeyboardShow(height: Int) {
                findViewById<EditText>(ResourceIds.editMakeFileNameId).setCursorVisible(true)
            }

            override fun onKeyboardHide(height: Int) {
                findViewById<EditText>(ResourceIds.editMakeFileNameId).setCursorVisible(false)
            }
        })
    }

    private fun setupClickListeners() {
        // Type 1 opens the resolution popup and type 2 opens the frame rate popup; both read the
        // option lists filled in loadIntentData.
        findViewById<TextView>(ResourceIds.showVideoSizeId).setOnClickListener {
            showOptionPopup(
                1,
                resolutions
            )
        }
        findViewById<TextView>(ResourceIds.videoPlTextId).setOnClickListener {
            showOptionPopup(
                2,
                frameRates
            )
        }
        findViewById<ImageButton>(ResourceIds.proceedButtonId).setOnClickListener {
            if (AdConfig.isVip) {
                checkIntervalThenAd()
            } else {
                checkAdAndProceed()
            }
        }
    }

    /**
     * Plays the entry at selectedPosition, so that index must be in range for the list passed in.
     * Index 0 is the add tile, which has no real path.
     */
    private fun setVideoSource(list: ArrayList<MediaModel>) {
        findViewById<VideoView>(ResourceIds.videoViewId).apply {
            setVideoPath(list[selectedPosition].path)
        }
    }

    // popupType 1 picks the resolution, 2 picks the frame rate
    private fun showOptionPopup(popupType: Int, optionData: ArrayList<String>) {
        var popupWindow: PopupWindow
        // Inflated without a parent; the popup's own MATCH_PARENT size decides its layout.
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_video_fbl_pl, null)
        // MATCH_PARENT for both width and height. The popup is focusable so it receives key
        // and back events.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        contentView.findViewById<TextView>(ResourceIds.popupTitleId).text = if (popupType == 1) "视频分辨率" else "视频帧率"
        // A new adapter is built each time the popup opens.
        val optionAdapter = FormatTextAdapter(optionData)
        optionAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                optionAdapter.setSelectedPosition(position)
                optionAdapter.notifyDataSetChanged()
            }
        })

        contentView.findViewById<RecyclerView>(ResourceIds.popupSelectListId).apply {
            layoutManager = GridLayoutManager(this@VideoConvertActivity.context, 4)
            adapter = optionAdapter
        }

        // Close dismisses the popup and leaves resolution and frameRate as they were.
        contentView.findViewById<ImageButton>(ResourceIds.popupCloseId).setOnClickListener(
            PopupDismissListener(popupWindow)
        )

        contentView.findViewById<ImageButton>(ResourceIds.popupConfirmId).setOnClickListener {
            // Confirm stores the highlighted option and also shows it in the matching text view on
            // the screen.
            popupWindow.dismiss()
            when (popupType) {
                1 -> {
                    resolution = optionData[optionAdapter.getSelectedPosition()]
                    findViewById<TextView>(ResourceIds.showVideoSizeId).text = resolution
                }

                2 -> {
                    frameRate = optionData[optionAdapter.getSelectedPosition()]
                    findViewById<TextView>(ResourceIds.videoPlTextId).text = frameRate
                }
            }
        }
        // Taps outside the content dismiss the popup; older Android versions only deliver those
        // taps when a background drawable is set.
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable())
        // The top bar only supplies a window token; CENTER with zero offsets places the popup in
        // the middle of the window.
        popupWindow.showAtLocation(findViewById<QMUITopBarLayout>(ResourceIds.topBarId), Gravity.CENTER, 0, 0)
    }

    /**
     * Tells the user the result on the UI thread; on success the new file is added to the gallery
     * and the screen closes.
     */
    private fun createFfmpegCallback(): CommonCallBack = object : CommonCallBack() {
        // runCmd is started from a background coroutine, so each callback posts its dialog, toast
        // and finish calls to the UI thread.
        override fun onComplete() {
            runOnUiThread {
                dismissTipDialog()
                // The path is rebuilt from outputBasePath and targetFormat, so it names the file
                // only while it matches the output argument built in onAdFinished.
                ImageShareUtils.refreshGallery(context, outputBasePath + "." + targetFormat)
                Toast.makeText(context, "转换完成", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            runOnUiThread {
                dismissTipDialog()
                Toast.makeText(context, "转换失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadIntentData() {
        // Expects at least one picked video, since index 1 is read right after the add tile is put
        // in front.
        val list: ArrayList<MediaModel>? = intent.getParcelableArrayListExtra("DATA")
        list?.add(0, MediaModel())
        selectPicAdapter.setList(list)
        list?.get(1)?.path.also {
            videoPath = it.toString()
        }
        // Width, height and source frame rate are probed from the same input path by type 1, 2 and
        // 4.
        val width =
            FFmpegCommand.getMediaInfo(videoPath, 1)
        val height =
            FFmpegCommand.getMediaInfo(videoPath, 2)
        val sourceFrameRate =
            FFmpegCommand.getMediaInfo(videoPath, 4)
        list?.get(1)?.name.toString()
        videoSize = "${width}x${height}"
        resolution = videoSize
        findViewById<TextView>(ResourceIds.showVideoSizeId).text = videoSize
        frameRate = pendingFrameRate
        frameRate = sourceFrameRate.toString()
        // Frame rate options: source value minus 5, 9, 13, ... down to the first one not above 5
        var step = 1
        while (step != 0) {
            step += 4
            val candidate = sourceFrameRate?.minus(step)
            if (candidate != null) {
                frameRates.add(candidate.toString())
                if (candidate <= 5) {
                    step = 0
                }
            } else {
                step = 0
            }
        }

        // Source size, half size and double size, in that order. Halving uses integer division, so
        // 1281x721 gives 640x360 and 2562x1442.
        resolutions.add("${width}x${height}")
        if (height != null) {
            if (width != null) {
                resolutions.add("${width / 2}x${height / 2}")
                resolutions.add("${width * 2}x${height * 2}")
            }
        }

        // The rate the command uses until another one is confirmed in the popup.
        findViewById<TextView>(ResourceIds.videoPlTextId).text = frameRate

        // The first video starts loading here; both arrow buttons only reload the same
        // selectedPosition.
        list?.let {
            if (list.size > 0) {
                setVideoSource(list)
                findViewById<ImageView>(ResourceIds.upFileId).setOnClickListener {
                    setVideoSource(list)
                }
                findViewById<ImageView>(ResourceIds.nextFileId).setOnClickListener {
                    setVideoSource(list)
                }
            }
        }
        // Both arrows are hidden after their listeners are set, so only taps on the thumbnail
        // strip change the video.
        findViewById<ImageView>(ResourceIds.upFileId).visibility = View.GONE
        findViewById<ImageView>(ResourceIds.nextFileId).visibility = View.GONE

        // The adapter routes clicks on these child views to the listener below; other child views
        // raise no callback.
        selectPicAdapter.addChildClickViewIds(R.id.iv_select_delete, R.id.iv_item_show_image)

        selectPicAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.iv_item_show_image -> {
                        // Position 0 is the add tile. It reopens the picker with the current list,
                        // including the tile, and closes this screen.
                        if (position != 0) {
                            // Store the index first, because setVideoSource reads
                            // selectedPosition.
                            setSelectedPosition(position)
                            val items = adapter.data as ArrayList<MediaModel>
                            setVideoSource(items)
                        } else {
                            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                                this@VideoConvertActivity,
                                SelectPicVideoActivity::class.java,
                                arrayOf("DATA" to adapter.data, "type" to 2)
                            )
                            this@VideoConvertActivity.finish()
                        }
                    }

                    R.id.iv_select_delete -> {
                        // Removes the tapped entry and resets the list; selectedPosition,
                        // videoPath and the video in the player stay as they were.
                        val items = adapter.data
                        items.removeAt(position)
                        selectPicAdapter.setList(items as ArrayList<MediaModel>)
                        selectPicAdapter.notifyDataSetChanged()
                    }
                }
            }

        })
    }

    /**
     * The only setter for selectedPosition. It does not reload the player, so callers follow it
     * with setVideoSource.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_convert
    }

    override fun initData() {
        // Order matters: views and adapters first, then click listeners, then intent data that
        // fills them, and the banner last.
        setupViews()
        setupClickListeners()
        loadIntentData()
        showBannerAd(findViewById<FrameLayout>(ResourceIds.bannerContainerId))
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // Posting to the top bar runs the block on the UI thread, where the tip dialog must be
        // shown.
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).post {
            showTipDialog("转码中")
            // A fresh name for every run, read again by the callback when it refreshes the
            // gallery.
            outputBasePath = App.getContext().videoPath + "/" + FileUtils.generateDefaultFileName()
            // Run the conversion off the main thread
            GlobalScope.launch {
                // Example: "ffmpeg -y -i in.mp4 -r 25 -b:v 200k -s 960x540 <dir>/<name>.MP4", one
                // argument each, so a path with spaces stays one argument. 3GP gets H.264/AAC (its
                // default H.263/AMR take few sizes) and RMVB the RealMedia muxer, which ffmpeg does
                // not pick from that extension.
                val cmdline = arrayOf("ffmpeg", "-y", "-i", videoPath, "-r", frameRate, "-b:v", "200k", "-s", resolution) +
                    when (targetFormat) { "3GP" -> arrayOf("-vcodec", "libx264", "-acodec", "aac"); "RMVB" -> arrayOf("-f", "rm"); else -> arrayOf() } +
                    (outputBasePath + "." + targetFormat)
                // The callback closes the tip dialog on both outcomes and finishes the screen only
                // on success.
                FFmpegCommand.runCmd(cmdline, createFfmpegCallback())
            }
        }
    }
}
