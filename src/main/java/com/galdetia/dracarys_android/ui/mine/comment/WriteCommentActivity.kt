/*
 * Lets the user write or view one comment, made of a five-level rating and a text field. The
 * PARAM_STATE_EDITABLE extra picks the mode. In read-only mode all inputs are disabled, the passed
 * stars and content are displayed, and the submit button is hidden. In editable mode the submit
 * click turns the checked radio button into a star value and hands it, with the order id and text,
 * to MineCommentPresenter. When the post succeeds, the presenter calls submitCommentSuccess, which
 * returns RESULT_OK to the fragment that launched this screen.
 */
package com.galdetia.dracarys_android.ui.mine.comment

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.dracarys_android.R

/**
 * desc   : 评论 -- 填写/查看评论
 */

class WriteCommentActivity :
    BasePActivity<MineCommentPresenter, MineCommentContract.IComment>(),
    MineCommentContract.WriteCommentView {

    /**
     * Filled from PARAM_ORDER_ID in initView; it is -1 when the extra is absent, as in read-only
     * mode, where the fragment does not send it.
     */
    var orderId: Int? = null

    override fun getLayoutID(): Int = R.layout.activity_write_comment

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("评价")
        orderId = intent.getIntExtra(PARAM_ORDER_ID, -1)
        // Without the extra the screen opens read-only.
        val editable = intent.getBooleanExtra(PARAM_STATE_EDITABLE, false)
        findViewById<EditText>(R.id.et_content).isEnabled = editable
        findViewById<RadioButton>(R.id.rb_verry_ungood).isEnabled = editable
        findViewById<RadioButton>(R.id.rb_ungood).isEnabled = editable
        findViewById<RadioButton>(R.id.rb_mid).isEnabled = editable
        findViewById<RadioButton>(R.id.rb_good).isEnabled = editable
        findViewById<RadioButton>(R.id.rb_verry_good).isEnabled = editable

        if (!editable) {
            val starts = intent.getIntExtra(PARAM_STARTS, 0)
            val content = intent.getStringExtra(PARAM_CONTENT) ?: ""
            // Star values -2..2 map one-to-one onto the five buttons from worst to best; any other
            // value leaves no button checked.
            when (starts) {
                -2 -> findViewById<RadioButton>(R.id.rb_verry_ungood).isChecked = true
                -1 -> findViewById<RadioButton>(R.id.rb_ungood).isChecked = true
                0 -> findViewById<RadioButton>(R.id.rb_mid).isChecked = true
                1 -> findViewById<RadioButton>(R.id.rb_good).isChecked = true
                2 -> findViewById<RadioButton>(R.id.rb_verry_good).isChecked = true

            }
            findViewById<EditText>(R.id.et_content).setText(content)
        }
        // The submit button is hidden in read-only mode, so that mode offers no way to submit.
        findViewById<TextView>(R.id.tv_submit).setViewVisibilityV_G(editable)
    }

    override fun bindListener() {

        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 100, e.g. 37 characters gives "37/ 100"; this
                // listener only displays the count.
                findViewById<TextView>(R.id.tv_content_num).text = "${s.toString().length}/ 100"
            }

        })
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // If there is no presenter, the click does nothing.
            presenter?.let {
                val content = findViewById<EditText>(R.id.et_content).text.toString()
                val cheId = findViewById<RadioGroup>(R.id.rg_service).checkedRadioButtonId
                // This reverses the mapping in initView by comparing the checked id with each
                // button's id. When nothing is checked, checkedRadioButtonId is -1 and falls to
                // null, which submitComment rejects with a message.
                val starts = when (cheId) {
                    findViewById<RadioButton>(R.id.rb_verry_ungood).id -> {
                        -2
                    }
                    findViewById<RadioButton>(R.id.rb_ungood).id -> {
                        -1
                    }
                    findViewById<RadioButton>(R.id.rb_mid).id -> {
                        0
                    }
                    findViewById<RadioButton>(R.id.rb_good).id -> {
                        1
                    }
                    findViewById<RadioButton>(R.id.rb_verry_good).id -> {
                        2
                    }
                    else -> {
                        null
                    }
                }
                // All validation happens in submitComment; this handler only collects the values.
                it.submitComment(orderId, content, starts)
            }
        }
    }

    /**
     * Called by the presenter after the post succeeds; RESULT_OK makes MineCommentFragment reload
     * its list.
     */
    override fun submitCommentSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * These keys are shared with MineCommentFragment, which fills the extras when it starts
         * this activity.
         */
        val PARAM_ORDER_ID: String = "param_order_id"
        val PARAM_STATE_EDITABLE: String = "param_state_editable"
        val PARAM_CONTENT = "param_comment_content"
        val PARAM_STARTS = "param_comment_starts"
    }
}
