/*
 * Shows an answer card: a five-column grid of questions and a three-column grid of answer images,
 * both filled from the launching intent. Tapping a question returns its index to the caller;
 * picking or deleting an image updates both the local imgList and the view model's answer paths,
 * and the view model's image list decides which questions show as answered. The submit button
 * opens a confirmation dialog, then submits through the view model; on success every tracked
 * activity except MainActivity is finished and the finish screen opens. The overridden finish()
 * strips the "add" placeholder and returns the image list as the result.
 */
package com.galdetia.dracarys_android.ui.test.detail.answer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.base.BaseApp
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.ApplicationHolder
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.commonlib.widget.pickphoto.PickerPhotoDialogFragment
import com.galdetia.dracarys_android.MainActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionData
import com.galdetia.dracarys_android.ui.test.detail.TestFinishActivity
import com.galdetia.dracarys_android.widget.CommonTipsDialog

class AnswerCardActivity : BaseActivity() {
    /**
     * Image paths shown by imgAdapter; in edit mode the last entry is the literal "add"
     * placeholder, which is why picked images are inserted at size - 1.
     */
    var imgList = ArrayList<String>()

    companion object {
        val EXTRA_PARAM_ID = "id"
        val EXTRA_PARAM_ANSWER = "answer"
        val EXTRA_PARAM_ANSWER_IMG = "answer_img"
        val EXTRA_PARAM_IS_CHOOSE = "is_choose"
        val EXTRA_PARAM_IS_EDIT = "is_edit"

        // Starts the card for a result; initView reads back every extra written here and falls
        // back to -1 for the ids and true for isEdit when one is absent.
        fun toAnswerCardActivity(
            context: Activity,
            answer: ArrayList<QuestionData>, user_paper_id: Int,
            answer_img: ArrayList<String>? = null, is_choose: Int? = null,
            isEdit: Boolean? = true, requestCode: Int
        ) {
            val intent = Intent(context, AnswerCardActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_PARAM_ANSWER, answer)
            intent.putExtra(EXTRA_PARAM_ID, user_paper_id)
            intent.putStringArrayListExtra(EXTRA_PARAM_ANSWER_IMG, answer_img)
            intent.putExtra(EXTRA_PARAM_IS_CHOOSE, is_choose)
            intent.putExtra(EXTRA_PARAM_IS_EDIT, isEdit)
            context.startActivityForResult(intent, requestCode)

        }
    }

    lateinit var imgAdapter: ImgAdapter

    lateinit var selectAdapter: AnswerCardAdapter

    var answerList: ArrayList<QuestionData>? = null
    var user_paper_id: Int? = null


    var isChoose: Int? = null

    var is_edit: Boolean = true

    var VM: AnserCardViewModel? = null
    override fun getLayoutID(): Int {
        return R.layout.activity_anwser_card
    }

    override fun initView(savedInstanceState: Bundle?) {
        val navigationBar = findViewById<NavigationStyleBar>(R.id.view_nav)
        navigationBar.setTitle("答题卡")


        VM = ViewModelProvider(this).get(AnserCardViewModel::class.java)
        val answerImgList = intent.getStringArrayListExtra(EXTRA_PARAM_ANSWER_IMG) ?: ArrayList()
        isChoose = intent.getIntExtra(EXTRA_PARAM_IS_CHOOSE, -1)
        is_edit = intent.getBooleanExtra(EXTRA_PARAM_IS_EDIT, true)
        answerList = intent.getParcelableArrayListExtra(EXTRA_PARAM_ANSWER)
        user_paper_id = intent.getIntExtra(EXTRA_PARAM_ID, -1)
        // Gap width for the question grid: screen width minus 40dp of padding minus five 40dp
        // cells, split over the four gaps. At 1080px and density 3: (1080 - 120 - 600) / 4 = 90px.
        val space = (ScreenUtil.getScreenWidth(this) - DensityUtil.dp2px(
            40f
        ) - DensityUtil.dp2px(40f) * 5) / 4

        selectAdapter = AnswerCardAdapter(is_edit)
        // Writes the item's reserved_field_index into the launching intent; finish() then adds
        // imgList to the same intent and sets it as the result again.
        selectAdapter.setOnItemClickListener { view, item, position ->
            intent.putExtra("answer_index", item.reserved_field_index)
            setResult(RESULT_OK, intent)
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_answer).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.rv_answer).setLayoutManager(
            GridLayoutManager(
                this,
                5
            )
        )
        findViewById<RecyclerView>(R.id.rv_answer).addItemDecoration(
            GridSpaceItemDecoration(
                DensityUtil.dp2px(15f), space
            )
        )
        selectAdapter.setmData(answerList)
        findViewById<RecyclerView>(R.id.rv_answer).setAdapter(selectAdapter)

        imgAdapter = ImgAdapter(is_edit)

        findViewById<RecyclerView>(R.id.rv_img).setAdapter(imgAdapter)
        findViewById<RecyclerView>(R.id.rv_img).setLayoutManager(
            GridLayoutManager(
                this,
                3
            )
        )
        findViewById<RecyclerView>(R.id.rv_img).addItemDecoration(
            GridSpaceItemDecoration(DensityUtil.dp2px(20f), DensityUtil.dp2px(15f))
        )

