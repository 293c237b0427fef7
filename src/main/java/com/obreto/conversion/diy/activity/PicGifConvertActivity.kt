/*
 * Lets the user edit a list of image frames, preview them as an animation and export them as a
 * GIF. The frames come from the launching intent and live in gifAdapter, and edits made with
 * stickers or crop ratios are saved as JPG files that replace the selected frame. The first
 * frame's bitmap sets imageWidth and imageHeight, which size the editor, the preview box and the
 * export. The seek bar gives the per-frame delay as progress + 50 ms, which is read by the time
 * label, the playback thread and the exporter alike. Playback runs on a background thread that
 * posts one UI-thread frame update per image, and export runs on a worker thread once the ad flow,
 * the apply dialog and the permission request have passed.
 */
package com.obreto.conversion.diy.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.opengl.GLSurfaceView
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.doris.media.picker.model.MediaModel
import com.obreto.conversion.diy.App
import com.obreto.conversion.diy.adapter.CanvasCropAdapter
import com.obreto.conversion.diy.adapter.GifAdapter
import com.obreto.conversion.diy.ad.AdConfig
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.obreto.conversion.diy.util.BitmapUtils
import com.obreto.conversion.diy.util.PermissionHelper
import com.obreto.conversion.diy.util.gif.GifExporter
import com.obreto.conversion.diy.view.EditorApplyCallback
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.zero.magicshow.core.widget.MagicImageView
import com.zero.magicshow.crop.CropImageView
import com.zero.magicshow.stickers.StickerView

import format.conversion.diy.R
import mediautil.ImageShareUtils
import org.jetbrains.anko.imageResource

import java.util.ArrayList

class PicGifConvertActivity : BaseAdActivity() {
    /**
     * Written on the UI thread and read by the playback thread, hence volatile. The export click
     * and onDestroy also clear it directly, which ends the playback loop without changing any
     * view.
     */
    @Volatile
    private var isPlaying = false
    /**
     * The playback thread of the latest start. An older one, still asleep when playback is stopped
     * and started again, sees it is no longer this one and ends.
     */
    @Volatile
    private var playbackThread: Thread? = null
    /**
     * Assigned in initTopBar before setupEditor runs; holds the frame list and the selected index,
     * and is also iterated by the playback thread.
     */
    private lateinit var gifAdapter: GifAdapter
    /**
     * Size of the first frame, 500 by 500 until its Glide load completes; used for the preview box
     * ratio and passed to the exporter as the GIF size.
     */
    private var imageWidth = 500
    private var imageHeight = 500
    /**
     * Only read in this class, so every export gets a black background.
     */
    private var backgroundColor = Color.BLACK

