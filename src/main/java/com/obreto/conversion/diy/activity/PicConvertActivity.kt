/*
 * Converts picked images to JPG or PNG. The DATA extra supplies the images, and an empty
 * MediaModel is inserted at index 0 as an "add more" slot in the thumbnail strip. A large preview
 * shows one image at a time, and currentIndex, shared by the arrows, thumbnail taps and
 * showPreviewImage, is kept between 1 and size-1 so the slot is skipped. The convert button shows
 * an ad. onAdFinished then starts a background thread that submits one task per real image to a
 * five-thread pool, waits for the pool to drain, toasts and closes the screen.
 */
package com.obreto.conversion.diy.activity

import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.doris.media.picker.model.MediaModel
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.adapter.FormatTextAdapter
import com.obreto.conversion.diy.adapter.SelectFileListAdapter
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.obreto.conversion.diy.util.BitmapUtils
import com.obreto.conversion.diy.util.KeyboardHeightProvider
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import format.conversion.diy.R
import mediautil.ImageShareUtils
import org.jetbrains.anko.startActivity
import java.util.ArrayList
import java.util.concurrent.Executors

class PicConvertActivity : BaseAdActivity() {

    /**
     * Holds the format choices, where selectedPosition 0 means JPG and 1 means PNG. That value is
     * passed to convertAll.
     */
    var formatAdapter: FormatTextAdapter?=null
    /**
     * Backs the thumbnail strip. Its data list, placeholder included, is also the source list for
     * conversion.
     */
    var mediaAdapter = SelectFileListAdapter(1)
    /**
     * Position in the adapter list of the previewed image. It starts at 1, the first real image.
     */
    var currentIndex=1
    /**
     * Runs up to five conversions at once. convertAll shuts it down after submitting its tasks.
     */
    private val executor = Executors.newFixedThreadPool(5)



    private fun initPreview(){
        val mediaModelList=intent.getParcelableArrayListExtra<MediaModel>(
            "DATA")
        // Index 0 gets the empty slot. If the extra is absent, the adapter receives null and no
        // preview or arrows are set up.
        mediaModelList?.add(0, MediaModel())
        mediaAdapter.setNewData(mediaModelList)
        if (mediaModelList!= null &&  mediaModelList.size > 0) {
            mediaModelList.showPreviewImage()
            findViewById<ImageView>(ResourceIds.prevButtonId).setOnClickListener{
                // Backing up from index 1 lands on the slot at 0, so it wraps to the last item.
                // For example, with size 4 the index goes 1 to 0 to 3.
                currentIndex--
                if(currentIndex==0){
                    currentIndex=mediaModelList.size-1
                }
                mediaModelList.showPreviewImage()
            }
            findViewById<ImageView>(ResourceIds.nextButtonId).setOnClickListener{
                // Going past the end wraps to 1, skipping the slot. For example, with size 4 the
                // index goes 3 to 4 to 1.
                currentIndex++
                if(currentIndex>=mediaModelList.size){
                    currentIndex=1
                }
                mediaModelList.showPreviewImage()
            }

        }

    }

