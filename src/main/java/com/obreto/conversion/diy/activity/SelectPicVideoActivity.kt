/*
 * Picks images or videos from storage for one of several follow-up screens, chosen by the integer
 * "type" extra. setupSelection reads the type and configures the top bar, the selection limit and
 * both lists; it then restores any passed-in selection and starts the load. bindListeners keeps
 * the grid adapter's selection and the horizontal preview strip in step, and the preview adapter's
 * data is what the next button sends on. For type 5, a placeholder at the grid's first position
 * opens a camera, and its result goes straight to ShowPicText.
 */
package com.obreto.conversion.diy.activity

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.doris.media.picker.model.MediaModel
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.adapter.SelectFileAdapter
import com.obreto.conversion.diy.adapter.SelectFileListAdapter
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.obreto.conversion.diy.util.StoragePermissionManager
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rmondjone.camera.CameraActivity
import format.conversion.diy.R
import media.picker.util.Media
import org.jetbrains.anko.startActivity
import java.io.File

class SelectPicVideoActivity : BaseAdActivity() {
    private var selectedAdapter: SelectFileAdapter = SelectFileAdapter()
    /**
     * Holds the current selection shown in the horizontal strip. Its data list is what the next
     * button forwards.
     */
    private var previewAdapter: SelectFileListAdapter = SelectFileListAdapter()
    /**
     * Defaults to 1. Types 2, 4 and 6 load videos and every other value loads images, and each
     * value picks its own branch in the next button.
     */
    private var type=1
    private lateinit var emptyView: View

    private var viewCache: HashMap<Int, View>? = null

    override fun getLayoutId(): Int= R.layout.activity_select_file



    override fun initData() {
         setupSelection()
        bindListeners()
        showBannerAd(getViewById(ResourceIds.bannerContainerId) as FrameLayout)
    }

