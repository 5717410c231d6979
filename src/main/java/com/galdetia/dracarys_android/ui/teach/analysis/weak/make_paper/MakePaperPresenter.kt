/*
 * Loads the option lists for building a practice paper from HTTP endpoints and posts the finished
 * paper. Each option kind is kept twice: a bean list parsed with Gson and a parallel list of
 * display labels, filled in the same order so an index picked in the label list maps back to the
 * bean at that index. loadData starts five independent requests. When the district request
 * succeeds, it chains to loadOtherData with the first district id, and that in turn chains to
 * loadCheckPoint2 with the first checkpoint id. Failures reach the user through the view's
 * showMessage, and every request is passed the view's lifeCycycle.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.make_paper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.bean.TeachPaperCheckPoint2Bean
import com.galdetia.dracarys_android.bean.TeachPaperCheckPointBean
import com.galdetia.dracarys_android.bean.TeachPaperDifficultyBean
import com.galdetia.dracarys_android.bean.TeachPaperDistrictBean
import com.galdetia.dracarys_android.bean.TeachPaperQuestCategoryBean
import com.galdetia.dracarys_android.bean.TeachPaperQuestTypeBean
import com.galdetia.dracarys_android.bean.TeachPaperSourceBean
import com.galdetia.dracarys_android.bean.TeachPaperTypeBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.net.CallBackImp

import org.json.JSONArray
import org.json.JSONObject

class MakePaperPresenter : BasePresenter<MakePaperView>() {

    /**
     * Paired with gradeStrList. Each grade_name is added in list order, with an empty string when
     * null, so both lists keep the same length and index positions.
     */
    var gradeList = ArrayList<TeachGradeBean>()
    var gradeStrList = ArrayList<String>()

    var subjectList = ArrayList<TeachSubjectBean>()
    var subjectStrList = ArrayList<String>()

    var districtList = ArrayList<TeachPaperDistrictBean>()
    var districtStrList = ArrayList<String>()

    /**
     * Fixed labels built here rather than fetched, so no request fills or changes this list.
     */
    var semesterList = arrayListOf("上学期", "下学期", "未指定")

    var difficultyList = ArrayList<TeachPaperDifficultyBean>()
    var difficultyStrList = ArrayList<String>()

    var sourceList = ArrayList<TeachPaperSourceBean>()
    var sourceStrList = ArrayList<String>()

    var questTypeList = ArrayList<TeachPaperQuestTypeBean>()
    var questTypeStrList = ArrayList<String>()

    var questCategoryList = ArrayList<TeachPaperQuestCategoryBean>()
    var questCategoryStrList = ArrayList<String>()

    var checkPointList = ArrayList<TeachPaperCheckPointBean>()
    var checkPointStrList = ArrayList<String>()

    var paperTypeList = ArrayList<TeachPaperTypeBean>()
    var paperTypeStrList = ArrayList<String>()

    var checkPoint2List = ArrayList<TeachPaperCheckPoint2Bean>()
    var checkPoint2StrList = ArrayList<String>()

    /**
     * The requests are fired without waiting on each other, so they complete in whatever order the
     * network returns them. No list should be assumed filled when this returns.
     */
    fun loadData() {
        loadGrade()
        loadSubjects()
        loadPaperDifficulty()
        loadPaperType()
        loadPaperDistrict()
    }

    fun loadGrade() {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_TEACH_GRADE, object : CallBackImp<JSONObject?>() {
            override fun onSuccess(result: JSONObject?) {
                val listJson = result?.getJSONArray("list")
                // Parses the array under "list" with a TypeToken so Gson keeps the generic element
                // type. The field is replaced with a new list object rather than filled in place.
                gradeList = Gson().fromJson<ArrayList<TeachGradeBean>>(listJson.toString(), object : TypeToken<ArrayList<TeachGradeBean>>() {}.type)
                for (item in gradeList) {
                    gradeStrList.add(item.grade_name ?: "")
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(if (msg.isNullOrEmpty()) "获取年级失败" else msg)
            }
        }, object : TypeReference<JSONObject?>() {}.type, view()?.lifeCycycle)
    }

    fun loadSubjects() {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_PAPER_SUBJECT_TEACHER, object : CallBackImp<JSONObject?>() {
            override fun onSuccess(result: JSONObject?) {
                result ?: return
                val listJson = result.getJSONArray("list") ?: JSONArray()
                // The response must be an object holding a "list" array; the parsed list replaces
                // subjectList before the removal below runs.
                subjectList = Gson().fromJson<ArrayList<TeachSubjectBean>>(listJson.toString(), object : TypeToken<ArrayList<TeachSubjectBean>>() {}.type)
                // Drop the first subject whose serial number is 0
                val iterator = subjectList.iterator()
                var item: TeachSubjectBean?
                while (iterator.hasNext()) {
                    item = iterator.next()
                    if (item.serial_no != null && item.serial_no == 0) {
                        iterator.remove()
                        break
                    }
                }
                // Labels are built after the removal so they stay index-aligned with the trimmed
                // subjectList.
                for (item in subjectList) {
                    subjectStrList.add(item.subject_name ?: "")
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject?>() {}.type, view()?.lifeCycycle)
    }

    fun loadPaperDistrict() {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_PAPER_REGION, object : CallBackImp<JSONObject?>() {
            override fun onSuccess(result: JSONObject?) {
                val listJson = result?.getJSONArray("list")
                districtList = Gson().fromJson<ArrayList<TeachPaperDistrictBean>>(listJson.toString(), object : TypeToken<ArrayList<TeachPaperDistrictBean>>() {}.type)
                for (item in districtList) {
                    districtStrList.add(item.paper_district_desc ?: "")
                }
                // Only the first district's id is used to load the dependent options, so the
                // source, type, category and checkpoint lists describe that district until
                // loadOtherData is called with another id.
                if (!districtList.isNullOrEmpty()) {
                    loadOtherData(districtList[0].paper_district_id)
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(if (msg.isNullOrEmpty()) "获取试卷地区失败" else msg)
            }
        }, object : TypeReference<JSONObject?>() {}.type, view()?.lifeCycycle)
    }

    fun loadPaperDifficulty() {
        // This endpoint answers with a bare array rather than an object, which is why both the
        // callback and the TypeReference use JSONArray.
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_PAPER_DIFFICULTY, object : CallBackImp<JSONArray?>() {
            override fun onSuccess(result: JSONArray?) {
                difficultyList = Gson().fromJson<ArrayList<TeachPaperDifficultyBean>>(result.toString(), object : TypeToken<ArrayList<TeachPaperDifficultyBean>>() {}.type)
                for (item in difficultyList) {
                    difficultyStrList.add(item.text ?: "")
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(if (msg.isNullOrEmpty()) "获取题目难易程度失败" else msg)
            }
        }, object : TypeReference<JSONArray?>() {}.type, view()?.lifeCycycle)
    }

    fun loadPaperType() {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_PAPER_TYPE, object : CallBackImp<JSONObject?>() {
            override fun onSuccess(result: JSONObject?) {
                result ?: return
                // The response is an object keyed by id-like strings. Each value is parsed into
                // one bean and the keys themselves are discarded.
                val iterator = result.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    var item: TeachPaperTypeBean = Gson().fromJson(result.getJSONObject(key).toString(), TeachPaperTypeBean::class.java)
                    paperTypeList.add(item)
                }
                // Labels are read from paperTypeList after the loop, so their order matches the
                // order of the beans added above.
                for (item in paperTypeList) {
                    paperTypeStrList.add(item.paper_type_name ?: "")
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(if (msg.isNullOrEmpty()) "获取学年失败" else msg)
            }
        }, object : TypeReference<JSONObject?>() {}.type, view()?.lifeCycycle)
    }

    fun loadCheckPoint2(checkPoint: String?) {
        // A null or empty checkpoint id skips the request and leaves the current second-level
        // lists as they are.
        if (checkPoint.isNullOrEmpty()) return
        HttpProxy.proxy?.get(HttpUrl.URL_PAPER_SECOND_POINT, hashMapOf("checkpoints" to checkPoint), object : CallBackImp<JSONArray?>() {
            override fun onSuccess(result: JSONArray?) {
                // The labels are cleared first so that switching checkpoints replaces the entries
                // instead of appending to them. The bean list is replaced by the assignment that
                // follows.
                checkPoint2StrList.clear()
                checkPoint2List = Gson().fromJson<ArrayList<TeachPaperCheckPoint2Bean>>(result.toString(), object : TypeToken<ArrayList<TeachPaperCheckPoint2Bean>>() {}.type)
                for (item in checkPoint2List) {
                    checkPoint2StrList.add(item.text ?: "")
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(if (msg.isNullOrEmpty()) "获取题目难易程度失败" else msg)
            }
        }, object : TypeReference<JSONArray?>() {}.type, view()?.lifeCycycle)
    }

    fun loadOtherData(district_id: String?) {
        // Without a district id the request is not sent; the user is told why and all dependent
        // lists stay unchanged.
        if (district_id.isNullOrEmpty()) {
            view()?.showMessage("试卷地区ID不能为空！")
            return
        }
        HttpProxy.proxy?.get(HttpUrl.URL_PAPER_SELECT, hashMapOf("district_id" to district_id), object : CallBackImp<JSONObject?>() {
            override fun onSuccess(result: JSONObject?) {
                result ?: return
                var listJson = result.getJSONArray("sourceList")
                // All four label lists are cleared up front so a reload for a different district
                // replaces the previous district's labels.
                sourceStrList.clear(); questTypeStrList.clear(); questCategoryStrList.clear(); checkPointStrList.clear()
                sourceList = Gson().fromJson<ArrayList<TeachPaperSourceBean>>(listJson.toString(), object : TypeToken<ArrayList<TeachPaperSourceBean>>() {}.type)
                for (item in sourceList) {
                    sourceStrList.add(item.template_name ?: "")
                }

                // Types, categories and checkpoints sit in one nested object under the key
                // "pointLIst", spelled exactly so. The org.json getters throw if any of these keys
                // is absent.
                var pointsJson = result.getJSONObject("pointLIst")
                listJson = pointsJson.getJSONArray("types")
                questTypeList = Gson().fromJson<ArrayList<TeachPaperQuestTypeBean>>(listJson.toString(), object : TypeToken<ArrayList<TeachPaperQuestTypeBean>>() {}.type)
                for (item in questTypeList) {
                    questTypeStrList.add(item.question_type_name ?: "")
                }
                listJson = pointsJson.getJSONArray("categories")
                questCategoryList = Gson().fromJson<ArrayList<TeachPaperQuestCategoryBean>>(listJson.toString(), object : TypeToken<ArrayList<TeachPaperQuestCategoryBean>>() {}.type)
                for (item in questCategoryList) {
                    questCategoryStrList.add(item.question_category_name ?: "")
                }
                listJson = pointsJson.getJSONArray("resultCheckpoints")
                checkPointList = Gson().fromJson<ArrayList<TeachPaperCheckPointBean>>(listJson.toString(), object : TypeToken<ArrayList<TeachPaperCheckPointBean>>() {}.type)
                for (item in checkPointList) {
                    checkPointStrList.add(item.text ?: "")
                }
                // The first checkpoint id drives the second-level checkpoint load, mirroring how
                // the first district drives this method.
                if (!checkPointList.isNullOrEmpty()) {
                    loadCheckPoint2(checkPointList[0].id)
                }
            }

            override fun onFail(msg: String?) {

            }
        }, object : TypeReference<JSONObject?>() {}.type, view()?.lifeCycycle)
    }

    /**
     * The caller builds the complete parameter map, which is posted unchanged. Success only shows
     * a confirmation and leaves every option list untouched.
     */
    fun submitPaper(param: HashMap<String, Any>) {
        HttpProxy.proxy?.post(HttpUrl.URL_PAPER_CHECKPOINT_CREATE, param, object : CallBackImp<JSONObject?>() {
            override fun onSuccess(result: JSONObject?) {
                view()?.showMessage("提交成功")
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject?>() {}.type, view()?.lifeCycycle)
    }
}
