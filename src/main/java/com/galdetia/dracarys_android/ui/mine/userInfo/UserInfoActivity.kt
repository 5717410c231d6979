/*
 * Shows the user's profile as a list of editable rows, with a header image and a submit button. On
 * start it sets up the adapter, then asks the presenter for city data, class data and the user's
 * info. The presenter's answer arrives through getUserInfo, which fills the header and replaces
 * the adapter's rows. When the adapter reports a tap on a row, a picker chosen by the bean's field
 * key opens, writes the choice into that bean and refreshes the row. Submit passes the adapter's
 * bean list to the presenter, and on success the activity returns RESULT_OK and closes.
 */
package com.galdetia.dracarys_android.ui.mine.userInfo

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.commonlib.widget.pickphoto.PickerPhotoDialogFragment
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.UserInfoItemBean
import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : BasePActivity<UserInfoPresenter, UserInfoView>(), UserInfoView {

    lateinit var adapter: UserInfoAdapter
    // These are the gender picker's options, and the chosen index maps directly to the text stored
    // in the bean. For example, op1 = 1 stores the second entry.
    var sexList = arrayListOf("默认", "男", "女")
    override fun getLayoutID() = R.layout.activity_user_info

    override fun initView(savedInstanceState: Bundle?) {
        view_nav.setTitle("个人信息")
        adapter = UserInfoAdapter()
        rv.layoutManager = LinearLayoutManager(this@UserInfoActivity)
        rv.adapter = adapter

        // The city and class data requested here back the pickers in bindListener. The city picker
        // opens only once presenter.cityList is non-null.
        presenter?.getCity()
        presenter?.getRollsClasses()

        presenter?.loadUserInfo()


    }

    override fun bindListener() {
        adapter.setListener { pos, bean ->
            SystemUi.hideKeyBoard(window.decorView)
            // Fields other than these three keys only hide the keyboard.
            when (bean.field) {
                "sex_cn" -> {
                    Logger.e("Test", "请选择性别")
                    PickViewManager.showView(this@UserInfoActivity, "请选择性别", sexList) { op1, op2, op3 ->
                        bean.value = sexList[op1]
                        adapter.notifyItemChanged(pos)
                    }
                }
                "grade_name" -> {
                    PickViewManager.showView(this@UserInfoActivity, "请选择班级", presenter?.classStrList) { op1, op2, op3 ->
                        bean.value = presenter?.classStrList?.get(op1) ?: ""
                        adapter.notifyItemChanged(pos)
                    }
                }
                "city_cn" -> {
                    if (presenter?.cityList != null) {
                        // op1 picks a province and op2 picks a city within it. The city's
                        // merger_name, with commas removed, becomes the shown value. The chosen
                        // child is stored in presenter.selCity even when merger_name is null.
                        PickViewManager.showView2(this@UserInfoActivity, "请选择城市", presenter?.provinceStrList!!, presenter?.cityStrList) { op1, op2, op3 ->
                            presenter?.cityList?.get(op1)?.child?.get(op2)?.merger_name?.let {
                                bean.value = it.replace(",", "")
                                adapter.notifyItemChanged(pos)
                            }
                            presenter?.selCity = presenter?.cityList?.get(op1)?.child?.get(op2)
                        }
                    }
                }
            }
        }

        cl_header.setOnClickListener {
            val fragment = PickerPhotoDialogFragment.newInstant(PickerPhotoDialogFragment.MODE_BOTTOM, PickerPhotoDialogFragment.UPLOAD_HEADER)
            fragment.setUploadCallBack(object : PickerPhotoDialogFragment.UploadCallBack {
                override fun callback(filePath: String) {
                    // This keeps the local path of the picked image on the presenter and shows it
                    // in the header.
                    presenter?.headImg = filePath
                    ImageLoader.setHeadImageResource(filePath, iv_header)
                }
            })
            fragment.show(supportFragmentManager, "")
        }

        tv_submit.setOnClickListener {
            Logger.e("Test", adapter.dataList.toString())
            // Text watchers and pickers change bean.value in place, so this list already holds the
            // current values.
            presenter?.submitInfo(adapter.dataList as ArrayList<UserInfoItemBean>)
        }

    }

    override fun getUserInfo(headerImg: String, list: ArrayList<UserInfoItemBean>) {
        ImageLoader.setHeadImageResource(headerImg, iv_header)
        adapter.replaceAllData(list)
    }

    override fun submitSuccess() {
        // RESULT_OK tells the caller that the profile was saved.
        setResult(RESULT_OK)
        finish()
    }

}
