/*
 * Gson TypeToken capturing ArrayList<TeachGradeBean> so loadGrade can deserialize the grade array.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import com.google.gson.reflect.TypeToken
import com.galdetia.dracarys_android.bean.TeachGradeBean

class GradeListType : TypeToken<ArrayList<TeachGradeBean>>()
