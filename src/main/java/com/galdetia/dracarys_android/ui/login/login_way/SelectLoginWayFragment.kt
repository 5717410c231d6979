/*
 * Lets the user choose student, parent or teacher before logging in. initView fills a
 * LoginWayAdapter with these fixed entries and preselects any way saved earlier under
 * KEY_LOGIN_WAY. The confirm button requires a selection, then navigates to account login with the
 * choice in the bundle and saves it again. WxBindPhoneFragment reads that saved value later for
 * its login type.
 */
package com.galdetia.dracarys_android.ui.login.login_way

import android.os.Bundle
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.toast.ToastUtils
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType
import com.galdetia.dracarys_android.ui.login.ContractView
import com.galdetia.dracarys_android.ui.login.LoginPresenter

class SelectLoginWayFragment : BasePFragment<LoginPresenter, ContractView.ILogin>() {

    /**
     * Assigned in initView; bindListener reads it when the button is clicked, so initView must run
     * first.
     */
    lateinit var adapter: LoginWayAdapter

    override fun initView(savedInstanceState: Bundle?) {
        val navStyle = requireView().findViewById<NavigationStyleBar>(R.id.view_nav)
        navStyle.setTitle("身份选择")

        // The order of this list is the order the rows are shown in.
        var dataList = arrayListOf(
            LoginWayItemBean(LoginWayType.STUDENT,R.mipmap.bg_student),
            LoginWayItemBean(LoginWayType.PARENT,R.mipmap.bg_parent),
            LoginWayItemBean(LoginWayType.TEACHER,R.mipmap.bg_teach)
        )
        adapter = LoginWayAdapter()
        adapter.setmData(dataList)
        requireView().findViewById<RecyclerView>(R.id.rv_item).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_item).adapter = adapter

        // The restored bean is a separate object, but updateItem compares by loginType, so it
        // still checks the matching row.
        val way = IoUtils.getInstance().getParcelable(IoUtils.KEY_LOGIN_WAY,LoginWayItemBean::class.java)
        way?.let {
            adapter.updateItem(it)
        }
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_to_login).setOnClickListener {
            val loginWay = adapter.currentLoginWay
            // Without a selection the click only shows a toast, and nothing is navigated or saved.
            if (loginWay == null) {
                ToastUtils.show("请选择身份")
                return@setOnClickListener
            }
            toLogin(loginWay)
            // Saving here is what preselects this choice the next time this screen opens.
            IoUtils.getInstance().apply {
                setParcelable(IoUtils.KEY_LOGIN_WAY,loginWay)
            }
        }
    }

    fun toLogin(loginWay:LoginWayItemBean) {
        // When rootView is null nothing navigates, but the click handler still saves the choice.
        rootView?.let {
            val bundle = bundleOf(
                "param_login_way" to loginWay
            )
            Navigation.findNavController(it).navigate(R.id.action_selectLoginWayFragment_to_loginByAccountFragment,
                bundle)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_login_way
    }

}