    private fun setupSelection() {
        type=intent.getIntExtra("type",1)
        getViewById(ResourceIds.topBarId).apply {
            this as QMUITopBarLayout
            this.setTitle(if(type==2||type==4||type==6)"视频" else "图片")
            this.addLeftBackImageButton().setOnClickListener(View.OnClickListener { onBackPressed() })
            this.addRightImageButton(
                R.mipmap.ic_pic_next,
                R.id.top_bar_right_image
            ).apply {
                this.scaleType = ImageView.ScaleType.CENTER_INSIDE
                this.setOnClickListener(View.OnClickListener {
                    var list=previewAdapter.data as ArrayList<MediaModel>
                    Log.d("dev","sssss="+list.size+"====="+type)
                    if(list.size<=0){
                        Toast.makeText(this@SelectPicVideoActivity.context,"请选择文件",Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                    // Only type 3 needs at least two items; for example, a single selected image
                    // is rejected with a toast and the screen stays open.
                    if(type==3){
                        if(list.size<2){
                            Toast.makeText(this@SelectPicVideoActivity.context,"请选择${(if(type==3)"两个以上" else "")}文件",Toast.LENGTH_SHORT).show()
                            return@OnClickListener
                        }
                    }
                    // Types 4 and 5 pass only the first item, and the limit of 1 set further down
                    // keeps it the only one. A type outside 1 to 6 matches no branch and the
                    // screen just finishes.
                    when(type){
                        1->{
                            this@SelectPicVideoActivity.startActivity<PicConvertActivity>("DATA" to  list)
                        }
                        2->{
                            this@SelectPicVideoActivity.startActivity<VideoConvertActivity>("DATA" to  list)
                        }
                        3->{
                            this@SelectPicVideoActivity.startActivity<PicGifConvertActivity>("DATA" to  list)
                        }
                        4->{
                            this@SelectPicVideoActivity.startActivity<VideoTrimActivity>("MediaModel" to  list[0])
                        }
                        5->{
                            this@SelectPicVideoActivity.startActivity<ShowPicText>("MODEL" to  list[0])
                        }
                        6->{
                            // Type 6 launches nothing. The first item's path goes back to the
                            // caller under "PATH" with result code 1156, and the finish below
                            // returns it.
                            var resultIntent= Intent()
                            resultIntent.putExtra("PATH",list[0].path)
                            setResult(1156,resultIntent)
                        }
                    }
                    finish()
                })
            }
        }


        // Inflated before any load starts, so both load callbacks can set it as the empty view.
        emptyView = LayoutInflater.from(context).inflate(R.layout.not_qx_enptyview, null)
        // The limit is -1 for type 3 and 1 for types 2, 4, 5 and 6. Type 1 keeps whatever limit
        // SelectFileAdapter starts with.
        if(type==3) {
            selectedAdapter.setMaxCount(-1)
        }
        if(type==4||type==5||type==2||type==6){
            selectedAdapter.setMaxCount(1)
        }

         getViewById(ResourceIds.ivTextSelectId).apply {
            this as TextView
            this.text="请选择需要转换的"+ (if(type==2||type==4||type==6)"视频" else "图片")
        }

        (getViewById(ResourceIds.recyclerListFileId) as RecyclerView).layoutManager = GridLayoutManager(baseActivity, 4)
        (getViewById(ResourceIds.recyclerListFileId) as RecyclerView).adapter =selectedAdapter
        var linearLayoutManager =
            LinearLayoutManager(this)
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)

        (getViewById(ResourceIds.ivSelectPicListId) as RecyclerView).layoutManager = linearLayoutManager
        (getViewById(ResourceIds.ivSelectPicListId) as RecyclerView).adapter =previewAdapter

        // A selection passed in under "DATA" has its first entry dropped, then is restored into
        // both adapters; for example, a list of three restores the last two.
        val mediaModels = intent.getParcelableArrayListExtra<MediaModel>("DATA")
        if(mediaModels!=null) {
            mediaModels.removeAt(0)
            selectedAdapter.setSelectedItems(mediaModels)
            previewAdapter.setList(mediaModels)
        }

        if(type==2||type==4||type==6){
            loadVideos()
        }else{
            loadPictures()
        }
        // After a grant, reloads the same kind of media that setupSelection chose for this type. A
        // denial leaves the empty view as it is.
        emptyView.setOnClickListener(View.OnClickListener {
            if(!hasStoragePermission(context)){
                var storageManager= StoragePermissionManager.getInstance()
                storageManager.setListener(object : StoragePermissionManager.BooleanCallback{
                    override fun onResult(granted: Boolean?) {
                        if(granted == true){
                            if(type==2||type==4||type==6){
                                loadVideos()
                            }else{
                                loadPictures()
                            }
                        }
                    }
                })
                storageManager.requestStoragePermission(context)
            }
        })
    }

    private fun loadPictures() {
        showTipDialog("加载中...")
        Media.getImageList(this, success = { mediaModels: ArrayList<MediaModel> ->
            dismissTipDialog()
            if(type==5){
                // placeholder first item; clicking position 0 opens the camera
                var mediaModel=MediaModel()
                // The marked model is inserted before setList, so it sits at position 0, the
                // position the grid's item click listener checks.
                mediaModel.mark=11
                mediaModels.add(0,mediaModel)
            }
            selectedAdapter.setList(mediaModels)
            selectedAdapter.setEmptyView(emptyView)
        })
    }
    private fun loadVideos() {
        showTipDialog("加载中...")
        Media.getVideoList(this, success = { mediaModels: ArrayList<MediaModel> ->
            dismissTipDialog()

            selectedAdapter.setList(mediaModels)
            selectedAdapter.setEmptyView(emptyView)
        })
    }


    private fun bindListeners() {
        // Called with the grid adapter's current selection. It shows or hides the count badge and
        // the list label together, sets the count text and replaces the preview strip's data with
        // that list.
        selectedAdapter.setListener(object : SelectFileAdapter.SelectionListener{
            override fun onSelectionChanged(currentList: ArrayList<MediaModel>) {
                if(currentList.size>0){
                    getViewById(ResourceIds.ivShowSelectFileId).visibility= View.VISIBLE
                }else{
                    getViewById(ResourceIds.ivShowSelectFileId).visibility= View.GONE
                }
                getViewById(ResourceIds.ivTextSelectNumId).apply {
                    this as TextView
                    this.text=currentList.size.toString()
                }
                if(currentList.size>0){
                    getViewById(ResourceIds.layoutFileListTextId).visibility= View.VISIBLE
                }else{
                    getViewById(ResourceIds.layoutFileListTextId).visibility= View.GONE
                }
                previewAdapter.setList(currentList)
                previewAdapter.notifyDataSetChanged()
            }

        })
        selectedAdapter.addChildClickViewIds(R.id.iv_item_show_image)
        // Only a tap on position 0 in type 5 acts, since that is where loadPictures puts the
        // placeholder.
        selectedAdapter.setOnItemClickListener(OnItemClickListener{ adapter, view, position ->
            if(position==0&& type==5) {
                openCamera()
            }
        })



       previewAdapter.addChildClickViewIds(R.id.iv_select_delete)
       // The tapped entry is removed in place from the preview adapter's own data list. That same
       // list is then pushed back as the grid's selection, and the count and visibility are
       // refreshed the same way onSelectionChanged does.
       previewAdapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            if(view.id==R.id.iv_select_delete){
                var list=adapter.data as ArrayList<MediaModel>
                list.removeAt(position)
                previewAdapter.setList(list)
                previewAdapter.notifyDataSetChanged()
                selectedAdapter.setSelectedItems(list)
                selectedAdapter.notifyDataSetChanged()
                getViewById(ResourceIds.ivTextSelectNumId).apply {
                    this as TextView
                    this.text=list.size.toString()
                }
                if(list.size>0){
                    getViewById(ResourceIds.ivShowSelectFileId).visibility= View.VISIBLE
                }else{
                    getViewById(ResourceIds.ivShowSelectFileId).visibility= View.GONE
                }
                if(list.size>0){
                    getViewById(ResourceIds.layoutFileListTextId).visibility= View.VISIBLE
                }else{
                    getViewById(ResourceIds.layoutFileListTextId).visibility= View.GONE
                }
            }
        })


    }

    /**
     * Request code 909 ties this launch to the branch in onActivityResult.
     */
    private fun openCamera() {
        CameraActivity.startForResult(
            this,
            909,
            CameraActivity.CaptureType.IDCARD_POSITIVE
        )
    }

    /**
     * Calls findViewById once per id and returns the cached view afterwards. The !! throws if the
     * layout has no view with that id.
     */
    fun getViewById(id : Int) : View{
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view!!
    }
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return with request code 909 is handled. The "imagePath" extra becomes
        // a MediaModel path and goes to ShowPicText under "MODEL", the same key type 5 uses, then
        // this screen closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 909) {
                val uri = Uri.fromFile(File(data?.getStringExtra("imagePath")))
                var model=MediaModel()
                model.path=uri.path.toString()
                startActivity<ShowPicText>("MODEL" to  model)
                finish()
            }
        }
    }
}
