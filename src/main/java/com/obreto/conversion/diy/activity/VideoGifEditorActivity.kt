/*
 * Lets the user dress up one video and export it as a GIF. initData reads the path and calls
 * initEditors. Once GlVideoView hands over its SurfaceTexture, preparePlayer starts looping
 * playback, fits the preview and creates imgBitmap at the video's size. Each tool panel is opened
 * through hideWithApply and closed through animatePanel. Pending stickers and graffiti are baked
 * into imgBitmap by confirmApplyEdits. The export button leads, via the ad base class, to
 * onAdFinished, which either overlays imgBitmap on the original video or first renders a filtered
 * copy with Mp4Composer; the filter type lives in the ConfigUtils singleton and temp files in
 * cacheTempPath, which onDestroy deletes.
 */
package com.obreto.conversion.diy.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.MediaPlayer
import android.view.Surface
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.obreto.conversion.diy.App
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.adapter.CanvasBackgroundAdapter
import com.obreto.conversion.diy.adapter.CanvasFrameAdapter
import com.obreto.conversion.diy.adapter.StickerAdapter
import com.obreto.conversion.diy.adapter.TypefaceAdapter
import com.obreto.conversion.diy.adapter.VideoFilterAdapter
import com.obreto.conversion.diy.ad.AdConfig
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.obreto.conversion.diy.util.FileUtils
import com.obreto.conversion.diy.util.BitmapUtils
import com.obreto.conversion.diy.util.PermissionHelper
import com.obreto.conversion.diy.view.EditorApplyCallback
import com.marvhong.videoeffect.GlVideoView
import com.marvhong.videoeffect.IVideoSurface
import com.marvhong.videoeffect.composer.Mp4Composer
import com.marvhong.videoeffect.helper.MagicFilterFactory
import com.marvhong.videoeffect.helper.MagicFilterType
import com.marvhong.videoeffect.utils.ConfigUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.zero.magicshow.stickers.StickerHelper
import com.zero.magicshow.stickers.StickerView
import com.zero.magicshow.widget.GraffitiView

import format.conversion.diy.R

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import mediautil.ImageShareUtils

/**
 * Previews one video with live filters and builds a transparent overlay (frame, text, stickers,
 * graffiti) in imgBitmap. On export the overlay is saved as a PNG and laid over the video by
 * FFmpeg to make a GIF. The video path comes in through start.
 */
class VideoGifEditorActivity : BaseAdActivity() {

    /**
     * Set once in initData from the "paramsPath" extra. If that extra is missing or empty the
     * screen finishes before this is assigned, so nothing after initData may read it in that case.
     */
    private lateinit var videoPath: String
    /**
     * One player for the activity's whole life. preparePlayer gives it its data source and
     * surface. onPause and onResume only pause and restart it; onDestroy releases it.
     */
    private val player = MediaPlayer()
    /**
     * Transparent overlay the size of the video's frames, created on the first prepare. Applied
     * stickers and graffiti, and at export the visible frame, are merged into it in turn;
     * prepareGifExport writes it out as the PNG that FFmpeg lays over the video.
     */
    private lateinit var imgBitmap: Bitmap
    /**
     * Hidden while a tool panel is open and shown again when it closes, so an export cannot start
     * mid-edit.
     */
    private lateinit var exportBtn: QMUIAlphaImageButton


