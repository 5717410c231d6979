/*
 * Its type property supplies the JSONObject response type passed with the subject request.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import com.galdetia.commonlib.net.TypeReference
import org.json.JSONObject

class SubjectJsonTypeRef : TypeReference<JSONObject>()
