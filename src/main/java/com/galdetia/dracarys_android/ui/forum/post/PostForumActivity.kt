/*
 * Lets the user write a forum post: pick a category, type text, attach images and submit through
 * the presenter. Categories are requested on start and arrive in getForumCatogryList as a name
 * list for the picker and a parallel bean list, both indexed by the picker's first option. The
 * image list starts with an "add" placeholder, and picked file paths are inserted before it.
 * Tapping a real image removes it. The adapter is notified after each change. When the presenter
 * reports postForumSuccess, the screen finishes.
 */
package com.galdetia.dracarys_android.ui.forum.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.widget.pickphoto.PickerPhotoDialogFragment
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.ForumCategoryBean
import com.galdetia.dracarys_android.ui.forum.ForumContract
import com.galdetia.dracarys_android.ui.forum.ForumPresenter
import com.galdetia.dracarys_android.ui.test.detail.answer.GridSpaceItemDecoration
import kotlinx.android.synthetic.main.activity_post_forum.*

class PostForumActivity : BasePActivity<ForumPresenter,ForumContract.IForum>() ,ForumContract.ForumPostView{

    companion object{
        fun toPostForumActivity(context: Activity)  =
               context.startActivity(Intent(context,PostForumActivity::class.java))
    }
    // "add" stays as the last entry: ["add"] becomes ["a.jpg", "add"] after picking a.jpg.
    var imgList = arrayListOf<String>("add") //帖子图片
    // Stays null until a category is picked and is passed to postForum as it is.
    var id:Int? = null                  //板块ID
    var categoryList: ArrayList<ForumCategoryBean>? = null   //板块信息列表
    // Same order as categoryList, so one picker index selects both a name and an id.
    var categoryStrList:ArrayList<String>? = null            //板块名称列表，板块选择器需要这个list
    var imgAdapter = ForumImgAdapter()   //帖子图片

    override fun initView(savedInstanceState: Bundle?) {
        view_nav.setTitle("发帖")
        imgAdapter.setmData(imgList)
        rv_img.adapter = imgAdapter
        // Three columns match the third-of-width cell size set in ForumImgAdapter.
        rv_img.layoutManager = GridLayoutManager(this,3)
        rv_img.addItemDecoration(GridSpaceItemDecoration( DensityUtil.dp2px(15f),DensityUtil.dp2px(15f)))

        // Until getForumCatogryList is called back, both category lists are null.
        presenter?.loadForumCategory()

    }

    override fun bindListener() {
        ll_module.setOnClickListener {
            // Only options1 is used; option2 and options3 are ignored.
            PickViewManager.showView(this,"请选择板块",categoryStrList) {
                    options1, option2, options3->
                        tv_module.text = categoryStrList?.get(options1) ?:""
                        id = categoryList?.get(options1)?.forum_category_id
            }
        }


        tv_post.setOnClickListener {
            // Only real paths are posted; the "add" placeholder stays in the shown list.
            presenter?.postForum(id,et_contnet.text.toString(),ArrayList(imgList - "add"),null,true)
        }


        imgAdapter.setListener { position, bean ->
            if (TextUtils.equals(bean,"add")) {
               val fragment = PickerPhotoDialogFragment.newInstant(PickerPhotoDialogFragment.MODE_BOTTOM)
                fragment.setUploadCallBack(object : PickerPhotoDialogFragment.UploadCallBack {
                    override fun callback(filePath: String) {
                        // Inserting at size - 1 keeps the placeholder last.
                        imgList.add(imgList.size - 1, filePath)
                        imgAdapter.notifyDataSetChanged()
                    }
                })
                fragment.show(supportFragmentManager, "")
            }else{
                // The adapter position equals the imgList index because the adapter shows the
                // entries in the same order.
                imgList.removeAt(position)
                imgAdapter.notifyDataSetChanged()
            }
        }


    }

    /**
     * 发帖成功
     */
    override fun postForumSuccess() {
          // Ends the screen without setting a result.
          finish()
    }

    // Stores both lists; the picker reads names from strList and ids from list using the same
    // index.
    override fun getForumCatogryList(strList: ArrayList<String>, list: ArrayList<ForumCategoryBean>) {
        this.categoryList = list
        this.categoryStrList = strList
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_post_forum
    }

}