    /**
     * Closes a tool panel by sliding it out top to bottom over 200 ms. The tool bar and export
     * button come back as the animation starts, not when it ends. Pending stickers or graffiti are
     * not baked here; they stay until the next confirmApplyEdits.
     */
    private fun animatePanel(panel: View) {
        QMUIViewHelper.slideOut(panel, 200, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                findViewById<LinearLayout>(ResourceIds.LAYOUT_CONTAINER).visibility = View.VISIBLE
                exportBtn.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        }, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    /**
     * Fills the frame list and wires its panel buttons. A chosen frame is only a background on the
     * custom view; it becomes part of the GIF when prepareGifExport captures that view.
     */
    private fun setupCanvasFrames() {
        val adapter = CanvasFrameAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                baseQuickAdapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Acts only when setSelectedPosition returns true. Position 0 hides the frame
                // view. Any other position shows it with that item's bigIcon as background, e.g.
                // tapping item 3 sets item 3's bigIcon.
                if (adapter.setSelectedPosition(position)) {
                    if (position == 0) {
                        findViewById<View>(ResourceIds.ID_CUSTOM_VIEW).visibility = View.GONE
                    } else {
                        findViewById<View>(ResourceIds.ID_CUSTOM_VIEW).visibility = View.VISIBLE
                        findViewById<View>(ResourceIds.ID_CUSTOM_VIEW).setBackgroundResource(adapter.getItem(
                            position
                        ).bigIcon)
                    }
                }
            }
        })
        // A horizontal list with change animations turned off, so rebinding items on a selection
        // change does not cross-fade them.
        findViewById<RecyclerView>(ResourceIds.RV_FRAMES).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(ResourceIds.RV_FRAMES).adapter = adapter
        (findViewById<RecyclerView>(ResourceIds.RV_FRAMES).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Goes through hideWithApply: any pending stickers or graffiti are confirmed first, then
        // this panel slides in and the tool bar and export button are hidden. The splash ad is
        // requested at once, without waiting for the dialog.
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_CANCEL_FRAME).setOnClickListener {
            hideWithApply(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_FRAME_EDITOR))
            this.showSplashAd()
        }
        // Apply and save both close the panel the same way. The frame picked stays as it is,
        // because it was already set when the item was tapped.
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_APPLY_FRAME).setOnClickListener { animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_FRAME_EDITOR)) }
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_SAVE_FRAME).setOnClickListener { animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_FRAME_EDITOR)) }
    }

    /**
     * Same pattern as the frame panel, but a pick changes the shared filter type, and both the
     * preview and the export read that type.
     */
    private fun setupFilters() {
        // ConfigUtils is a singleton, so the type is reset to NONE here; otherwise a choice made
        // on an earlier screen would carry over into this preview and into onAdFinished's choice
        // of export path.
        ConfigUtils.getInstance().setMagicFilterType(MagicFilterType.NONE)
        val adapter = VideoFilterAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                baseQuickAdapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (adapter.setSelectedPosition(position)) {
                    ConfigUtils.getInstance().setMagicFilterType(adapter.getItem(
                        position
                    ).type)
                    // The type is stored first, then a new filter is handed to the preview.
                    // MagicFilterFactory builds that filter, and exportVideoFile calls the same
                    // factory later.
                    findViewById<GlVideoView>(ResourceIds.GL_VIEW).setFilter(MagicFilterFactory.getFilter())
                }
            }
        })
        findViewById<RecyclerView>(ResourceIds.RV_FILTERS).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(ResourceIds.RV_FILTERS).adapter = adapter
        (findViewById<RecyclerView>(ResourceIds.RV_FILTERS).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_CANCEL_FILTER).setOnClickListener {
            hideWithApply(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_FILTER_EDITOR))
            this.showSplashAd()
        }
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_APPLY_FILTER).setOnClickListener { animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_FILTER_EDITOR)) }
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_SAVE_FILTER).setOnClickListener { animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_FILTER_EDITOR)) }
    }

    /**
     * Pen colours, pen and eraser size, and a pen/eraser switch for GraffitiView. What is drawn is
     * baked into imgBitmap only through confirmApplyEdits.
     */
    private fun setupGraffiti() {
        val adapter = CanvasBackgroundAdapter(1)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (adapter.setSelectedPosition(position)) {
                    // The adapter's items are colour ints, passed straight to the pen.
                    findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).setColor(adapter.getItem(
                        position
                    ))
                }
            }
        })
        // Nine swatches per row.
        findViewById<RecyclerView>(ResourceIds.RV_PEN_COLORS).layoutManager = GridLayoutManager(this, 9)
        findViewById<RecyclerView>(ResourceIds.RV_PEN_COLORS).adapter = adapter
        (findViewById<RecyclerView>(ResourceIds.RV_PEN_COLORS).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        findViewById<SeekBar>(ResourceIds.SEEKBAR_PEN_SIZE).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The size is applied only when the user lets go of the bar, not while dragging. It
            // goes to whichever tool is checked and is offset by 5, so progress 0 gives width 5
            // and progress 10 gives width 15.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val graffitiView = findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW)
                if (findViewById<RadioButton>(ResourceIds.RB_DRAW_1).isChecked) {
                    graffitiView.setGraffitiWidth(findViewById<SeekBar>(ResourceIds.SEEKBAR_PEN_SIZE).progress + 5f)
                } else {
                    graffitiView.setEraserWidth(findViewById<SeekBar>(ResourceIds.SEEKBAR_PEN_SIZE).progress + 5f)
                }
            }
        })

        // Switching tool moves the bar to that tool's current width minus the same offset of 5.
        // For example, an eraser width of 25 shows as progress 20, so the pen and the eraser each
        // keep their own size.
        findViewById<RadioGroup>(ResourceIds.RG_DRAW_TOOL).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_graffiti1 -> {
                    findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).setEraser(false)
                    findViewById<SeekBar>(ResourceIds.SEEKBAR_PEN_SIZE).setProgress((findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).getGraffitiWidth() - 5).toInt())
                }
                R.id.rb_graffiti2 -> {
                    findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).setEraser(true)
                    findViewById<SeekBar>(ResourceIds.SEEKBAR_PEN_SIZE).setProgress((findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).getEraserWidth() - 5).toInt())
                }
            }
        }

        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_CANCEL_GRAFFITI).setOnClickListener {
            hideWithApply(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_GRAFFITI_EDITOR))
            this.showSplashAd()
        }
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_APPLY_GRAFFITI).setOnClickListener { animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_GRAFFITI_EDITOR)) }
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_SAVE_GRAFFITI).setOnClickListener { animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_GRAFFITI_EDITOR))}
    }


    /**
     * Gives the shared player its file and surface and prepares it. On the first prepare callback
     * it creates imgBitmap and fits the preview.
     */
    private fun preparePlayer(surfaceTexture: SurfaceTexture) {
        // Size the preview only on the first prepare of this surface
        var prepared = false
        player.setDataSource(videoPath)
        val surface = Surface(surfaceTexture)
        player.setSurface(surface)
        surface.release()
        player.isLooping = true
        // The prepare flag is local to this call. It only guards against the listener running more
        // than once for this one prepare.
        player.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mediaPlayer: MediaPlayer) {
                if (!prepared) {
                    prepared = true
                    // ARGB_8888 keeps an alpha channel, so the parts nobody draws on stay
                    // transparent in the PNG overlay.
                    imgBitmap = Bitmap.createBitmap(mediaPlayer.videoWidth, mediaPlayer.videoHeight, Bitmap.Config.ARGB_8888)
                    val vlp = findViewById<FrameLayout>(ResourceIds.CONTAINER_VIEW).getLayoutParams()
                    val videoRatio = mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight
                    val containerRatio = findViewById<FrameLayout>(ResourceIds.FL_CONTAINER).width
                        .toFloat() / findViewById<FrameLayout>(ResourceIds.FL_CONTAINER).height.toFloat()
                    // Fits the preview inside FL_CONTAINER while keeping the video's shape. For a
                    // 1080x1920 container (ratio 0.5625) and a 1920x1080 video (ratio 1.78), the
                    // video is wider, so the preview is 1080 wide and 1080/1.78 = 607 high. A
                    // 720x1280 video (0.5625) is not wider, so it gets 0.5625*1920 = 1080 by 1920.
                    if (videoRatio > containerRatio) {
                        vlp.width =
                            findViewById<FrameLayout>(ResourceIds.FL_CONTAINER).width
                        vlp.height =
                            (findViewById<FrameLayout>(ResourceIds.FL_CONTAINER).width / videoRatio).toInt()
                    } else {
                        vlp.width =
                            (videoRatio * findViewById<FrameLayout>(ResourceIds.FL_CONTAINER).height).toInt()
                        vlp.height =
                            findViewById<FrameLayout>(ResourceIds.FL_CONTAINER).height
                    }

                    findViewById<FrameLayout>(ResourceIds.CONTAINER_VIEW).setLayoutParams(vlp)
                    // Looping was set before prepare, so once started the preview repeats until
                    // onPause.
                    if (!player.isPlaying) {
                        player.start()
                    }
                }
            }
        })

        // prepare blocks, and it throws on a missing or unreadable file. initEditors catches that
        // and closes the screen.
        player.prepare()
    }

    /**
     * The player is not touched until the GL view reports its surface. The five panels are wired
     * right away, in the order below, whether or not that has happened yet.
     */
    private fun initEditors() {
        findViewById<GlVideoView>(ResourceIds.GL_VIEW).init(object : IVideoSurface {
            // preparePlayer runs only once the video view hands over its SurfaceTexture. A video
            // that cannot be played ends the screen, as a missing path does, since no overlay is
            // made for it.
            override fun onCreated(surfaceTexture: SurfaceTexture) {
                try {
                    preparePlayer(surfaceTexture)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@VideoGifEditorActivity, "视频错误！", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        })

        setupCanvasFrames()
        setupFilters()
        setupTextEditor()
        setupGraffiti()
        setupStickers()
    }

    /**
     * Builds 52 sticker names and adds the tapped one to the sticker layer. Stickers stay editable
     * until confirmApplyEdits bakes them.
     */
    private fun setupStickers() {
        val stickerList = mutableListOf<String>()
        for (i in 1..52) {
            // %02d pads to two digits, so i = 7 gives "ic_sticker_d07" and i = 52 gives
            // "ic_sticker_d52".
            stickerList.add(String.format("ic_sticker_d%02d", i))
        }
        val adapter = StickerAdapter(stickerList)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                baseQuickAdapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The name is resolved against the raw resources of this package at tap time.
                val stickerId = resources.getIdentifier(adapter.getItem(position), "raw", getPackageName())
                StickerHelper.addImageSticker(
                    findViewById<StickerView>(ResourceIds.STICKER_VIEW), stickerId
                )
            }
        })
        findViewById<RecyclerView>(ResourceIds.RV_STICKERS).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ResourceIds.RV_STICKERS).adapter = adapter

        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_CANCEL_STICKER).setOnClickListener {
            hideWithApply(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_STICKER_EDITOR))
            this.showSplashAd()
        }
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_APPLY_STICKER).setOnClickListener { animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_STICKER_EDITOR)) }
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_SAVE_STICKER).setOnClickListener { animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_STICKER_EDITOR)) }
    }

    /**
     * Wires style, font and colour for the text field. The field's current look is what a saved
     * text sticker takes.
     */
    private fun setupTextEditor() {
        // Shared by the style listener and the font picker, so a font picked later keeps the
        // chosen style.
        var typeStyle = Typeface.NORMAL
        findViewById<RadioGroup>(ResourceIds.RG_TEXT_STYLE).setOnCheckedChangeListener { _, checkedId ->
            typeStyle = when (checkedId) {
                R.id.rb_text_style2 -> Typeface.BOLD
                R.id.rb_text_style3 -> Typeface.ITALIC
                R.id.rb_text_style4 -> Typeface.BOLD_ITALIC
                else -> Typeface.NORMAL
            }
            // The style is applied to the field's current typeface. For example, ITALIC on top of
            // a picked font gives that font in italic.
            findViewById<EditText>(ResourceIds.EDIT_TEXT).typeface = Typeface.create(
                findViewById<EditText>(ResourceIds.EDIT_TEXT).typeface, typeStyle)
        }

        // The empty first entry stands for the default typeface
        val fileList = mutableListOf<String>()
        fileList.add("")
        val files = context.assets.list("fonts")
        // Each asset under "fonts" becomes "fonts/<name>", which is the path createFromAsset
        // expects. The list therefore runs "", "fonts/a", "fonts/b" and so on.
        for (i in files!!.indices) {
            fileList.add("fonts/" + files[i])
        }

        val typefaceAdapter = TypefaceAdapter(fileList)
        typefaceAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (typefaceAdapter.setSelectedPosition(position)) {
                    // Position 0 switches back to Typeface.DEFAULT without applying typeStyle.
                    // Other positions load the font and apply the current style.
                    findViewById<EditText>(ResourceIds.EDIT_TEXT).typeface = if (position == 0) {
                        Typeface.DEFAULT
                    } else {
                        val typeface = Typeface.createFromAsset(assets, typefaceAdapter.getItem(position))
                        Typeface.create(typeface, typeStyle)
                    }
                }
            }
        })
        findViewById<RecyclerView>(ResourceIds.RV_FONTS).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ResourceIds.RV_FONTS).adapter = typefaceAdapter
        (findViewById<RecyclerView>(ResourceIds.RV_FONTS).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Same colour list as the pen's; the picked int goes straight to the text field.
        val adapter = CanvasBackgroundAdapter(1)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (adapter.setSelectedPosition(position)) {
                    findViewById<EditText>(ResourceIds.EDIT_TEXT).setTextColor(adapter.getItem(
                        position
                    ))
                }
            }
        })
        findViewById<RecyclerView>(ResourceIds.RV_TEXT_COLORS).layoutManager = GridLayoutManager(this, 9)
        findViewById<RecyclerView>(ResourceIds.RV_TEXT_COLORS).adapter = adapter
        (findViewById<RecyclerView>(ResourceIds.RV_TEXT_COLORS).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_CANCEL_TEXT).setOnClickListener {
            hideWithApply(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_TEXT_EDITOR))
            this.showSplashAd()
        }
        // This button clears the field and closes the panel without adding a sticker.
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_APPLY_TEXT).setOnClickListener {
            findViewById<EditText>(ResourceIds.EDIT_TEXT).setText("")
            animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_TEXT_EDITOR))
        }
        findViewById<QMUIAlphaImageButton>(ResourceIds.BTN_SAVE_TEXT).setOnClickListener {
            val text = findViewById<EditText>(ResourceIds.EDIT_TEXT).text.toString()
            // An empty text shows the field's hint as a tip and leaves the panel open. Otherwise
            // the text becomes a sticker and the field is cleared before the panel closes.
            if (text.isEmpty()) {
                showAutoDismissTip(findViewById<QMUITopBarLayout>(ResourceIds.TOP_BAR), findViewById<EditText>(ResourceIds.EDIT_TEXT).hint.toString())
            } else {
                QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(ResourceIds.EDIT_TEXT))
                StickerHelper.addTextSticker(
                    findViewById<StickerView>(ResourceIds.STICKER_VIEW), text,
                    findViewById<EditText>(ResourceIds.EDIT_TEXT).currentTextColor,
                    findViewById<EditText>(ResourceIds.EDIT_TEXT).typeface
                )
                findViewById<EditText>(ResourceIds.EDIT_TEXT).setText("")
                animatePanel(findViewById<ConstraintLayout>(ResourceIds.LAYOUT_TEXT_EDITOR))
            }
        }
    }


    /**
     * Writes imgBitmap to a PNG off the UI thread, then starts FFmpeg on the UI thread. A null
     * path means no filtered copy was made, so the original video is used.
     */
    private fun prepareGifExport(filteredVideoPath: String?) {
        // Only the no-filter path shows the tip here; exportVideoFile has already shown it for the
        // filtered path.
        if (filteredVideoPath == null || filteredVideoPath.isEmpty()) { showPersistentTip("导出中...") }
        // The frame is captured only if it is showing, so position 0 (no frame) leaves imgBitmap
        // as it is.
        if (findViewById<View>(ResourceIds.ID_CUSTOM_VIEW).visibility == View.VISIBLE) {
            imgBitmap = BitmapUtils.mergeBitmaps(imgBitmap, BitmapUtils.captureView(findViewById<View>(ResourceIds.ID_CUSTOM_VIEW)))
        }
        // The PNG is written on a plain thread. The result is posted back because the tip dialog
        // and FFmpeg start are handled on the UI thread.
        Thread(object : Runnable {
            override fun run() {
                val path = BitmapUtils.savePngToDir(context, imgBitmap, App.getContext().cacheTempPath)
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // The overlay could not be written, so there is nothing to lay over the video.
                        if (path == null) {
                            dismissTipDialog()
                            showAutoDismissTip(findViewById<QMUITopBarLayout>(ResourceIds.TOP_BAR), "导出失败")
                        } else {
                            startGifExport(filteredVideoPath ?: videoPath, path)
                        }
                    }
                })
            }
        }).start()
    }

    /**
     * Renders the video with the current filter into a temp MP4. On success it hands that file to
     * prepareGifExport as the video to overlay.
     */
    private fun exportVideoFile() {
        showPersistentTip("导出中...")
        // This temp file sits in cacheTempPath, so onDestroy deletes it with the rest of that
        // folder.
        val destFile = App.getContext().cacheTempPath + "/" + FileUtils.generateDefaultFileName() + ".mp4"
        val composer = Mp4Composer(videoPath, destFile)
        // The factory builds its filter from the stored filter type, the same one the preview
        // uses.
        composer.filter(MagicFilterFactory.getFilter())
        composer.listener(object : Mp4Composer.Listener {
            override fun onProgress(progress: Double) { println("video_filter_progress: $progress") }
            // Both callbacks post to the UI thread because they touch the tip dialog and views.
            override fun onCompleted() {
                runOnUiThread { prepareGifExport(destFile) }
            }

            // The partial MP4 is deleted and a tip is shown; imgBitmap keeps what was merged into
            // it.
            override fun onFailed(e: Exception) {
                runOnUiThread {
                    dismissTipDialog()
                    FileUtils.deleteFile(destFile)
                    showAutoDismissTip(findViewById<QMUITopBarLayout>(ResourceIds.TOP_BAR), "导出失败，可能是视频格式不支持或被处理过！")
                }
            }
        })
        composer.start()
    }

    /**
     * Kept so onDestroy can dispose it, which stops its callbacks from touching a finished
     * activity.
     */
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null
    /**
     * Runs FFmpeg with the video as input 0 and the PNG as input 1, then reports the outcome
     * through the subscriber.
     */
    private fun startGifExport(videoFilePath: String, imageFilePath: String) {
        // The GIF goes to imgPath, outside the temp folder, so it is kept after onDestroy's
        // cleanup.
        val destGifPath = App.getContext().imgPath + "/" + FileUtils.generateDefaultFileName() + ".gif"
        ffmpegSubscriber = object : RxFFmpegSubscriber() {
            // Error and cancel both delete the partly written GIF, so no broken file is left in
            // imgPath.
            override fun onError(message: String?) {
                println("onError")
                dismissTipDialog()
                FileUtils.deleteFile(destGifPath)
                showAutoDismissTip(findViewById<QMUITopBarLayout>(ResourceIds.TOP_BAR), "出错了：$message")
            }

            // The gallery is told about the new file before the screen closes.
            override fun onFinish() {
                println("onFinish")
                dismissTipDialog()
                ImageShareUtils.refreshGallery(context, destGifPath)
                Toast.makeText(context, "导出成功~", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) { println("progress=$progress, progressTime=$progressTime") }
            override fun onCancel() {
                println("onCancel")
                dismissTipDialog()
                FileUtils.deleteFile(destGifPath)
            }
        }

        val builder = RxFFmpegCommandList()
        builder.append("-i")
        builder.append(videoFilePath)
        builder.append("-i")
        builder.append(imageFilePath)
        builder.append("-filter_complex")
        // overlay puts the second input (the PNG) over the first at the top-left corner. The PNG
        // has the video's own size, so it covers the frame exactly. scale=320:-1 then makes the
        // GIF 320 wide, with the height kept in proportion; a 1920x1080 video gives 320x180.
        builder.append("overlay,scale=320:-1")
        builder.append("-f")
        builder.append("gif")
        builder.append(destGifPath)
        RxFFmpegInvoke.getInstance().runCommandRxJava(builder.build()).subscribe(ffmpegSubscriber!!)
    }

    /**
     * Runs callback at once when there are no stickers and no graffiti. Otherwise it asks first,
     * and callback runs only after one of the two dialog actions is chosen.
     */
    private fun confirmApplyEdits(callback: EditorApplyCallback) {
        if (!findViewById<StickerView>(ResourceIds.STICKER_VIEW).isNoneSticker() || findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).hasGraffiti()) {
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("是否应用修改？")
            // The first action throws away both layers and hides the graffiti view.
            builder.addAction("取消", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    findViewById<StickerView>(ResourceIds.STICKER_VIEW).removeAllStickers()
                    findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).clear()
                    findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).visibility = View.GONE
                    callback.onBack()
                }
            })
            builder.addAction("应用", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    if (!findViewById<StickerView>(ResourceIds.STICKER_VIEW).isNoneSticker()) {
                        // The sticker layer is locked while it is drawn to a bitmap and unlocked
                        // after it is cleared.
                        findViewById<StickerView>(ResourceIds.STICKER_VIEW).setLocked(true)
                        imgBitmap = BitmapUtils.mergeBitmaps(imgBitmap, findViewById<StickerView>(ResourceIds.STICKER_VIEW).createBitmap())
                        findViewById<StickerView>(ResourceIds.STICKER_VIEW).removeAllStickers()
                        findViewById<StickerView>(ResourceIds.STICKER_VIEW).setLocked(false)
                    }
                    if (findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).hasGraffiti()) {
                        // Stickers are merged before graffiti, so graffiti ends up on top of them
                        // in imgBitmap.
                        imgBitmap = BitmapUtils.mergeBitmaps(imgBitmap, findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).paintBit)
                        findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).clear()
                        findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).visibility = View.GONE
                    }

                    // The image view shows the updated overlay, so baked edits stay visible over
                    // the preview.
                    findViewById<ImageView>(ResourceIds.IMG_VIEW).setImageBitmap(imgBitmap)
                    callback.onBack()
                }
            })
            builder.show()
        } else {
            callback.onBack()
        }
    }

    /**
     * Opens a tool panel after pending edits are settled. It slides up over 200 ms; when the slide
     * ends, the tool bar and export button are hidden.
     */
    private fun hideWithApply(panel: View) {
        confirmApplyEdits(object : EditorApplyCallback {
            override fun onBack() {
                QMUIViewHelper.slideIn(panel, 200, object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        findViewById<LinearLayout>(ResourceIds.LAYOUT_CONTAINER).visibility = View.INVISIBLE
                        exportBtn.visibility = View.INVISIBLE
                        // Graffiti can only be drawn while its own panel is open. The text and
                        // sticker panels hide the graffiti view so touches reach the sticker
                        // layer; the frame and filter panels leave it as it is.
                        if (panel == findViewById<ConstraintLayout>(ResourceIds.LAYOUT_GRAFFITI_EDITOR)) {
                            findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).visibility = View.VISIBLE
                        } else if (panel == findViewById<ConstraintLayout>(ResourceIds.LAYOUT_TEXT_EDITOR) || panel == findViewById<ConstraintLayout>(ResourceIds.LAYOUT_STICKER_EDITOR)) {
                            if (findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).visibility == View.VISIBLE) {
                                findViewById<GraffitiView>(ResourceIds.GRAFFITI_VIEW).visibility = View.GONE
                            }
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                }, true, QMUIDirection.BOTTOM_TO_TOP)
            }
        })
    }

    /**
     * Deleting cacheTempPath removes both the overlay PNGs and the filtered MP4s, while GIFs in
     * imgPath are kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.release()
        FileUtils.deleteFolder(App.getContext().cacheTempPath)
        if (ffmpegSubscriber != null) {
            ffmpegSubscriber!!.dispose()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_video_gif_editor

    /**
     * Sets up the top bar, then checks the path; initEditors and the banner run only when a path
     * was given.
     */
    override fun initData() {
        val topBar = findViewById<QMUITopBarLayout>(ResourceIds.TOP_BAR)
        topBar.setTitle("预览")
        topBar.addLeftBackImageButton().setOnClickListener { showExitDialog() }
        exportBtn = topBar.addRightImageButton(R.mipmap.ic_pic_next, R.id.top_bar_right_image)
        exportBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        // VIP and non-VIP users go through different ad checks in the base class; the export
        // itself starts in onAdFinished.
        exportBtn.setOnClickListener {
            if (AdConfig.isVip) {
                checkIntervalThenAd()
            } else {
                checkAdAndProceed()
            }
        }

        val path = intent.getStringExtra("paramsPath")
        // Returning here skips initEditors, so with no path neither the player nor imgBitmap is
        // ever set up.
        if (path == null || path.isEmpty()) {
            Toast.makeText(this, "视频错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        videoPath = path
        initEditors()
        showBannerAd(findViewById<FrameLayout>(ResourceIds.AD_CONTAINER))
    }

    /**
     * Pending edits are settled and storage permission is asked for before export. If the dialog
     * is left open without a choice, nothing is exported.
     */
    override fun onAdFinished() {
        super.onAdFinished()
        confirmApplyEdits(object : EditorApplyCallback {
            override fun onBack() {
                PermissionHelper.requestPermissions(this@VideoGifEditorActivity,
                    object : PermissionHelper.OnGrantedListener {
                        override fun onGranted() {
                            // With no filter the original video can be overlaid directly. Any
                            // other filter is first rendered into a new MP4, because FFmpeg only
                            // sees the file and not the GL preview.
                            if (ConfigUtils.getInstance().magicFilterType === MagicFilterType.NONE) {
                                prepareGifExport(null)
                            } else {
                                exportVideoFile()
                            }
                        }
                    }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Only a player that is playing is paused.
        if (player.isPlaying) player.pause()
    }

    override fun onResume() {
        super.onResume()
        // The player has a data source only once the preview has been prepared (imgBitmap set).
        if (::imgBitmap.isInitialized && !player.isPlaying) player.start()
    }

    /**
     * Asks before leaving; only the second action calls the base class's exit handling.
     */
    override fun showExitDialog() {
        val builder = QMUIDialog.MessageDialogBuilder(this).apply {
            setMessage("确定退出？")
            addAction("取消", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                }
            })
            addAction("确定", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    super@VideoGifEditorActivity.showExitDialog()
                }
            })
        }
        builder.show()
    }

    companion object {
        /**
         * The path travels as the "paramsPath" extra, which initData reads.
         */
        fun start(context: Context, path: String) {
            val intent = Intent(context, VideoGifEditorActivity::class.java)
            intent.putExtra("paramsPath", path)
            context.startActivity(intent)
        }
    }
}