    /**
     * Shows a persistent tip, then on a worker thread captures the overlay, builds the GIF and
     * reports on the UI thread. On success it refreshes the gallery with the new path and finishes
     * the activity; a null or empty path shows a failure tip and keeps the activity open.
     */
    private fun startExport() {
        // More than 100 frames selects the longer message that warns of a slow export.
        val msg = if (gifAdapter.itemCount > 100) {
            "正在导出...\n图片过多，导出时间可能会有点长"
        } else {
            "正在导出..."
        }
        showPersistentTip(msg)
        Thread {
            // The v_frame overlay is captured as a bitmap only while it is visible; otherwise the
            // exporter gets null for it.
            val textBitmap = if (findViewById<View>(R.id.v_frame)
                    .visibility == View.VISIBLE
            ) {
                BitmapUtils.captureView(findViewById(R.id.v_frame))
            } else {
                null
            }
            // The delay matches the one used by preview and the time label: slider progress 0
            // gives 50 ms per frame, and progress 150 gives 200 ms.
            val path = GifExporter.createGif(
                gifAdapter.data, textBitmap, findViewById<SeekBar>(R.id.sb_editor).progress + 50,
                backgroundColor, imageWidth, imageHeight
            )
            // Keeps the tip on screen for a further 500 ms after the exporter returns, on both
            // success and failure.
            Thread.sleep(500)
            runOnUiThread {
                dismissTipDialog()
                if (path.isNullOrEmpty()) {
                    showAutoDismissTip(findViewById(R.id.topBar), "导出失败，请检查图片是否异常！")
                } else {
                    ImageShareUtils.refreshGallery(this, path)
                    Toast.makeText(this, "导出成功~", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }.start()
    }

    private fun setupCanvasCrop() {
        val cropAdapter = CanvasCropAdapter()
        // A click is acted on only when setSelectedPosition returns true. Position 0 hides the
        // crop view, and any other position shows it locked to that item's x:y aspect ratio.
        cropAdapter.setOnItemClickListener { _, _, position ->
            if (cropAdapter.setSelectedPosition(position)) {
                if (position == 0) {
                    findViewById<CropImageView>(R.id.crop_image_view).visibility = View.GONE
                } else {
                    findViewById<CropImageView>(R.id.crop_image_view).visibility = View.VISIBLE
                    val item = cropAdapter.getItem(position)
                    findViewById<CropImageView>(R.id.crop_image_view).setFixedAspectRatio(true)
                    findViewById<CropImageView>(R.id.crop_image_view).setAspectRatio(
                        item.x,
                        item.y
                    )
                }
            }
        }
        // Five-column grid of ratio choices. Change animations are turned off, so a selection
        // refresh redraws the cells in place without a cross-fade.
        findViewById<RecyclerView>(R.id.recycler_canvas_crop).apply {
            layoutManager = GridLayoutManager(this@PicGifConvertActivity, 5)
            adapter = cropAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // Confirm applies the selected ratio to the selected frame through confirmCrop, then
        // closes the crop panel.
        findViewById<ImageButton>(R.id.ib_crop_confirm).setOnClickListener {
            confirmCrop(cropAdapter)
            findViewById<ConstraintLayout>(R.id.iv_cj_layout).visibility =
                View.GONE
        }
        // Cancel returns the grid to position 0, the no-crop choice, and hides both the panel and
        // the crop view, leaving the frame unchanged.
        findViewById<ImageButton>(R.id.ib_crop_cancel).setOnClickListener {
            cropAdapter.setSelectedPosition(0)
            cropAdapter.notifyDataSetChanged()
            findViewById<ConstraintLayout>(R.id.iv_cj_layout).visibility =
                View.GONE
            findViewById<CropImageView>(R.id.crop_image_view).visibility = View.GONE
        }
        // Opening the crop panel stops playback first, because the playback thread keeps reading
        // the frame list.
        findViewById<ImageButton>(R.id.ib_crop).setOnClickListener {
            if (isPlaying) {
                togglePlayback()
            }
            findViewById<ConstraintLayout>(R.id.iv_cj_layout).visibility = View.VISIBLE
        }
    }

    private fun setupEditor() {
        // Keeps the editor's GL surface behind the window, so the sticker and crop views laid out
        // over it stay visible.
        findViewById<MagicImageView>(R.id.magic_image_view).setZOrderOnTop(false)
        // Posted so the sizing runs after the parent has been laid out, since it divides by the
        // parent's width and height.
        findViewById<FrameLayout>(R.id.fl_editor_img_p).post {
            loadFirstFrameSize(false)
        }
        updateTimeLabel()
        findViewById<SeekBar>(R.id.sb_editor).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    updateTimeLabel()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        // Registered while the screen is being created; the click below only launches it.
        val frameListLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                    if (result.resultCode == RESULT_OK && result.data != null) {
                        // The frame picker returns its list under the same key it was sent with. A
                        // null or empty result leaves the current frames untouched.
                        val imageList =
                            result.data!!.getParcelableArrayListExtra<MediaModel>("paramsImageList")
                        if (!imageList.isNullOrEmpty()) {
                            // Selection is reset to 0 before the new list is set, so the index
                            // cannot point past its end. The first frame then resizes both the
                            // editor and the crop view, because isAddPlay is true.
                            gifAdapter.setSelectedPosition(0)
                            gifAdapter.setList(imageList)
                            findViewById<RecyclerView>(R.id.recycler_gif).scrollToPosition(0)
                            loadFirstFrameSize(true)
                            updateTimeLabel()
                        }
                    }
            }
        findViewById<ImageView>(R.id.iv_add_play).setOnClickListener {
            // Playback reads the frame list, so it is stopped before the list can be replaced.
            if (isPlaying) {
                togglePlayback()
            }
            Intent(this@PicGifConvertActivity, GifFrameActivity::class.java).apply {
                // The picker gets a copy of the current frames, so it starts from the list being
                // edited.
                putParcelableArrayListExtra("paramsImageList", ArrayList<MediaModel>(gifAdapter.data))
            }.let { intent ->
                frameListLauncher.launch(intent)
            }
        }
        findViewById<ImageView>(R.id.qib_play).setOnClickListener {
            togglePlayback()
        }
        setupCanvasCrop()
    }

    /**
     * Label of frame count and total length: progress 50 gives a 100 ms delay, so 12 frames give
     * 100 × 12 / 1000 = 1.2 s, shown as "12张/1.2s".
     */
    @SuppressLint("SetTextI18n")
    private fun updateTimeLabel() {
        val speed = findViewById<SeekBar>(R.id.sb_editor).progress + 50.0f
        val duration = (speed * gifAdapter.itemCount) / 1000.0f
        findViewById<TextView>(R.id.iv_time_bs).text = "${gifAdapter.itemCount}张/${duration}s"
    }

    /**
     * Flips isPlaying. Starting posts the layout of the preview, which also starts a new playback
     * thread, then swaps the icon and shows the preview. Stopping hides the preview and restores
     * the icon, and the running thread exits at its next check of isPlaying.
     */
    private fun togglePlayback() {
        isPlaying = !isPlaying
        if (isPlaying) {
            // isPlaying is already true when the posted block runs, so the thread started inside
            // it passes its loop check.
            findViewById<ImageView>(R.id.qib_play).post {
                val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
                val defaultDisplay: Display = windowManager.defaultDisplay
                val width = defaultDisplay.width
                layoutGifPreview(width)
                findViewById<ImageView>(R.id.qib_play)
                    .imageResource = R.mipmap.ic_git_end
                findViewById<ConstraintLayout>(R.id.id_layout_show_gif).visibility = View.VISIBLE
            }
        } else {
            findViewById<ConstraintLayout>(R.id.id_layout_show_gif).visibility = View.GONE
            findViewById<ImageView>(R.id.qib_play)
                .imageResource = R.mipmap.ic_gif_start
        }
    }

    /**
     * 加载底图+底图尺寸变换
     *
     * @param isAddPlay 是否为添加/删除图片后调用，为 true 时同步调整编辑视图与裁剪视图的尺寸
     */
    private fun loadFirstFrameSize(isAddPlay: Boolean) {
        // Requires at least one frame, since it loads item 0. The bitmap arrives asynchronously on
        // the main thread, and its size replaces the default imageWidth and imageHeight.
        Glide.with(this)
            .asBitmap()
            .load(gifAdapter.getItem(0).path)
            .into(object :
                CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    imageWidth = resource.width
                    imageHeight = resource.height
                    //按父布局比例自适应编辑区域尺寸
                    val contentParams = findViewById<FrameLayout>(
                        R.id
                            .fl_editor_img
                    )
                        .layoutParams
                    // Fits the image inside fl_editor_img_p. A 1000×500 image (ratio 2.0) in a
                    // 1080×1440 parent (ratio 0.75) becomes 1080×540. A 500×1000 image (ratio 0.5)
                    // becomes 720×1440.
                    val originRatio = imageWidth.toFloat() / imageHeight
                    val baseRatio = findViewById<FrameLayout>(
                        R.id.fl_editor_img_p
                    ).width.toFloat() /
                            findViewById<FrameLayout>(R.id.fl_editor_img_p)
                                .height
                    if (originRatio > baseRatio) {
                        contentParams.width = findViewById<FrameLayout>(
                            R.id.fl_editor_img_p
                        ).width
                        contentParams.height =
                            (findViewById<FrameLayout>(R.id.fl_editor_img_p).width / originRatio).toInt()
                    } else {
                        contentParams.width =
                            (findViewById<FrameLayout>(R.id.fl_editor_img_p).height *
                                    originRatio).toInt()
                        contentParams.height =
                            findViewById<FrameLayout>(R.id.fl_editor_img_p).height
                    }
                    findViewById<FrameLayout>(R.id.fl_editor_img)
                        .layoutParams = contentParams
                    // The editor and crop views are resized to the fitted area only after the
                    // frame list changes. On the first load, their sizes come from the layout.
                    if (isAddPlay) {
                        val magicImageViewParams =
                            findViewById<GLSurfaceView>(R.id.magic_image_view).layoutParams
                        magicImageViewParams.width = contentParams.width
                        magicImageViewParams.height = contentParams.height
                        findViewById<GLSurfaceView>(R.id.magic_image_view)
                            .layoutParams = magicImageViewParams
                        val cropImageViewParams =
                            findViewById<ImageView>(R.id.crop_image_view).layoutParams
                        cropImageViewParams.width = contentParams.width
                        cropImageViewParams.height = contentParams.height
                        findViewById<ImageView>(R.id.crop_image_view)
                            .layoutParams = cropImageViewParams
                    }
                    // The crop view is given the editor view's own bitmap after refresh, so
                    // cropping works on the same image the editor shows.
                    findViewById<MagicImageView>(R.id.magic_image_view).setImageBitmap(resource)
                    findViewById<MagicImageView>(R.id.magic_image_view).refresh()
                    findViewById<CropImageView>(R.id.crop_image_view)
                        .setImageBitmap(findViewById<MagicImageView>(R.id.magic_image_view).bitmap)
                }
            })
    }

    /**
     * 重新加载编辑视图bitmap（一般用于修改了编辑）
     *
     *
     * @param bitmap 加载的bitmap
     */
    private fun showEditorBitmap(bitmap: Bitmap) {
        // Shows an edited bitmap, then fits both the editor and crop views inside fl_editor_img,
        // not its parent. The two views always end up the same size.
        findViewById<MagicImageView>(R.id.magic_image_view).setImageBitmap(bitmap)
        findViewById<MagicImageView>(R.id.magic_image_view).refresh()
        findViewById<CropImageView>(R.id.crop_image_view)
            .setImageBitmap(findViewById<MagicImageView>(R.id.magic_image_view).bitmap)
        //自适应尺寸重新指定magicImageView尺寸
        val params = findViewById<GLSurfaceView>(R.id.magic_image_view).layoutParams
        // Worked example: a 600×300 bitmap (ratio 2.0) in an 800×800 fl_editor_img (ratio 1.0)
        // takes the first branch, giving 800×400.
        val originRatio = bitmap.width.toFloat() / bitmap.height
        val baseRatio = findViewById<FrameLayout>(R.id.fl_editor_img).width.toFloat() /
                findViewById<FrameLayout>(R.id.fl_editor_img).height

        if (originRatio > baseRatio) {
            params.width = findViewById<FrameLayout>(R.id.fl_editor_img).width
            params.height =
                (findViewById<FrameLayout>(R.id.fl_editor_img).width / originRatio).toInt()
        } else {
            params.width =
                (findViewById<FrameLayout>(R.id.fl_editor_img).height * originRatio).toInt()
            params.height = findViewById<FrameLayout>(R.id.fl_editor_img).height
        }
        findViewById<MagicImageView>(R.id.magic_image_view).layoutParams = params

        val cropParams = findViewById<CropImageView>(R.id.crop_image_view).layoutParams
        cropParams.width = params.width
        cropParams.height = params.height
        findViewById<CropImageView>(R.id.crop_image_view).layoutParams = cropParams
    }

    /**
     * 加载编辑视图filPath（一般用于修改了编辑）
     *
     *
     * @param path 加载的图片
     */
    private fun loadPreviewPath(path: String) {
        // Loads an image file asynchronously and hands the bitmap to showEditorBitmap on the main
        // thread, where Glide delivers its targets.
        Glide.with(this)
            .asBitmap()
            .load(path)
            .into(object :
                CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    showEditorBitmap(resource)
                }
            })
    }

    /**
     * Sizes the preview box to the frame ratio within a 240 dp square, then starts a new playback
     * thread. At 3× density, 240 dp is 720 px, so an 800×400 image (ratio 2) gives 720×360, and a
     * 400×800 image (ratio 0.5) gives 360×720.
     */
    private fun layoutGifPreview(displayWidth: Int) {
        var viewWidth = QMUIDisplayHelper.dp2px(this, 240)
        var viewHeight: Int
        viewHeight = viewWidth
        val params = findViewById<FrameLayout>(R.id.fl_gif).layoutParams
        val ratio = imageWidth.toFloat() / imageHeight
        if (ratio > 1) {
            params.width = viewWidth
            viewHeight = (viewWidth / ratio).toInt()

        } else {
            viewWidth = (viewHeight * ratio).toInt()
            params.width = viewWidth
        }
        params.height = viewHeight
        findViewById<FrameLayout>(R.id.fl_gif).layoutParams = params
        // Each start launches a new playback thread, which ends once isPlaying is false or a
        // later start has replaced it.
        playbackThread = Thread(GifPlaybackTask(this))
        playbackThread!!.start()
    }

    /**
     * Loops over the frame list repeatedly for as long as playback is on and this thread is still
     * the current one. Each frame posts a UI update, then sleeps for the delay read from the
     * slider at that moment, so a speed change applies from the next frame.
     */
    private class GifPlaybackTask(val activity: PicGifConvertActivity) : Runnable {
        override fun run() {
            while (activity.isPlaying && activity.playbackThread === Thread.currentThread()) {
                for (model in activity.gifAdapter.data) {
                    // Rechecked for each frame, so after a stop or restart in mid-list no further
                    // frames are posted and the rest of the loop passes through without sleeping.
                    if (activity.isPlaying && activity.playbackThread === Thread.currentThread()) {
                        activity.runOnUiThread(
                            GifFrameUpdater(
                                model,
                                this
                            )
                        )
                        // Slider progress 30 gives an 80 ms sleep between frame updates.
                        Thread.sleep(
                            activity.findViewById<SeekBar>(R.id.sb_editor).progress + 50L
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread and loads one frame into iv_gif. The current drawable is used as the
     * placeholder, so the previous frame stays visible while the next one loads.
     */
    private class GifFrameUpdater(
        private val model: MediaModel,
        private val task: GifPlaybackTask
    ) :
        Runnable {
        override fun run() {
            val request = Glide.with(task.activity)
                .load(model.path)
                .placeholder(task.activity.findViewById<ImageView>(R.id.iv_gif).drawable)

            request.into(task.activity.findViewById<ImageView>(R.id.iv_gif))
        }
    }

    /**
     * Layout resource inflated for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_pic_gif_convert
    }

    /**
     * Entry point for setting up the screen; all view and adapter setup goes through initTopBar.
     */
    override fun initData() {
        initTopBar()
    }

    /**
     * Position 0 is the no-crop choice and changes nothing. For other positions, storage
     * permission is requested, and the saving and replacement happen only once it is granted.
     */
    private fun confirmCrop(cropAdapter: CanvasCropAdapter) {
        if (cropAdapter.selectedPosition == 0) {
            return
        }
        PermissionHelper.requestPermissions(
            this,
            object : PermissionHelper.OnGrantedListener {
                override fun onGranted() {
                    // The cropped image is written as a JPG to the temp folder and replaces the
                    // selected frame. The frame's duration field gets the current time in ms.
                    // A failed save leaves the frame as it is.
                    val path = BitmapUtils.saveJpgToDir(
                        this@PicGifConvertActivity,
                        findViewById<CropImageView>(R.id.crop_image_view).croppedImage,
                        App.getContext().cacheTempPath
                    ) ?: return
                    gifAdapter.replaceSelected(
                        MediaModel().apply {
                            setPath(path)
                            setDuration(System.currentTimeMillis())
                        })
                    // The saved crop becomes the editor image, resized to the cropped ratio.
                    loadPreviewPath(path)
                    // With the ratio back at 0, a second confirm made without picking a ratio
                    // returns early.
                    cropAdapter.setSelectedPosition(0)
                    findViewById<CropImageView>(R.id.crop_image_view).visibility = View.GONE
                }
            },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    /**
     * Runs after the base ad flow. Pending sticker edits are offered first, with isSave true so
     * the saved result is previewed, and the export starts only after the storage permission is
     * granted.
     */
    override fun onAdFinished() {
        super.onAdFinished()
        showApplyDialog(true, object : EditorApplyCallback {
            override fun onBack() {
                PermissionHelper.requestPermissions(
                    this@PicGifConvertActivity,
                    object : PermissionHelper.OnGrantedListener {
                        override fun onGranted() {
                            startExport()
                        }
                    },
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            }
        })
    }

    /**
     * Sets up the title and buttons, builds gifAdapter from the "DATA" extra, then calls
     * setupEditor. This order is needed because setupEditor reads gifAdapter for the time label
     * and the first frame.
     */
    private fun initTopBar() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("图片转GIF")
        // Back stops playback before leaving, so the playback thread does not keep running against
        // a closing screen.
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            if (isPlaying) {
                togglePlayback()
            }
            onBackPressed()
        }
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addRightImageButton(R.mipmap.ic_finish_btn, R.id.top_bar_right_image).run {
                exportBtn = this
                exportBtn.scaleType = ImageView.ScaleType.CENTER_INSIDE
                exportBtn.setOnClickListener {
                    // Clearing the flag ends the playback loop, but the preview and play icon are
                    // not updated here.
                    isPlaying = false
                    // The ad check path depends on AdConfig.isVip. Both branches belong to the
                    // base class.
                    if (AdConfig.isVip) {
                        checkIntervalThenAd()
                    } else {
                        checkAdAndProceed()
                    }
                }
            }
        gifAdapter =
            GifAdapter(intent.getParcelableArrayListExtra<MediaModel?>("DATA")).apply {
                // Tapping the selected frame does nothing. Tapping another frame first resolves
                // pending stickers with isSave false, then previews the tapped frame and moves the
                // selection to it.
                setOnItemClickListener { _, _, position ->
                    if (position != this@PicGifConvertActivity.gifAdapter.selectedPosition) {
                        showApplyDialog(false, object : EditorApplyCallback {
                            override fun onBack() {
                                loadPreviewPath(gifAdapter.getItem(position).path)
                                gifAdapter.setSelectedPosition(position)
                            }
                        })
                    }
                }
            }
        // Horizontal frame strip; change animations are off, so selection refreshes redraw in
        // place.
        findViewById<RecyclerView>(R.id.recycler_gif).apply {
            layoutManager =
                LinearLayoutManager(this@PicGifConvertActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@PicGifConvertActivity.gifAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        setupEditor()
        showBannerAd(findViewById(R.id.adView))
    }

    /**
     * Assigned when initTopBar adds the right-hand top bar button.
     */
    private lateinit var exportBtn: QMUIAlphaImageButton

    /**
     * 判断是否需要应用之前的更改。
     *
     * @param callback           完成之后的回调。
     */
    private fun showApplyDialog(isSave: Boolean, callback: EditorApplyCallback) {
        // With no stickers, the callback runs at once. Otherwise a dialog offers to discard them
        // or to merge them into the frame. Either choice continues with the callback, except when
        // an apply fails to save.
        if (findViewById<StickerView>(R.id.sticker_view).isNoneSticker()) {
            callback.onBack()
        } else {
            val dialogBuilder = QMUIDialog.MessageDialogBuilder(this)
                .setMessage("是否应用修改？")
                .addAction(
                    "取消"
                ) { dialog, _ ->
                    dialog.dismiss()
                    findViewById<StickerView>(R.id.sticker_view).removeAllStickers()
                    callback.onBack()
                }.addAction(
                    "应用"
                ) { dialog, _ ->
                    dialog.dismiss()
                    // The merge starts from the editor's originBitmap, and the sticker layer is
                    // rendered on top of it.
                    var imageBmp =
                        findViewById<MagicImageView>(R.id.magic_image_view).originBitmap
                    if (!findViewById<StickerView>(R.id.sticker_view).isNoneSticker()) {
                        // The sticker view is locked while its layer is rendered and merged, and
                        // unlocked only after the stickers are cleared.
                        findViewById<StickerView>(R.id.sticker_view).setLocked(true)
                        imageBmp = BitmapUtils.mergeBitmaps(
                            imageBmp,
                            findViewById<StickerView>(R.id.sticker_view).createBitmap()
                        )
                        findViewById<StickerView>(R.id.sticker_view).removeAllStickers()
                        findViewById<StickerView>(R.id.sticker_view).setLocked(false)
                    }
                    val filePath = BitmapUtils.saveJpgToDir(
                        this@PicGifConvertActivity,
                        imageBmp,
                        App.getContext().cacheTempPath
                    ) ?: return@addAction
                    // The merged JPG replaces the selected frame; a failed save stops here. It is
                    // previewed only when isSave is true; when switching frames the callback loads
                    // the new frame instead.
                    gifAdapter.replaceSelected(MediaModel().apply {
                        path = filePath
                        duration = System.currentTimeMillis()
                    })
                    if (isSave) {
                        loadPreviewPath(filePath)
                    }
                    callback.onBack()
                }
            dialogBuilder.show()
        }
    }

    /**
     * Returns the slider to 0 and clears isPlaying, so any playback thread leaves its loop at its
     * next check.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<SeekBar>(R.id.sb_editor).progress = 0
        isPlaying = false
    }
}
