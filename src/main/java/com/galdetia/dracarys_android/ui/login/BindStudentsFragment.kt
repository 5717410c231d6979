/*
 * Binds the logged-in account to a student or a teacher, depending on the login way stored through
 * IoUtils. initView reads whether the screen was opened from login, then sets the title and
 * whether the app picker row shows. On submit, the chosen app name is mapped to its index in the
 * presenter's platformList, or 3 is used for teachers, and that id goes to the presenter with the
 * mobile number and password. bindSuccess is the view callback that either finishes the activity
 * or moves on to the personal info screen.
 */
package com.galdetia.dracarys_android.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean
import com.galdetia.dracarys_android.bean.LoginWayType

/**
 * 绑定学生
 */
class BindStudentsFragment : BasePFragment<LoginPresenter, ContractView.ILogin>(), ContractView.BindStuView {

    companion object {
        val PARAM_FROM_LOGIN = "param_from_login"

        /**
         * fromLogin defaults to true, but the !! throws if a caller passes null explicitly.
         */
        fun newInstance(fromLogin: Boolean? = true) = BindStudentsFragment().apply {
            arguments = Bundle().apply {
                putBoolean(PARAM_FROM_LOGIN, fromLogin!!)
            }
        }
    }

    /**
     * Loaded in initView. A null value or another login type leaves the title unset, and appPid
     * stays null on submit.
     */
    var loginWay: LoginWayItemBean? = null
    /**
     * Stays true unless the arguments carry PARAM_FROM_LOGIN as false. It decides both the skip
     * button and where bindSuccess goes.
     */
    var fromLogin = true

    override fun getLayoutId() = R.layout.fragment_bind_students

    override fun initView(savedInstanceState: Bundle?) {
        val bar = requireView().findViewById<NavigationStyleBar>(R.id.view_nav)
        // Arguments are optional, so without them fromLogin keeps its default of true.
        arguments?.apply {
            if (containsKey(PARAM_FROM_LOGIN)) {
                fromLogin = requireArguments().getBoolean(PARAM_FROM_LOGIN, true)
            }
        }
        if (fromLogin) {
            bar.setRightTxtBtn("跳过", ContextCompat.getColor(requireContext(), R.color.color_666666))
            // Skip opens MainActivity and then calls exitPager(false), which closes LoginActivity
            // without popping the nav stack. The cast throws if the host is a different activity.
            bar.setRightTxtClickListener {
                startActivity(Intent(requireContext(), MainActivity::class.java))
                (requireActivity() as LoginActivity).exitPager(false)
            }
        }
        loginWay = IoUtils.getInstance().getParcelable(IoUtils.KEY_LOGIN_WAY, LoginWayItemBean::class.java)
        if (loginWay?.loginType == LoginWayType.PARENT) {
            bar.setTitle("绑定学生")
            // Only parents pick an app, so the app row shows for PARENT and is hidden for TEACHER.
            requireView().findViewById<LinearLayout>(R.id.ll_bind_app).setViewVisibilityV_G(true)
        } else if (loginWay?.loginType == LoginWayType.TEACHER) {
            bar.setTitle("绑定教师")
            requireView().findViewById<LinearLayout>(R.id.ll_bind_app).setViewVisibilityV_G(false)
        }
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_bind_app).setOnClickListener {
            // The chosen entry is written back into tv_bind_app, and submit later reads that text
            // to find the index again.
            PickViewManager.showView(requireContext(), "选择App", presenter?.platformList) { index, _, _ ->
                requireView().findViewById<TextView>(R.id.tv_bind_app).text = presenter?.platformList?.get(index)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            SystemUi.hideKeyBoard(it)
            var appPid: Int? = null
            if (loginWay?.loginType == LoginWayType.PARENT) {
                //绑定App
                val appName = requireView().findViewById<TextView>(R.id.tv_bind_app).text.toString()
                val apps = presenter?.platformList
                // enable is true when presenter is null or the text is not an entry of
                // platformList. Otherwise appPid takes the entry's position, so the second entry
                // gives 1. If platformList is null, the comparison is false and appPid stays null.
                val enable = presenter?.let { apps?.indexOf(appName) == -1 } ?: true
                if (!enable) {
                    appPid = apps?.indexOf(appName)
                }
            } else if (loginWay?.loginType == LoginWayType.TEACHER) {
                //绑定教师
                appPid = 3
            }
            // Teachers always send 3. Parents with no matching app, and other login types, send
            // null.
            presenter?.bindStudents(
                requireView().findViewById<EditText>(R.id.et_stu_mobile).text.toString(),
                requireView().findViewById<EditText>(R.id.et_pwd).text.toString(),
                appPid
            )
        }
    }

    /**
     * When the host is LoginActivity, its overridden finish runs exitPager, which may pop the nav
     * back stack instead of closing the activity.
     */
    override fun bindSuccess() {
        //绑定成功，根据fromLogin入口判断进入哪里
        if (!fromLogin) {
            activity?.finish()
        } else {
            // If getRootView returns null, no navigation happens.
            getRootView()?.apply {
                Navigation.findNavController(this).navigate(R.id.action_bindStudentsFragment_to_writePersonInfoFragment)
            }
        }
    }
}
