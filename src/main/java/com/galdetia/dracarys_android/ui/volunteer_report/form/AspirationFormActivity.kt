/*
 * Hosts the step-by-step volunteer report flow, with a horizontal step axis on top and one step
 * fragment at a time in fl_content. initView copies the consultant, service and order values from
 * the Intent into an AspirationFormViewModel and asks it for the first step. After that, every
 * step change arrives through the ViewModel's stepState LiveData as a map holding "position" and
 * "data". toAspirationFormActivity builds the Intent using the same keys that initView reads.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.form

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.dracarys_android.R

/**
 *  志愿报告填写
 */
class AspirationFormActivity : BaseActivity() {

    var VM: AspirationFormViewModel? = null
    lateinit var view_nav:NavigationStyleBar
    lateinit var axisAdapter: HorizontalAxisAdapter
    lateinit var axisItemdecoration: HorizontalAxisDecoration
    /**
     * Labels for the step axis. A stepState position is used as the highlighted index into this
     * list, and the shown steps reach only indexes 0 to 2.
     */
    var navTitleList = java.util.ArrayList<String>()

    override fun initView(savedInstanceState: Bundle?) {
        view_nav = findViewById(R.id.view_nav)
        this.VM = ViewModelProvider(this).get(AspirationFormViewModel::class.java)
        // nav axis
        navTitleList.add("填写信息")
        navTitleList.add("支付费用")
        navTitleList.add("在线沟通")
        navTitleList.add("填写评价")
        axisAdapter = HorizontalAxisAdapter()
        axisAdapter.setmData(navTitleList)
        axisItemdecoration = HorizontalAxisDecoration(this)
        findViewById<RecyclerView>(R.id.rv_nav_axis).layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.rv_nav_axis).addItemDecoration(axisItemdecoration)
        findViewById<RecyclerView>(R.id.rv_nav_axis).adapter = axisAdapter
        // 获取传递过来的顾问id
        this.VM?.consultant_id = intent.getIntExtra(PARAM_CONSULTANT_ID,-1)
        this.VM?.consultant_name = intent.getStringExtra(PARAM_CONSULTANT_NAME)
        // 服务id
        this.VM?.service_id = intent.getIntExtra(PARAM_SERVICE_ID,-1)
        // 查询订单
        val oid_no = intent.getStringExtra(PARAM_OID_NO)
        // A missing or empty order number starts at step 0, the form. Otherwise step 1 opens
        // payment for that order, so "A123" leads to changeStepState(1, "A123").
        if(oid_no.isNullOrEmpty()){  // 进入表单填写
           this.VM?.changeStepState(0)
        }else{   // 进入支付订单
            this.VM?.changeStepState(1,oid_no)
        }
    }

    /**
     * replace drops the previous step and adds no back-stack entry, so Back does not return to an
     * earlier step. commitAllowingStateLoss lets a switch after state saving go through, but that
     * switch may be lost on restore.
     */
    private fun changeFragment(fragment: Fragment){
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fl_content, fragment)
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun bindListener() {
        // 错误弹窗提示
        this.VM?.error?.observe(this){
            Toast.makeText(this,it,Toast.LENGTH_SHORT).show()
        }
        // 流程切换
        this.VM?.stepState?.observe(this){
            // The map must hold an Int under "position", or this cast throws. For step 1, "data"
            // must be the order number String. Positions outside 0 to 2 change nothing.
            val position = it["position"] as Int
            val data = it["data"]
            when(position){
                0 -> {
                    view_nav.setTitle("填写信息")
                    changeFragment(AspirationFragment())
                    // notifyDataSetChanged makes the axis lay out and draw again, and that redraw
                    // is when the decoration uses its new index.
                    axisItemdecoration.setCurIndex(position)
                    axisAdapter.notifyDataSetChanged()
                }
                1 -> {
                    view_nav.setTitle("支付订单")
                    changeFragment(ReportOrderFragment.newInstance(data as String))
                    axisItemdecoration.setCurIndex(position)
                    axisAdapter.notifyDataSetChanged()
                }
                2 -> {
                    view_nav.setTitle("支付成功")
                    changeFragment(ReportPaySuccessFragment())
                    axisItemdecoration.setCurIndex(position)
                    axisAdapter.notifyDataSetChanged()
                }
            }

        }

    }

    override fun getLayoutID(): Int {
        return R.layout.activity_volunteer_form
    }

    companion object{

        /**
         * Extra keys shared by the launcher below and by initView, so both sides must use the same
         * strings.
         */
        var PARAM_CONSULTANT_ID = "consultant_id"
        var PARAM_CONSULTANT_NAME = "consultant_name"
        var PARAM_OID_NO = "oid_no"
        var PARAM_SERVICE_ID = "service_id"


        /**
         * oid_no defaults to "", which initView treats as no order, so the form step opens. The
         * consultant and service ids default to null.
         */
        fun toAspirationFormActivity(context: Context,consultant_id:Int? = null,consultant_name:String? = null,service_id:Int?=null,oid_no:String? = ""){
            val intent = Intent(context,AspirationFormActivity ::class.java)
            intent.putExtra(PARAM_CONSULTANT_ID,consultant_id)
            intent.putExtra(PARAM_SERVICE_ID,service_id)
            intent.putExtra(PARAM_CONSULTANT_NAME,consultant_name)
            intent.putExtra(PARAM_OID_NO,oid_no)
            context.startActivity(intent)
        }
    }
}
