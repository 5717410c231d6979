/*
 * Shows the test-finished screen and sends the user onward according to the paper type passed in
 * the launching intent. toTestFinishActivity packs the type and the user paper id as extras, and
 * initView reads them back into fields, with -1 for a missing value. The report button's listener
 * in bindListener branches on that type: 0 offers a dialog leading to the user's papers, 1 opens
 * the analysis report for the id, and null or -1 shows an error toast. The second button opens
 * MainActivity.
 */
package com.galdetia.dracarys_android.ui.test.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.widget.toast.ToastUtil
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.ui.analysis.AnalysisReportActivity
import com.galdetia.dracarys_android.ui.test.mine_paper.MinePagerActivity
import com.galdetia.dracarys_android.widget.CommonTipsDialog

/**
 * 测试完成Activity
 */
class TestFinishActivity : BaseActivity() {

    companion object{
        /**
         * 传递试卷类型参数
         */
        val EXTRA_PARAM_IS_CHOOSE = "is_choose"

        /**
         * 传递用户试卷id参数
         */
        val EXTRA_PARAM_USER_PAPER_ID = "user_paper_id"


        /**
         * A null argument comes back as -1 in initView, because -1 is the default given to
         * getIntExtra there.
         */
        fun toTestFinishActivity(context: Context, isChoose: Int? , user_paper_id : Int?){
            val intent = Intent(context,TestFinishActivity::class.java)
            intent.putExtra(EXTRA_PARAM_USER_PAPER_ID,user_paper_id)
            intent.putExtra(EXTRA_PARAM_IS_CHOOSE,isChoose)
            context.startActivity(intent)
        }
    }
    /**
     * 试卷类型
     */
    var isChoose: Int? = null

    /**
     * 用户试卷id
     */
    var user_paper_id: Int? = null
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.nav_view).setTitle("测试完成")
        // When an extra is absent, the field holds -1 rather than null.
        isChoose = intent.getIntExtra(EXTRA_PARAM_IS_CHOOSE, -1)
        user_paper_id = intent.getIntExtra(EXTRA_PARAM_USER_PAPER_ID, -1)
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_query_report).setOnClickListener {
            when (isChoose) {
                // Covers both the field's initial null and the -1 default from initView.
                null, -1 -> {
                    ToastUtil.showText("试卷类型获取失败!")
                }
                0 -> {
                    val dialog = CommonTipsDialog("提示", "提示语试卷还未批改，暂无法查看分析报告", null,
                            null, null, "我的试卷", "取消", null, null)
                    dialog.setListener {
                        // A false result only closes the dialog and leaves the user on this
                        // screen.
                        if (!it) return@setListener
                        startActivity(Intent(this, MinePagerActivity::class.java))
                        finish()
                    }
                    dialog.show(supportFragmentManager,"")
                }
                1 -> {
                    if (user_paper_id == null || user_paper_id == -1) {
                        ToastUtil.showText("报告信息记载失败")
                        return@setOnClickListener
                    }
                    // The !! cannot fail here, because the check above has already returned on
                    // null.
                    AnalysisReportActivity.toAnalysisReportActivity(this, user_paper_id!!)
                    finish()
                }
            }
        }
        // Unlike the report path, this does not call finish, so this screen stays below
        // MainActivity in the back stack.
        findViewById<TextView>(R.id.tv_go_test).setOnClickListener {
            startActivity(Intent(this,MainActivity::class.java))
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_test_finish
    }


}
