/*
 * Holds an answer card screen's state in two LiveData holders, each created on first access: a
 * list of attached file paths and a submit-state map. Callers add or remove paths and count
 * unanswered questions, then call submitAnswer, which builds a request map from selected question
 * answers and the path list and posts it through HttpProxy. The callback writes "state", plus
 * "msg" on failure, into that map and reassigns it so observers see the result.
 */
package com.galdetia.dracarys_android.ui.test.detail.answer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.bean.QuestionData
import com.galdetia.dracarys_android.net.CallBackImp

import java.util.TreeMap

import org.json.JSONObject

class AnserCardViewModel : ViewModel() {

    private var other_anser: MutableLiveData<ArrayList<String>>? = null
    fun getOtherAnswer(): MutableLiveData<ArrayList<String>> {
        if (other_anser == null) {
            other_anser = MutableLiveData(ArrayList())
        }
        return other_anser!!
    }

    fun addAnswerPath(filePath: String) {
        getOtherAnswer().value?.add(filePath)
        // Reassigning the same list is what notifies observers, since adding to it alone does not.
        getOtherAnswer().value = getOtherAnswer().value
    }

    fun removeAnswerPath(filePath: String) {
        // ArrayList.remove drops only the first matching entry, so a path added twice stays once.
        getOtherAnswer().value?.remove(filePath)
        getOtherAnswer().value = getOtherAnswer().value
    }

    /**
     * Answers "A", "" and null count as 2 unanswered.
     */
    fun getUnAnswerNum(_list: ArrayList<QuestionData>): Int {
        return _list.count {
            it.user_answer.isNullOrEmpty()
        }
    }

    private var submitState: MutableLiveData<HashMap<String, Any>>? = null
    fun getSubmitState(): MutableLiveData<HashMap<String, Any>> {
        if (submitState == null) {
            submitState = MutableLiveData(HashMap())
        }
        return submitState!!
    }

    fun submitAnswer(user_paper_id: Int, _chs_answer: ArrayList<QuestionData>, lifecycle: Lifecycle) {
        val map = HashMap<String, Any>()
        map["user_paper_id"] = user_paper_id
        val tree_map = TreeMap<String, String>()
        // Only topics 1, 2, 3, 4 and 9 go into chs_answer; other questions are left out of it.
        _chs_answer.filter {
            it.topic == 1
                    || it.topic == 2
                    || it.topic == 3
                    || it.topic == 4
                    || it.topic == 9
        }.forEach {
            // A null reserved_field_index throws here; equal indexes overwrite, and string keys
            // sort as "10" before "2".
            val key = it.reserved_field_index!!.toString()
            val value = it.user_answer ?: ""
            tree_map[key] = value
        }
        map["chs_answer"] = tree_map

        val other_file = getOtherAnswer().value ?: arrayListOf()
        map["other_answer"] = other_file

        Logger.e("Test", "anwser====  $map")
        HttpProxy.proxy?.post(HttpUrl.URL_SUBMIT_ANSWER, map, object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                // The map is reused, so a "msg" from an earlier failure remains after a later
                // success.
                getSubmitState().value?.put("state", true)
                getSubmitState().value = getSubmitState().value
            }

            override fun onFail(msg: String?) {
                getSubmitState().value?.put("state", false)
                getSubmitState().value?.put("msg", msg ?: "")
                getSubmitState().value = getSubmitState().value
            }
        }, SubmitAnswerTypeReference().type, lifecycle)
    }

}
