/*
 * Loads the data for correcting exam papers over HTTP, parses it with Gson into
 * TeachCorrectPaperDetailBean entries, and posts scores, ignore flags and an overall paper comment
 * back. Each load or query method first checks its id. It then sends a GET through HttpProxy. On
 * success it parses the image URL list and the question details and stores the details in
 * paperDetailList. It passes both to the view. That shared list links loading to submitting,
 * because the "done" submission posts whatever entries it currently holds. Results reach the view
 * by casting view() to DoCorrectPaperView or DoCorrectPaperChildView, depending on the call.
 * Failures reach the view through showMessage.
 */
package com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.bean.TeachCorrectPaperDetailBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

class DoCorrectPaperPresenter : BasePresenter<DoCorrectPaperContract.IDoCorrectPaper>() {

    /**
     * Loaded and submitted question details. loadSinglePaperDetail, loadPaperDetail and
     * queryPaperDetail replace it, querySingleQuestDetail appends to it, and submitPaperCorrect
     * with "done" reads it.
     */
    var paperDetailList: ArrayList<TeachCorrectPaperDetailBean>? = arrayListOf()

    fun loadSinglePaperDetail(test_paper_id: String?) {
        // A null or empty id stops here with a message, so no request is sent.
        if (test_paper_id.isNullOrEmpty()) {
            view()?.showMessage("考试ID不能为空！")
            return
        }

        HttpProxy.proxy?.get(HttpUrl.URL_CORRECT_SHEET,
                hashMapOf("test_paper_id" to test_paper_id),
                object : CallBackImp<JSONObject?>() {
                    override fun onSuccess(result: JSONObject?) {
                        if (result != null) {
                            // Here "list" is a single object, not an array as in loadPaperDetail,
                            // so it becomes a one-entry list below.
                            val listJson = result.getJSONObject("list")

                            var imgArray = arrayListOf<String>()
                            // The images arrive as a string that itself holds a JSON array. If the
                            // key is missing (org.json's getString throws) or the text does not
                            // parse, imgArray stays empty, and the view still gets the details
                            // with no images.
                            try {
                                imgArray = Gson().fromJson<ArrayList<String>>(result.getString("image_data"), object : TypeToken<ArrayList<String>>() {}.type)
                            } catch (e: Exception) {
                                Logger.e("Test", "imgArray = $imgArray")
                            }

                            // Cleared before the add, so the view sees exactly the one detail from
                            // this response and nothing from earlier loads.
                            paperDetailList = arrayListOf()

                            val singleDetailBean: TeachCorrectPaperDetailBean = Gson().fromJson(listJson.toString(), TeachCorrectPaperDetailBean::class.java)
                            paperDetailList?.add(singleDetailBean)

                            (view() as DoCorrectPaperContract.DoCorrectPaperView?)?.getPaperDetail(imgArray, paperDetailList ?: arrayListOf())
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }

                },
                object : TypeReference<JSONObject>() {}.type,
                view()?.getLifeCycycle()
        )
    }

    /**
     * Array counterpart of loadSinglePaperDetail. It uses the user paper id and reads the images
     * from the top-level "images" key.
     */
    fun loadPaperDetail(user_paper_id: String?) {
        if (user_paper_id.isNullOrEmpty()) {
            view()?.showMessage("试卷ID不能为空！")
            return
        }

        HttpProxy.proxy?.get(HttpUrl.URL_CORRECT,
                hashMapOf("user_paper_id" to user_paper_id),
                object : CallBackImp<JSONObject?>() {
                    override fun onSuccess(result: JSONObject?) {
                        if (result != null) {
                            val listJson = result.getJSONArray("list")

                            var imgArray = arrayListOf<String>()
                            try {
                                imgArray = Gson().fromJson<ArrayList<String>>(result.getString("images"), object : TypeToken<ArrayList<String>>() {}.type)
                            } catch (e: Exception) {
                                Logger.e("Test", "imgArray = $imgArray")
                            }

                            // Replaces the whole list. The ?: fallback below still passes an empty
                            // list if the field ends up null.
                            paperDetailList = Gson().fromJson(listJson.toString(), object : TypeToken<java.util.ArrayList<TeachCorrectPaperDetailBean>>() {}.type)

                            (view() as DoCorrectPaperContract.DoCorrectPaperView?)?.getPaperDetail(imgArray, paperDetailList ?: arrayListOf())
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }

                },
                object : TypeReference<JSONObject>() {}.type,
                view()?.getLifeCycycle()
        )
    }

    /**
     * Fetches one answered question. Unlike the other loaders, it reads "images" from inside the
     * "list" object rather than from the response root.
     */
    fun querySingleQuestDetail(user_paper_detail_id: String?) {
        if (user_paper_detail_id.isNullOrEmpty()) {
            view()?.showMessage("试卷ID不存在!")
            return
        }

        HttpProxy.proxy?.get(HttpUrl.URL_CORRECT_MY_QUESTION,
                hashMapOf("user_paper_detail_id" to user_paper_detail_id),
                object : CallBackImp<JSONObject?>() {
                    override fun onSuccess(result: JSONObject?) {
                        if (result != null) {
                            val listJson = result.getJSONObject("list")

                            var imgArray = arrayListOf<String>()
                            try {
                                imgArray = Gson().fromJson<ArrayList<String>>(listJson.getString("images"), object : TypeToken<ArrayList<String>>() {}.type)
                            } catch (e: Exception) {
                                Logger.e("Test", "imgArray = $imgArray")
                            }

                            val singleDetailBean: TeachCorrectPaperDetailBean = Gson().fromJson(listJson.toString(), TeachCorrectPaperDetailBean::class.java)
                            // Appends without clearing, so results accumulate. For example, after
                            // a list load of 3 questions, one call here hands the view 4 entries,
                            // and a later "done" submission posts all 4.
                            paperDetailList?.add(singleDetailBean)

                            (view() as DoCorrectPaperContract.DoCorrectPaperView?)?.getPaperDetail(imgArray, paperDetailList ?: arrayListOf())
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }

                },
                object : TypeReference<JSONObject>() {}.type,
                view()?.getLifeCycycle()
        )
    }

    fun queryPaperDetail(user_paper_id: String?) {
        // Only null is rejected here. An empty id passes and is sent in the request.
        if (user_paper_id == null) {
            view()?.showMessage("试卷ID不存在!")
            return
        }

        HttpProxy.proxy?.get(HttpUrl.URL_CORRECT_MY,
                hashMapOf("user_paper_id" to user_paper_id),
                object : CallBackImp<JSONObject?>() {
                    override fun onSuccess(result: JSONObject?) {
                        if (result != null) {
                            val listJson = result.getJSONArray("list")

                            var imgArray = arrayListOf<String>()
                            try {
                                imgArray = Gson().fromJson<ArrayList<String>>(result.getString("images"), object : TypeToken<ArrayList<String>>() {}.type)
                            } catch (e: Exception) {
                                Logger.e("Test", "imgArray = $imgArray")
                            }

                            paperDetailList = Gson().fromJson(listJson.toString(), object : TypeToken<java.util.ArrayList<TeachCorrectPaperDetailBean>>() {}.type)

                            (view() as DoCorrectPaperContract.DoCorrectPaperView?)?.getPaperDetail(imgArray, paperDetailList ?: arrayListOf())
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }

                },
                object : TypeReference<JSONObject>() {}.type,
                view()?.getLifeCycycle()
        )
    }

    /**
     * submit picks the mode. "", "single" and "ignore" post only singleQuest, "done" posts every
     * entry of paperDetailList, and the same value decides the success callback. user_paper_id
     * must be non-empty.
     */
    fun submitPaperCorrect(submit: String?, user_paper_id: String?, singleQuest: TeachCorrectPaperDetailBean? = null) {
        if (user_paper_id.isNullOrEmpty()) {
            view()?.showMessage("试卷ID不能为空！")
            return
        }

        val map = HashMap<String, Any>()
        map["submit"] = submit ?: ""
        map["user_paper_id"] = user_paper_id

        var detailArray = arrayListOf<Any?>()
        // Any other submit value matches no branch, so correct_detail is posted as an empty list.
        when (submit) {
            "", "single", "ignore" -> {
                // When singleQuest is null, correct_detail also stays empty.
                if (singleQuest != null) {
                    // A missing score is sent as "0" and a missing comment as "", so the request
                    // always carries both keys.
                    val userScore = singleQuest.user_score ?: "0"
                    val commentToUser = singleQuest.comment_to_user ?: ""
                    // The request sends is_ignored = 1 for "ignore" and 0 for "" and "single".
                    var isIgnore = 0
                    if (TextUtils.equals(submit, "ignore")) {
                        isIgnore = 1
                    }

                    detailArray = arrayListOf(
                            hashMapOf(
                                    "user_paper_detail_id" to singleQuest.user_paper_detail_id!!,
                                    "user_score" to userScore,
                                    "comment_to_user" to commentToUser,
                                    "is_ignored" to isIgnore,
                                    "checkPointAndScore" to arrayListOf<Any>(),
                                    "knowledgePointAndScore" to arrayListOf<Any>()
                            )
                    )
                }

            }
            "done" -> {
                // Builds one entry per loaded question. Here is_ignored comes from each bean
                // (defaulting to 0), not from the submit mode. A null or empty list posts an empty
                // correct_detail.
                paperDetailList?.forEach {
                    val userScore = it.user_score ?: "0"
                    val commentToUser = it.comment_to_user ?: ""
                    val isIgnore = it.is_ignored ?: 0

                    detailArray.add(hashMapOf(
                            "user_paper_detail_id" to it.user_paper_detail_id!!,
                            "user_score" to userScore,
                            "comment_to_user" to commentToUser,
                            "is_ignored" to isIgnore,
                            "checkPointAndScore" to arrayListOf<Any>(),
                            "knowledgePointAndScore" to arrayListOf<Any>()
                    ))
                }

            }
        }
        // Set after the when block, so the key is present in every mode, possibly as an empty
        // list.
        map["correct_detail"] = detailArray

        HttpProxy.proxy?.post(HttpUrl.URL_CORRECT,
                map,
                object : CallBackImp<JSONObject?>() {
                    override fun onSuccess(result: JSONObject?) {
                        // Only these four modes react to success. Any other submit value completes
                        // silently.
                        when (submit) {
                            "" -> {
                                // Updates the caller's bean in place so its local ignore flag
                                // matches what the server now holds, then tells the child view the
                                // question is no longer ignored.
                                singleQuest!!.is_ignored = "0"
                                (view() as DoCorrectPaperContract.DoCorrectPaperChildView?)?.isIgnoreQuest(false)
                            }
                            "single" -> {
                                // Only "single" shows a success message before notifying the child
                                // view, and it passes the mode string along.
                                view()?.showMessage("提交成功!")
                                (view() as DoCorrectPaperContract.DoCorrectPaperChildView?)?.submitCorrectPaperSuccess(submit)
                            }
                            "done" -> {
                                (view() as DoCorrectPaperContract.DoCorrectPaperView?)?.submitAllPaperSuccess()
                            }
                            "ignore" -> {
                                // Mirror of the "" branch: marks the same bean object as ignored
                                // before updating the child view.
                                singleQuest!!.is_ignored = "1"
                                (view() as DoCorrectPaperContract.DoCorrectPaperChildView?)?.isIgnoreQuest(true)
                                view()?.showMessage("已忽略!")
                            }
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }

                },
                object : TypeReference<JSONObject>() {}.type,
                view()?.getLifeCycycle()
        )
    }

    /**
     * Posts the overall paper comment for one user paper. An empty comment string is still sent.
     */
    fun submitPaperLastComment(user_paper_id: String?, comment: String) {
        if (user_paper_id.isNullOrEmpty()) {
            view()?.showMessage("试卷ID不能为空!")
            return
        }

        HttpProxy.proxy?.post(HttpUrl.URL_CORRECT_EVALUATE,
                hashMapOf("user_paper_id" to user_paper_id, "paper_comment" to comment),
                object : CallBackImp<JSONObject?>() {
                    override fun onSuccess(result: JSONObject?) {
                        view()?.showMessage("提交成功")
                        val paperView = view()
                        // The type check means any view that is not DoCorrectPaperView gets only
                        // the message, without the success callback.
                        if (paperView is DoCorrectPaperContract.DoCorrectPaperView) {
                            paperView.submitPaperCommentSuccess()
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }

                },
                object : TypeReference<JSONObject>() {}.type,
                view()?.getLifeCycycle()
        )
    }

    fun loadPaperLastComment(user_paper_id: String?) {
        if (user_paper_id.isNullOrEmpty()) {
            view()?.showMessage("试卷ID不能为空!")
            return
        }

        // This GET names its parameter "userPaperId", while the other requests here use
        // "user_paper_id".
        HttpProxy.proxy?.get(HttpUrl.URL_CORRECT_EVALUATE,
                hashMapOf("userPaperId" to user_paper_id),
                object : CallBackImp<JSONObject?>() {
                    override fun onSuccess(result: JSONObject?) {
                        // A null result yields an empty comment. A result without "paper_comment"
                        // makes org.json's getString throw, so the view callback below is not
                        // reached.
                        val comment = result?.getString("paper_comment") ?: ""
                        (view() as DoCorrectPaperContract.DoCorrectPaperView?)?.getPaperComment(comment)
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }

                },
                object : TypeReference<JSONObject>() {}.type,
                view()?.getLifeCycycle()
        )
    }
}
