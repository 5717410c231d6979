/*
 * Loads a paper's questions, either the plain paper or its graded analysis, from HTTP, and
 * publishes them to the screen through LiveData. Each load flattens the question tree into
 * answerList, which holds only leaf questions. Each leaf gets a sequential number in
 * reserved_field_index. Progress values are 1-based numbers into that list, so answerList[n-1] is
 * question n. A load or loadQuestData must set currentProgress before the getters, collectQuestion
 * or changeAnswer run. Collecting and answering change entries of answerList in place.
 */
package com.galdetia.dracarys_android.ui.test.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.bean.QuestBean
import com.galdetia.dracarys_android.bean.QuestionData
import org.json.JSONObject
import com.galdetia.dracarys_android.net.CallBackImp

class QuestViewModel : ViewModel() {

    companion object {
        /**
         * Paired keys for the progress maps: each *_VALUE entry holds an Int, and each *_DESC
         * entry holds the same number as text zero-padded to two digits.
         */
        val KEY_CUR_PROGRESS_DESC = "cur_progress_desc"

        val KEY_CUR_PROGRESS_VALUE = "cur_progress_value"

        val KEY_MAX_PROGRESS_DESC = "max_progress_desc"

        val KEY_MAX_PROGRESS_VALUE = "max_progress_value"

    }

    var TYPE_DO = 0
    var TYPE_CONTINUE_DO = 1
    var TYPE_RE_DO = 2
    var TYPE_ANSWER_ANALYSIZE = 3
    var TYPE_QUERY_ANALYSIZE = 4

    var type = 0

    /**
     * Leaf questions in display order, rebuilt by each load; the entry at index i carries
     * reserved_field_index i+1.
     */
    var answerList = ArrayList<QuestionData>()

    /**
     * Replaced by the "images" array of each analysis response.
     */
    var userAnswerImgs = ArrayList<String>()

    /**
     * The cast assumes currentProgress already holds a map with an Int under this key; with no map
     * published, the null is cast to Int and throws.
     */
    fun getCurProgressValue(): Int {
        return currentProgress.value?.get(KEY_CUR_PROGRESS_VALUE) as Int
    }

    fun getMaxProgressValue(): Int {
        return maxProgress.value?.get(KEY_MAX_PROGRESS_VALUE) as Int
    }

    /**
     * Progress is 1-based, so progress 3 reads answerList[2].
     */
    fun getCurrentQuestData(): QuestionData {
        return answerList[getCurProgressValue() - 1]
    }

    /**
     * has_collection is nullable; only exactly 1 counts as collected, so null and 0 both give
     * false.
     */
    fun getCollectionState(): Boolean {
        var hasCollectin = getCurrentQuestData().has_collection
        return hasCollectin != null && hasCollectin == 1
    }


    val  questInfo = MutableLiveData<QuestBean>()

    /**
     * Maps keyed by KEY_CUR_PROGRESS_* and KEY_MAX_PROGRESS_*; observers read both the number and
     * its padded text.
     */
    val currentProgress = MutableLiveData<HashMap<String,Any?>>()

    val maxProgress = MutableLiveData<HashMap<String,Any?>>()

    /**
     * Carries failure text and also the collect and uncollect status messages from
     * collectQuestion.
     */
    val error = MutableLiveData<String>()

    val collectState = MutableLiveData<Boolean>()

    /**
     * Mutates the existing map, or a new one if none exists, then assigns it back so observers are
     * notified; for example, position 7 stores "07" and 7, and 12 stores "12" and 12.
     */
    @Synchronized
    fun changeCurentProgress(position : Int){
        var progressMap = currentProgress.value ?: HashMap<String,Any?>()

        Logger.e("Test","position===="+position)
        val desc =  if(position < 10)StringBuilder("0").append(position).toString() else position.toString()
        progressMap.put(KEY_CUR_PROGRESS_DESC,desc)
        progressMap.put(KEY_CUR_PROGRESS_VALUE,position)
        currentProgress.value = progressMap

    }

    fun changeCollectState(state : Boolean){
        collectState.value = state
    }


