/*
 * Shows one consultant's detail page and lets the user start an order for one of the consultant's
 * services. initView reads the title and id from the launching intent, builds the service list and
 * asks AspirationDetailViewModel to load the consultant. bindListener observes the loaded detail
 * to size the header image and fill the list. A tap on a row's buy button makes the ViewModel
 * check for an existing order, and that result opens AspirationFormActivity. bindListener uses the
 * adapter and VM created in initView; if they were still null, its safe calls would skip all of
 * this wiring.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.detail

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.ui.volunteer_report.customer_service.CustomerServiceActivity
import com.galdetia.dracarys_android.ui.volunteer_report.form.AspirationFormActivity
import kotlinx.android.synthetic.main.activity_volunteer_detail.*

class AspirationDetailActivity : BaseActivity() {

    companion object {
        val PARAM_TITLE = "param_title"
        val PARAM_ID = "param_id"
        val CODE_REQUEST_TO_FORM = 0X00010003

        /**
         * Puts the title and id under PARAM_TITLE and PARAM_ID, the same keys initView reads back.
         */
        fun toVolunteerDetailActivity(context: Context, title: String, id: Int) {
            val intent = Intent(context, AspirationDetailActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_ID, id)
            context.startActivity(intent)
        }
    }

    var VM: AspirationDetailViewModel? = null
    var adapter: AspirationDetailAdapter? = null
    var consultant_id: Int? = null

    override fun getLayoutID(): Int = R.layout.activity_volunteer_detail

    override fun initView(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra(PARAM_TITLE)
        // An absent extra yields -1, and getIntExtra never returns null, so the let block below
        // always runs.
        consultant_id = intent.getIntExtra(PARAM_ID, -1)
        val navBar = findViewById<NavigationStyleBar>(R.id.view_nav)
        navBar.setTitle(title)

        adapter = AspirationDetailAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        rv.addItemDecoration(LinearItemDecoration(20f, 20f, false))
        rv.adapter = adapter
        rv.isNestedScrollingEnabled = false

        // ViewModelProvider(this) scopes the ViewModel to this activity, so it survives
        // configuration changes.
        VM = ViewModelProvider(this).get(AspirationDetailViewModel::class.java)
        consultant_id?.let { VM?.loadConsultantDetail(it, lifecycle) }
    }

    override fun bindListener() {
        // Uses the consultant id from the intent and the tapped row's service id; the answer
        // arrives later through checkIsExistResultData.
        adapter?.setListener { t ->
            VM?.checkOrderIsExist(consultant_id!!, t.service_id!!, lifecycle)
        }

        VM?.consultantDetailData?.observe(this) { consultant ->
            ImageLoader.setImageResource(consultant.detail_img ?: "", object : ImageLoader.LoadResultCallBack {
                override fun success(bitmap: Bitmap?) {
                    if (bitmap != null) {
                        // The height follows from the image's aspect ratio: with a 1080 px wide
                        // screen and an 800x400 bitmap, the ratio is 2.0 and the height is 540.
                        val ratio = bitmap!!.width.toFloat() / bitmap.height
                        val params = iv_detail.layoutParams
                        params.height = (ScreenUtil.getScreenWidth(this@AspirationDetailActivity) / ratio).toInt()
                        iv_detail.layoutParams = params
                        iv_detail.setImageBitmap(bitmap)
                    }
                }

                // A failed load leaves the image view as laid out.
                override fun fail() {
                }

            })
            if (consultant != null) {
                // If serve is null, an empty list replaces any earlier rows.
                adapter?.replaceAllData(consultant.serve ?: ArrayList())
            }
        }

        VM?.checkIsExistResultData?.observe(this) {
            if (it != null) {
                // The ViewModel puts the Int service_id back into the map, so this cast holds even
                // though Gson turns parsed numbers into Double.
                val service_id = it.get("service_id") as Int
                // An absent key, a JSON null or the literal text "null" all become an empty order
                // number.
                val oid_no = if (it["oid_no"] == null || it["oid_no"] == "null") "" else it.get("oid_no").toString()
                var name = ""
                val consultantInfo = VM?.consultantDetailData?.value
                // The name is set only when truename is non-empty: the first character of truename
                // followed by a fixed suffix, so "Li Ming" gives "L" plus the suffix.
                if (consultantInfo?.truename.isNullOrEmpty().not()) {
                    name = "${consultantInfo!!.truename!![0]}老师"
                }
                AspirationFormActivity.toAspirationFormActivity(this, consultant_id, name, service_id, oid_no)
            }
        }

        // Opens the customer service screen; it needs no data from this page.
        ll_to_contact.setOnClickListener {
            startActivity(Intent(this, CustomerServiceActivity::class.java))
        }
    }
}
