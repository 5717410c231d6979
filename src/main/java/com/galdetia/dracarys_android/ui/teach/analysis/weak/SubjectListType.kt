/*
 * Gson TypeToken capturing ArrayList<TeachSubjectBean> for parsing the subject "list" array.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import com.google.gson.reflect.TypeToken
import com.galdetia.dracarys_android.bean.TeachSubjectBean

class SubjectListType : TypeToken<ArrayList<TeachSubjectBean>>()
