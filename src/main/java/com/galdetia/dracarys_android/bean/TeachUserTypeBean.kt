/*
 * Immutable holder for a user type's id, name and description, all nullable.
 */
package com.galdetia.dracarys_android.bean

data class TeachUserTypeBean(val user_type_desc: String?, val user_type_id: String?, val user_type_name: String?)
