// Replacement of the doris media picker's picker screen (library not served): lists the device's
// pictures, videos or audio from the MediaStore in the project's MediaGridAdapter and hands the
// picked items back to MediaPickerContract.
package com.doris.media.picker.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import format.conversion.diy.R
import lib.media.picker.core.adapter.MediaGridAdapter
import lib.media.picker.core.adapter.MediaItemListener
import media.picker.util.Media

class MediaPickerActivity : AppCompatActivity(), MediaItemListener {

    private lateinit var parameter: MediaPickerParameter
    private lateinit var adapter: MediaGridAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_picker)
        parameter = intent.getParcelableExtra(PARAMETER) ?: MediaPickerParameter()

        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(
            when (parameter.type) {
                2 -> "选择视频"
                3 -> "选择音频"
                else -> "选择图片"
            }
        )
        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        adapter = MediaGridAdapter(parameter, this)
        val list = findViewById<RecyclerView>(R.id.mediaPickerList)
        list.layoutManager = GridLayoutManager(this, parameter.spanCount)
        list.adapter = adapter
        findViewById<Button>(R.id.mediaPickerDone).setOnClickListener { done() }

        val success = { models: ArrayList<MediaModel> -> adapter.setList(models) }
        when (parameter.type) {
            2 -> Media.getVideoList(this, success)
            3 -> Media.getAudioList(this, success)
            else -> Media.getImageList(this, success)
        }
    }

    private fun done() {
        if (adapter.selectedList.size < parameter.min) {
            Toast.makeText(this, "至少选择${parameter.min}个", Toast.LENGTH_SHORT).show()
            return
        }
        setResult(
            RESULT_OK, Intent()
                .putExtra(REQUEST_CODE, parameter.requestCode)
                .putParcelableArrayListExtra(RESULT, adapter.selectedList)
        )
        finish()
    }

    /** The parameter never asks for a preview, so the grid toggles the pick instead. */
    override fun onPreview(view: View, item: MediaModel) {
    }

    override fun onSelectLimit() {
        Toast.makeText(this, "最多选择${parameter.max}个", Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val PARAMETER = "parameter"
        const val RESULT = "result"
        const val REQUEST_CODE = "requestCode"
    }
}
