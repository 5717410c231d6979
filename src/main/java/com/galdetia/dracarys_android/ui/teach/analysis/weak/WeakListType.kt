/*
 * Its type tells Gson to read the weak "list" array as ArrayList<CheckPointDataBean>.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import com.galdetia.commonlib.net.TypeReference
import com.galdetia.dracarys_android.bean.CheckPointDataBean

class WeakListType : TypeReference<ArrayList<CheckPointDataBean>>()
