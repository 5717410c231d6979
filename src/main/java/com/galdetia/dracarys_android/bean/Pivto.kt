/*
 * Plain data holder for a consultant id, a service id, a price string and an add time.
 */
package com.galdetia.dracarys_android.bean

data class Pivto ( val add_time : Int? ,
                   val consultant_id : Int? ,
                   val id : Int?,
                   val  price :String?,
val service_id : Int?
)