    /**
     * Sends a GET with edu_paper_id, and the proxy receives the lifecycle. On success, Gson maps
     * the whole response onto QuestBean before numbering.
     */
    fun getPaperDetail(edu_paper_id: Int,lifecycle: Lifecycle){
        HttpProxy.getProxy()?.run {
            val url = HttpUrl.URL_PAPER_DETAIL
            val  params = hashMapOf<String,Any>(
                "edu_paper_id" to (edu_paper_id)
            )

            var icallBack :ICallBack<JSONObject> = object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    var gson = Gson()
                    var questBean = gson.fromJson(result.toString(),QuestBean::class.java)


                    // Worked example: parents A (no children), B (children b1, b2) and C give A=1,
                    // B=2, b1=2, b2=3, C=4. The list becomes [A, b1, b2, C] and questNum ends at
                    // 4, matching the list size. If question_data is null or empty, questNum stays
                    // 1 while no entry is added.
                    var questNum = 1;
                    answerList.clear()

                    // Number questions in order; a parent with children shares its number with its first child
                    questBean.question_data?.forEachIndexed {
                        parentIndex, questionData ->
                            questionData.reserved_field_index = questNum
                        Logger.e("Test","parentNum..."+questNum)
                            if(questionData.question_children == null || questionData.question_children.isEmpty()){
                                // answerList holds only leaf questions: childless parents and all
                                // children. Each load starts it afresh.
                                answerList.add(questionData)
                            }

                            questionData.question_children?.forEachIndexed{ index, it->
                                it.reserved_field_index = questNum
                                answerList.add(it)
                                Logger.e("Test","childNum..."+questNum)
                                // Numbers advance only between children. The step after the last
                                // child comes from the parent increment below, so each leaf takes
                                // exactly one number.
                                if(index < questionData.question_children.size -1){
                                    questNum = questNum + 1
                                }

                            }
                            // There is no step after the last parent, so questNum ends as the last
                            // number, which is also the leaf count.
                            if (parentIndex < questBean.question_data!!.size-1 ){
                                questNum = questNum + 1
                            }
                    }

                    // Every load restarts at question 1. The maximum comes from the final
                    // questNum; for example, 4 gives 4 and "04".
                    currentProgress.value = hashMapOf<String,Any?>(KEY_CUR_PROGRESS_VALUE to 1, KEY_CUR_PROGRESS_DESC to "01")
                    maxProgress.value = hashMapOf<String,Any?>(KEY_MAX_PROGRESS_VALUE to questNum, KEY_MAX_PROGRESS_DESC to if(questNum < 10) "0$questNum" else questNum.toString())
                        // questInfo is assigned last, so its observers see answerList and both
                        // progress maps already filled.
                        questInfo.value = questBean
                }

                override fun onFail(msg: String?) {

                    // A null message is published as an empty string.
                    error.value = msg?: ""

                }

            }

