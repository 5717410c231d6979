/*
 * Gives submitAnswer's post call the JSONObject result type it passes on.
 */
package com.galdetia.dracarys_android.ui.test.detail.answer

import com.galdetia.commonlib.net.TypeReference

import org.json.JSONObject

class SubmitAnswerTypeReference : TypeReference<JSONObject>() {
}
