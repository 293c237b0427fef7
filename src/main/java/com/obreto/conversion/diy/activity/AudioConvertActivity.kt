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
import com.chad.library.a.a.c.b
import com.chad.library.a.a.c.d_2
import com.chad.library.adapter.base.viewholder.BaseViewHolder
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

/**
 * Converts the media list passed under "DATA" into the audio format picked in the grid. Files are
 * converted one after another, and the activity closes when all are done.
 */
class AudioConvertActivity : BaseAdActivity() {

    val selectedAdapter = SelectFileListAdapter()
    var formatAdapter: FormatTextAdapter? = null
        private set
    var currentIndex = 0

    /**
     * A single thread runs the conversions strictly in submission order. convertAll shuts it down,
     * so it serves only one conversion run per activity instance.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun getLayoutId() = R.layout.activity_audio_convert

    override fun initData() {
        initViews()
        initFromIntent()
        showBannerAd(findViewById<FrameLayout>(ResourceIds.bannerContainer))
    }

    private fun initFromIntent() {
        val list = intent.getParcelableArrayListExtra<MediaModel>("DATA")
        selectedAdapter.L(list)
        // Previous and next only get listeners when at least one item arrived. With a null or
        // empty list, both buttons do nothing.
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


    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting puts the dialog on the UI thread. The conversion itself is launched off the main
        // thread, because convertAll blocks while it polls.
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).post {
            showTipDialog("转码中")
            GlobalScope.launch {
                // Reads the entry at the position last stored by the format grid's click listener.
                val formatName = formatAdapter!!.o()[formatAdapter!!.position] as String
                convertAll(formatName)
            }
        }
    }
    private fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(ResourceIds.topBarId)
        topBar.x("音频格式转换")
        topBar.p().setOnClickListener { onBackPressed() }

        // These names are used verbatim as output extensions, so "MPEG-4" gives a file ending in
        // ".MPEG-4".
        val formatList = arrayListOf("MP3", "WAVE", "MPEG", "MPEG-4", "WMA", "AMR", "APE", "FLAC", "AAC")
        formatAdapter = FormatTextAdapter(formatList)
        formatAdapter!!.Q(object : d_2 {
            override fun a(adapter: com.chad.library.a.a.a<*, *>, view: View, position: Int) {
                formatAdapter!!.position = position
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
            // Neither branch converts here. Conversion starts from adCloseCallBack.
            if (AdConfig.isVip) {
                checkIntervalThenAd()
            } else {
                checkAdAndProceed()
            }
        }

        KeyboardHeightProvider.listenKeyboard(baseActivity, object : KeyboardHeightProvider.KeyboardListener{
            override fun onKeyboardShow(height: Int) {
                findViewById<EditText>(ResourceIds.edit_make_file_name).setCursorVisible(true)
            }

            override fun onKeyboardHide(height: Int) {
                findViewById<EditText>(ResourceIds.edit_make_file_name).setCursorVisible(false)
            }
        })

        selectedAdapter.e(R.id.iv_select_delete)
        selectedAdapter.N(object : b {
            override fun a(adapter: com.chad.library.a.a.a<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_select_delete -> {
                        val list = adapter.o()
                        list.removeAt(position)
                        selectedAdapter.L(list as ArrayList<MediaModel>)
                        selectedAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    private fun getOutputDirectory(): String {
        val app = App.getContext()
        // Called once per item in convertAll. Each task gets the path returned at that moment,
        // with the format appended later.
        return app.getAudioPath2() + "/" + FileUtils.generateDefaultFileName()
    }

    private fun convertAll(formatName: String) {
        for (item in selectedAdapter.o()) {
            executor.submit(createConvertTask(item.path, getOutputDirectory(), formatName))
        }
        // Already queued tasks still run after shutdown. isTerminated only turns true once every
        // one of them has finished.
        executor.shutdown()
        // Waits until every queued conversion has finished
        while(!executor.isTerminated) {
            try {
                // Polls every 500 ms. This blocks the background coroutine thread, not the UI.
                Thread.sleep(500)
            } catch (ignored: Error) {
            }
        }
        // Toast, finish and dialog dismissal must run on the main thread, since convertAll runs in
        // the background.
        runOnUiThread {
            Toast.makeText(context, "转换完成", Toast.LENGTH_SHORT).show()
            finish()
            dismissTipDialog()
        }
    }

    private fun createConvertTask(path: String, outputDir: String, formatName: String): Runnable {
        return Runnable {
            com.coder.ffmpeg.jni.a.b(
                g.c.a.b.a.a(path, "${outputDir}.${formatName}"),
                createConverter("${outputDir}.${formatName}")
            )
        }
    }

    private fun createConverter(outputDir: String) = object : g.c.a.a.a() {
    }
}