            get(url, params, icallBack, object : TypeReference<JSONObject>() {}.type,lifecycle)
        }
    }


    /**
     * Fetches the graded answers for user_paper_id. The response must hold "images" and "list"
     * arrays, because getJSONArray throws JSONException when a key is absent.
     */
    fun queryQuestAnalyzi(user_paper_id: Int,lifecycle: Lifecycle){
        HttpProxy.getProxy()?.run {
            val url = HttpUrl.URL_PAPER_ANALYSISL
            val  params = hashMapOf<String, Any>(
                "user_paper_id" to (user_paper_id)
            )

            var icallBack : ICallBack<JSONObject> = object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {

                    var jsonImgs = result?.getJSONArray("images")
                    userAnswerImgs = Gson().fromJson<ArrayList<String>>(
                        jsonImgs.toString(), object : TypeToken<ArrayList<String>>() {}.type)

                    var jsonArray = result?.getJSONArray("list")



                   var list = Gson().fromJson<ArrayList<QuestionData>>(
                        jsonArray.toString(), object : TypeToken<ArrayList<QuestionData>>() {}.type)


                    // This pass only logs answer and score fields for each leaf question and
                    // changes no state.
                    list.forEach {

                                if (it.question_children == null || it.question_children.isEmpty()) {
                                    Logger.e("Test","answer_id:${it.answer_id}   question_answer:${it.question_answer}     user_answer:${it.user_answer}" +
                                            "  quest_score:${it.question_score}   user_score:${it.user_score}"
                                    )
                                }

                        it.question_children?.forEachIndexed{ index, questionData ->
                            Logger.e("Test","answer_id:${questionData.answer_id}   question_answer:${questionData.question_answer}     user_answer:${questionData.user_answer}" +
                                        "  quest_score:${questionData.question_score}   user_score:${questionData.user_score}"
                            )
                        }
                    }





                    // Only question_data and the paper id are filled. The numbering below repeats
                    // getPaperDetail, and the review starts at question 1.
                    var questBean = QuestBean(null,null,null,list,user_paper_id,null)

                    var questNum = 1;
                    answerList.clear()

                    questBean.question_data?.forEachIndexed {
                                parentIndex, questionData ->
                            questionData.reserved_field_index = questNum
                            if(questionData.question_children == null || questionData.question_children.isEmpty()){
                                answerList.add(questionData)
                            }

                            questionData.question_children?.forEachIndexed{ index, it->
                                it.reserved_field_index = questNum
                                answerList.add(it)
                                if(index < questionData.question_children.size -1){
                                    questNum = questNum + 1
                                }
                            }

                        if (parentIndex < questBean.question_data!!.size-1 ){
                            questNum = questNum + 1
                        }

                    }
                    // As in getPaperDetail, progress restarts at 1 and the maximum equals the leaf
                    // count.
                    currentProgress.value = hashMapOf<String,Any?>(KEY_CUR_PROGRESS_VALUE to 1, KEY_CUR_PROGRESS_DESC to "01")
                    maxProgress.value = hashMapOf<String,Any?>(KEY_MAX_PROGRESS_VALUE to questNum, KEY_MAX_PROGRESS_DESC to if(questNum < 10) "0$questNum" else questNum.toString())
                    questInfo.value = questBean
                }

                override fun onFail(msg: String?) {

                    error.value = msg?: ""

                }

            }

            get(url, params, icallBack, object : TypeReference<JSONObject>() {}.type,lifecycle)
        }
    }


    /**
     * Shows one question at progress 1. It appends without clearing answerList and leaves
     * maxProgress unchanged.
     */
    fun loadQuestData(questData: QuestionData){
        currentProgress.value = hashMapOf<String,Any?>(KEY_CUR_PROGRESS_VALUE to 1, KEY_CUR_PROGRESS_DESC to "01")
        answerList.add(questData)
    }


    /**
     * Posts question_id as a toggle. The response's boolean "result" gives the new state, and the
     * question is found from the progress at response time, not at call time.
     */
    fun collectQuestion(question_id: Int,lifcycle: Lifecycle){
        HttpProxy.getProxy()?.let{
            var url = HttpUrl.URL_COLLECTION_QUESTION
            var  params = hashMapOf<String,Any>(
                            "question_id" to (question_id)
                    )
            var observer = object : CallBackImp<JSONObject>(){
                override fun onSuccess(result: JSONObject?) {
                    // A null result fails this test and takes the uncollect branch. A result
                    // without a "result" key makes getBoolean throw.
                    if(result?.getBoolean("result") == true){
                        error.value = "收藏成功!"
                        // Marks the question in answerList in place, so getCollectionState agrees
                        // with collectState.
                        getCurrentQuestData().has_collection = 1
                        changeCollectState(true)
                    }else{
                        error.value = "取消收藏!"
                        getCurrentQuestData().has_collection = 0
                        changeCollectState(false)
                    }
                }

                override fun onFail(msg: String?) {
                    // A null message falls back to a fixed failure text.
                    error.value = msg ?: "收藏失败!"
                }

            }

            it.post(url,params,observer,object : TypeToken<JSONObject>(){}.type,lifcycle)
        }

    }


    /**
     * Finds the question by its number, not by object identity. Leaf numbers are distinct, so at
     * most one entry matches, and with no match nothing changes. Only user_answer is copied.
     */
    fun changeAnswer(answer :QuestionData){

        var cur_Quest :QuestionData? = answerList.firstOrNull {
            it.reserved_field_index == answer.reserved_field_index
        }
        cur_Quest?.user_answer =  answer.user_answer

        Logger.e("Test","answer..."+answer.user_answer)
    }
}
