/*
 * Its type property supplies the JSONObject response type passed with the weak-list request.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import com.galdetia.commonlib.net.TypeReference
import org.json.JSONObject

class WeakJsonTypeRef : TypeReference<JSONObject>()
