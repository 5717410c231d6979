/*
 * Exposes toCourseDetailActivity through a companion object, and calling it performs no action.
 */
package com.galdetia.dracarys_android.utils

class IntentUtils {

    companion object{

        fun toCourseDetailActivity() {

        }

    }


}