        // Only the "add" placeholder opens the picker; each uploaded path goes into the view model
        // and just before the placeholder, so the add tile stays last.
        imgAdapter.setListener { pos, url ->
            if (TextUtils.equals(url, "add")) {
                val fragment =
                    PickerPhotoDialogFragment.newInstant(PickerPhotoDialogFragment.MODE_BOTTOM)
                fragment.setUploadCallBack(object : PickerPhotoDialogFragment.UploadCallBack {
                    override fun callback(img: String) {
                        VM?.addAnswerPath(img)
                        imgList.add(imgList.size - 1, img)
                        imgAdapter.notifyDataSetChanged()
                    }

                })
                fragment.show(supportFragmentManager, "")
            }
        }
        // Removes by position locally and by path in the view model, keeping both lists in step.
        imgAdapter.setDeleteListener { position, imgPath ->
            imgList.removeAt(position)
            VM?.removeAnswerPath(imgPath)
            imgAdapter.notifyDataSetChanged()
        }
        // In edit mode the view model's image list is seeded from the intent, which triggers the
        // observer in bindListener; read-only mode gets no placeholder and so no add tile.
        if (is_edit) {
            VM?.getOtherAnswer()?.value = answerImgList
            imgList.addAll(answerImgList)
            imgList.add("add")
        } else {
            imgList.addAll(answerImgList)
        }

        imgAdapter.setmData(imgList)
        findViewById<TextView>(R.id.tv_submit).setViewVisibilityV_G(is_edit)
    }

    override fun bindListener() {
        // Whenever the image list changes, the image-answered questions are re-marked and the grid
        // redrawn.
        VM?.getOtherAnswer()?.observe(this, {
            if (null != it) {
                updateNotSelectAnswer(it)
            }
        })
        VM?.getSubmitState()?.observe(this, {
            // The submit state is a map: "state" holds success as a Boolean and "msg" the text
            // shown on failure.
            if (null != it["state"]) {
                val state = it["state"] as Boolean
                if (state) {
                    // Finishes every activity in the app's activityMap except MainActivity,
                    // including this one, so its finish() still sets the result before the finish
                    // screen opens.
                    val iterator =
                        (ApplicationHolder.getmApplication() as BaseApp).activityMap.values.iterator()
                    while (iterator.hasNext()) {
                        val activity = iterator.next()
                        if (activity !is MainActivity) {

                            activity.finish()
                        }
                    }
                    TestFinishActivity.toTestFinishActivity(this, isChoose, user_paper_id)

                } else {
                    Toast.makeText(this, (it["msg"] ?: "").toString(), Toast.LENGTH_SHORT).show()
                }


            }
        })
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(View.OnClickListener {
            val unAnswerNum = VM?.getUnAnswerNum(answerList ?: ArrayList())!!
            var tips = ""
            var submitTxt = ""
            var cancelTxt = ""
            // The two button labels swap roles: with questions left unanswered the submit-side
            // button means keep answering and the cancel-side one means submit.
            if (unAnswerNum > 0) {
                tips = "您还有${unAnswerNum}道题未作答，建议继续答题"
                submitTxt = "继续做题"
                cancelTxt = "确认提交"
            } else {
                tips = "您还有${unAnswerNum}道题未作答，是否确认提交"
                cancelTxt = "取消"
                submitTxt = "确认提交"
            }
            // The red span starts after the three-character prefix and covers the digits of the
            // count; for 12 unanswered it runs from 3 to 5.
            val dialog = CommonTipsDialog(
                "提示",
                tips,
                3,
                3 + unAnswerNum.toString().length,
                R.color.color_ff3d3d,
                submitTxt,
                cancelTxt
            )
            // stay is true for the submit-side button. Either branch returns for the button that
            // means keep answering or cancel, so submitAnswer runs only for the button labelled as
            // confirming submission.
            dialog.setListener { stay ->
                if (stay) {
                    if (unAnswerNum > 0) return@setListener
                    //已经全部作答确认提交 提交答案

                } else {
                    //还有未作答题 继续提交
                    if (unAnswerNum <= 0) return@setListener
                }
                VM?.submitAnswer(user_paper_id!!, answerList!!, lifecycle)

            }
            dialog.show(supportFragmentManager, "")

        })

    }

    /**
     * Topics 5, 7, 8, 10 and 11 get user_answer "" when there are no images and a single space
     * otherwise, so with any image attached they count as answered in the grid.
     */
    fun updateNotSelectAnswer(imgList: ArrayList<String>) {
        if (imgList.isEmpty()) {
            answerList?.forEach {
                if (it.topic == 5 || it.topic == 7 || it.topic == 8 || it.topic == 10 || it.topic == 11) {
                    it.user_answer = ""
                }
            }
        } else {
            answerList?.forEach {
                if (it.topic == 5 || it.topic == 7 || it.topic == 8 || it.topic == 10 || it.topic == 11) {
                    it.user_answer = " "
                }
            }
        }
        selectAdapter.replaceAllData(answerList)

    }

    /**
     * Drops the first "add" placeholder before returning, so the result's "imgList" holds only
     * real paths, along with any "answer_index" already put on the intent.
     */
    override fun finish() {
        var index = imgList.indexOf("add")
        if (index != -1) {
            imgList.removeAt(index)
        }
        intent.putExtra("imgList", imgList)
        setResult(RESULT_OK, intent)
        super.finish()
    }
}
