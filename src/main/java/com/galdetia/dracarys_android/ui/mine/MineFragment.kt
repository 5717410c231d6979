/*
 * Shows the profile tab: a header with the stored user's name and avatar or a login prompt, and a
 * list of menu rows that each open a screen. MineViewModel builds the rows, the fragment observes
 * them into MineItemAdapter, and the adapter's click callback reports a MineItemType that the
 * fragment maps to an activity. The header is filled from UserManager at setup, and again whenever
 * UserInfoActivity returns RESULT_OK.
 */
package com.galdetia.dracarys_android.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.MineItemType
import com.galdetia.dracarys_android.ui.login.LoginActivity
import com.galdetia.dracarys_android.ui.mine.bind.BindAccountActivity
import com.galdetia.dracarys_android.ui.mine.collections.MineCollectionsActivity
import com.galdetia.dracarys_android.ui.mine.comment.MineCommentActivity
import com.galdetia.dracarys_android.ui.mine.order.MineOrderActivity
import com.galdetia.dracarys_android.ui.mine.setting.SettingActivity
import com.galdetia.dracarys_android.ui.mine.subscribe.MineSubscribeActivity
import com.galdetia.dracarys_android.ui.mine.userInfo.UserInfoActivity
import com.galdetia.dracarys_android.ui.volunteer_report.customer_service.CustomerServiceActivity

class MineFragment : BaseFragment() {

    /**
     * Assigned in initView. Every use goes through ?., so calls made before that are skipped
     * rather than crashing, and bindListener only attaches its observer if initView has already
     * run.
     */
    var VM: MineViewModel? = null
    companion object{
        /**
         * Request code passed when opening UserInfoActivity and matched in onActivityResult to
         * tell that the header must be reloaded.
         */
        val REQUEST_CODE_USERINFO = 0x10012
    }

    var adapter = MineItemAdapter()

    override fun getLayoutId(): Int  = R.layout.fragment_mine

    /**
     * Fills the header first, then wires the list, then asks the view model to build the rows. The
     * rows reach the adapter through the observer set in bindListener, not through this method.
     */
    override fun initView(savedInstanceState: Bundle?) {
        VM = ViewModelProvider(this)[MineViewModel::class.java]
        updateUserInfo()
        requireView().findViewById<RecyclerView>(R.id.rv_item).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_item).adapter = adapter
        VM?.loadItemData()
    }

    /**
     * Reads the current user from UserManager. With no user, only the login prompt is visible.
     * With a user, the name shows instead and is filled along with the avatar; a null nickname
     * falls back to an empty string.
     */
    fun updateUserInfo() {
        val userInfo = UserManager.instance.user
        requireView().findViewById<TextView>(R.id.tv_login).setViewVisibilityV_G(userInfo == null)
        requireView().findViewById<TextView>(R.id.tv_name).setViewVisibilityV_G(userInfo != null)
        if(null != userInfo){
            requireView().findViewById<TextView>(R.id.tv_name).text = userInfo.nickname ?: ""
            ImageLoader.setHeadImageResource(userInfo.avatar, requireView().findViewById(R.id.iv_header))
        }
    }

    override fun bindListener() {
        // LiveData keeps its last value, so the rows arrive whether loadItemData ran before or
        // after this observer was added. Each emission replaces the adapter's whole list.
        VM?.getItemData()?.observe(this) {
            adapter.replaceAllData(it)
        }

        requireView().findViewById<ImageView>(R.id.iv_edit_info).setOnClickListener {
            startActivityForResult(Intent(context, UserInfoActivity::class.java), REQUEST_CODE_USERINFO)
        }

        // Maps each tapped row's type to the screen it opens. Types without a branch here do
        // nothing when tapped.
        adapter.setListener {
            when(it){
                MineItemType.ITEM_ORDER -> {
                    startActivity(Intent(requireContext(), MineOrderActivity::class.java))
                }
                MineItemType.ITEM_BIND_ACCOUNT -> {
                    startActivity(Intent(requireContext(), BindAccountActivity::class.java))
                }
                MineItemType.ITEM_COMMENTS -> {
                    startActivity(Intent(requireContext(), MineCommentActivity::class.java))
                }
                MineItemType.ITEM_COLLECTIONS -> {
                    startActivity(Intent(requireContext(), MineCollectionsActivity::class.java))
                }
                MineItemType.ITEM_SUBSCRIBE -> {
                    startActivity(Intent(requireContext(), MineSubscribeActivity::class.java))
                }
                MineItemType.ITEM_CUSTOMER_SERVICE -> {
                    startActivity(Intent(requireContext(), CustomerServiceActivity::class.java))
                }
                MineItemType.ITEM_SETTING -> {
                    startActivity(Intent(requireContext(), SettingActivity::class.java))
                }

                MineItemType.ITEM_RESOURCE -> {Logger.e("Test", "我的资源")}

                else -> {}
            }
        }

        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
        }
    }

    /**
     * Only a successful return from UserInfoActivity refreshes the header. A cancelled return, or
     * any other request code, leaves the header as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CODE_USERINFO && resultCode == Activity.RESULT_OK){
            updateUserInfo()
        }
    }

}