    private fun initViews() {
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).setTitle("图片格式转换")
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).addLeftBackImageButton()
            .setOnClickListener {
                onBackPressed()
            }
        // The list order must match the when-branches in createConvertTask: 0 saves JPG and 1
        // saves PNG.
        formatAdapter =FormatTextAdapter(arrayListOf("JPG","PNG"))
        formatAdapter!!.setOnItemClickListener { adapter, view, position ->
            formatAdapter!!.setSelectedPosition(position);

            formatAdapter!!.notifyDataSetChanged();
        }
        findViewById<RecyclerView>(ResourceIds.formatListId).layoutManager =
            GridLayoutManager(context, 4)
        findViewById<RecyclerView>(ResourceIds.formatListId).adapter = formatAdapter
        findViewById<RecyclerView>(ResourceIds.selectPicListId).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(ResourceIds.selectPicListId).adapter = mediaAdapter
        mediaAdapter.addChildClickViewIds(
            R.id.iv_select_delete,
            R.id.iv_item_show_image
        )
        mediaAdapter.setOnItemChildClickListener { adapter, view, position->
            when(view.id){
                R.id.iv_select_delete->{
                    // A size of 2 means the slot plus one image, so the last real image cannot be
                    // removed.
                    if(adapter.data.size==2){
                        Toast.makeText(this@PicConvertActivity, "至少要保留一张图片哦！", Toast.LENGTH_SHORT).show()
                        return@setOnItemChildClickListener
                    }
                    // Removes the tapped entry and hands the shortened list back to the adapter.
                    val selectList = adapter.data as ArrayList<MediaModel>?
                    selectList?.removeAt(position)
                    mediaAdapter.setNewData(selectList)
                    mediaAdapter.notifyDataSetChanged()
                }
                R.id.iv_item_show_image->{
                    // Tapping the slot reopens the selector with the current list and type 1, then
                    // closes this screen.
                    if(position==0){
                        startActivity<SelectPicVideoActivity>(
                            "DATA" to adapter.data, "type" to 1
                        )
                        finish()
                    }else{
                        // Tapping a real thumbnail makes it the previewed image.
                        currentIndex = position
                        val selectList = adapter.data as ArrayList<MediaModel>
                        selectList.showPreviewImage()
                    }

                }


            }
        }
        findViewById<ImageButton>(ResourceIds.backButtonId).setOnClickListener{
            // The convert button only shows an ad. Conversion starts in onAdFinished.
            showAd()
        }
        // The file-name field shows its cursor only while the soft keyboard is open.
        KeyboardHeightProvider.listenKeyboard(baseActivity, object :
            KeyboardHeightProvider.KeyboardListener {
            override fun onKeyboardHide(height: Int) {
                findViewById<EditText>(ResourceIds.fileNameEditId).isCursorVisible = false
            }

            override fun onKeyboardShow(height: Int) {
                findViewById<EditText>(ResourceIds.fileNameEditId).isCursorVisible = true
            }
        })
    }

    /**
     * Loads the item at currentIndex into the large preview, center-cropped. The caller must keep
     * currentIndex within the list.
     */
    private fun ArrayList<MediaModel>.showPreviewImage(){
        findViewById<ImageView>(ResourceIds.showImageId).let {
            Glide.with(it.context).load(this[currentIndex].path).centerCrop()
                .into(it)
        }
    }




    override fun getLayoutId(): Int {
        return R.layout.activity_pic_convert
    }

    override fun initData() {
        initViews()
        // Views are set up first so that initPreview's setNewData fills an adapter that is already
        // attached.
        initPreview()
        showBannerAd(findViewById(ResourceIds.adContainerId))
    }

    override fun onAdFinished() {
        super.onAdFinished()
        // The tip is shown on the UI thread. The conversion runs on a separate thread because
        // convertAll blocks while polling the pool.
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).post(){
            showPersistentTip("正在转换...")
            Thread {
                convertAll(formatAdapter!!.selectedPosition)
            }.start()
        }
    }

    /**
     * Skips the slot with a counter, so only positions 1 and up are submitted. With three images,
     * three tasks are queued.
     */
    private fun convertAll(imgFormat: Int){
        val list = mediaAdapter.data
        var i=0
        // Index 0 holds the placeholder item, so it is skipped
        for(mediaModel in list){
            if(i!=0){
                executor.submit(createConvertTask(mediaModel.path,imgFormat))
            }
            i++
        }
        // 等待所有任务完成
        executor.shutdown()
        while (!executor.isTerminated) {
            try {
                Thread.sleep(500)
            }catch (e:Error){

            }
        }
        // Toasts, closing the screen and dismissing the tip all touch views, so they are moved
        // back to the UI thread.
        runOnUiThread {
            Toast.makeText(context, "转换完成", Toast.LENGTH_SHORT).show()
            finish()
            dismissTipDialog()
        }

    }

    /**
     * Builds one conversion job: it decodes the file at path, saves it through BitmapUtils in the
     * chosen format, and refreshes the gallery with the saved path. An unknown format or a null
     * save result ends the job without a refresh.
     */
    private fun createConvertTask(path: String,imgFormat: Int) = Runnable {
        val imgPath = when(imgFormat){
            0->BitmapUtils.saveJpg(baseActivity, BitmapUtils.getBitmap(path))
            1->BitmapUtils.savePng(baseActivity, BitmapUtils.getBitmap(path))
            else -> return@Runnable
        } ?: return@Runnable
        ImageShareUtils.refreshGallery(baseActivity, imgPath)
    }

}
