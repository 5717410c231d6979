/*
 * One chat record; ServiceDataViewModel parses lists of it with Gson, and MsgAdapter picks the
 * bubble side from direction.
 */
package com.galdetia.chatmodule

data class ChatContentData(
        var chats_id:Int? = null,
        var consultant_id:Int? = null,
        var gm_id:Int? = null,
        var content:String? = null,
        val create_time:String? = null, // 物理创建日期
        val direction:String? = null, //- `to_consultant` 用户 -> 客服
        val order_id: Int? = null,
        val state:String? = null,
        val user_id:Int? = null
)
