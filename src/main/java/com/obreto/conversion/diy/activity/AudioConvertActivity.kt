/*
 * Converts the audio files passed in through the intent into one format chosen from a grid,
 * running ffmpeg on each file in turn. The convert button only goes through the ad checks. The
 * work begins in onAdFinished, which reads the selected format and hands its extension to
 * convertAll. convertAll queues one task per listed file on a single-thread executor and blocks
 * its coroutine until the queue drains. It then reports on the UI thread and closes the screen,
 * reading the failed flag that the ffmpeg callbacks set.
 */
package com.obreto.conversion.diy.activity

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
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
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.ffmpeg.core.command.FfmpegCommand
import mediautil.ImageShareUtils

class AudioConvertActivity : BaseAdActivity() {

    val selectedAdapter = SelectFileListAdapter()
    var formatAdapter: FormatTextAdapter? = null
        private set
    /**
     * Index of the previewed file, kept between 0 and size minus one by wrapping in the previous
     * and next handlers; with three files, pressing previous at 0 gives -1, which becomes 2.
     */
    var currentIndex = 0

    /**
     * One worker thread, so conversions run one after another in the order convertAll submits
     * them.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Set by a conversion that ffmpeg could not finish. */
    @Volatile
    private var failed = false

    /** Labels of the grid that are no file extension ffmpeg knows, with the one to write. */
    private val fileExtensions = mapOf("WAVE" to "wav", "MPEG-4" to "m4a")

    override fun getLayoutId() = R.layout.activity_audio_convert

    override fun initData() {
        initViews()
        initFromIntent()
        showBannerAd(findViewById<FrameLayout>(ResourceIds.bannerContainer))
    }

    private fun initFromIntent() {
        // The adapter gets the list even when it is null, but the arrows are wired only when at
        // least one file came in.
        val list = intent.getParcelableArrayListExtra<MediaModel>("DATA")
        selectedAdapter.setList(list)
        if (list != null && list.size > 0) {
            setPreviewList(list)

            findViewById<ImageView>(ResourceIds.ivPrevious).setOnClickListener {
                currentIndex--
                if (currentIndex < 0) currentIndex = list.size - 1
                setPreviewList(list)
            }

            findViewById<ImageView>(ResourceIds.ivNext).setOnClickListener {
                currentIndex++
                if (currentIndex == list.size) currentIndex = 0
                setPreviewList(list)
            }
        }
    }

    private fun setPreviewList(list: ArrayList<MediaModel>) {
    }


    override fun onAdFinished() {
        super.onAdFinished()
        // Posting to the top bar puts the dialog on the UI thread, and the conversion moves to a
        // background coroutine so the polling wait in convertAll does not hold the UI thread.
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).post {
            showTipDialog("转码中")
            GlobalScope.launch {
                // A label with no entry in fileExtensions is used as the extension unchanged, so
                // "MP3" writes ".MP3" while "MPEG-4" writes ".m4a".
                val formatName = formatAdapter!!.data[formatAdapter!!.selectedPosition]
                convertAll(fileExtensions[formatName] ?: formatName)
            }
        }
    }
    private fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(ResourceIds.topBarId)
        topBar.setTitle("音频格式转换")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        // These names are used as output extensions, except those in fileExtensions ("WAVE" gives a
        // file ending in ".wav").
        val formatList = arrayListOf("MP3", "WAVE", "MPEG", "MPEG-4", "WMA", "AMR", "APE", "FLAC", "AAC")
        formatAdapter = FormatTextAdapter(formatList)
        formatAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only the index changes; the whole grid is refreshed so every cell binds again
                // against the new selection.
                formatAdapter!!.selectedPosition = position
                formatAdapter!!.notifyDataSetChanged()
            }
        })
        findViewById<RecyclerView>(ResourceIds.id_list_view_format_name).apply {
            layoutManager = GridLayoutManager(this@AudioConvertActivity.context, 4)
            adapter = formatAdapter
        }

        findViewById<RecyclerView>(ResourceIds.iv_select_pic_list).apply {
            layoutManager = LinearLayoutManager(this@AudioConvertActivity, RecyclerView.HORIZONTAL, false)
            adapter = selectedAdapter
        }

        findViewById<ImageButton>(ResourceIds.btnConvert).setOnClickListener {
            // Neither branch converts here. Conversion starts from onAdFinished.
            if (AdConfig.isVip) {
                checkIntervalThenAd()
            } else {
                checkAdAndProceed()
            }
        }

        // The file-name field shows its cursor only while the soft keyboard is up.
        KeyboardHeightProvider.listenKeyboard(baseActivity, object : KeyboardHeightProvider.KeyboardListener{
            override fun onKeyboardShow(height: Int) {
                findViewById<EditText>(ResourceIds.edit_make_file_name).setCursorVisible(true)
            }

            override fun onKeyboardHide(height: Int) {
                findViewById<EditText>(ResourceIds.edit_make_file_name).setCursorVisible(false)
            }
        })

        selectedAdapter.addChildClickViewIds(R.id.iv_select_delete)
        selectedAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_select_delete -> {
                        val list = adapter.data
                        list.removeAt(position)
                        selectedAdapter.setList(list as ArrayList<MediaModel>)
                        selectedAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    private fun getOutputBasePath(): String {
        val app = App.getContext()
        // Each call builds a new base name under the app's audio folder; createConvertTask appends
        // the extension later.
        return app.getAudioPath() + "/" + FileUtils.generateDefaultFileName()
    }

    private fun convertAll(extension: String) {
        // Every file in the list at this moment gets its own task and its own output base path.
        for (item in selectedAdapter.data) {
            executor.submit(createConvertTask(item.path, getOutputBasePath(), extension))
        }
        // shutdown accepts no new tasks but lets the queued ones run, so isTerminated turns true
        // once the last one ends.
        executor.shutdown()
        // Waits until every queued conversion has finished
        while(!executor.isTerminated) {
            try {
                Thread.sleep(500)
            } catch (ignored: Error) {
            }
        }
        // This runs only after every task has ended, so a single error among many files still
        // shows the failure message.
        runOnUiThread {
            Toast.makeText(context, if (failed) "转换失败" else "转换完成", Toast.LENGTH_SHORT).show()
            finish()
            dismissTipDialog()
        }
    }

    private fun createConvertTask(path: String, outputBasePath: String, extension: String): Runnable {
        return Runnable {
            // For base path /x/name and extension m4a, ffmpeg writes /x/name.m4a, and the callback
            // gets that same path for the gallery refresh.
            FFmpegCommand.runCmd(
                FfmpegCommand.buildConvertArgs(path, "${outputBasePath}.${extension}"),
                createFfmpegCallback("${outputBasePath}.${extension}")
            )
        }
    }

    private fun createFfmpegCallback(outputPath: String) = object : CommonCallBack() {
        override fun onComplete() {
            ImageShareUtils.refreshGallery(context, outputPath)
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            // Written from the ffmpeg callback and never reset, which is why the field is volatile
            // for the read in convertAll.
            failed = true
        }
    }
}
