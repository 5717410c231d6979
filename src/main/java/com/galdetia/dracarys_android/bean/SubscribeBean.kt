/*
 * Mutable holder for a user's nickname, avatar, praise count and subscription value.
 */
package com.galdetia.dracarys_android.bean

data class SubscribeBean(var nickname: String, var avatar: String,var praise: Int, var be_subscribe: String)
