/*
 * Shared chat fields; only chats_id and content can be assigned from outside, because the rest
 * have private setters.
 */
package com.galdetia.chatmodule

open class ChatDataBase {

    var chats_id:Int? = null
    var content:String? = null

    var create_time:String? = null
        private set // 物理创建日期
    var direction:String? = null //- `to_consultant` 用户 -> 客服
        private set
    var order_id: Int? = null
        private set
    var  state:String? = null
        private set
    var user_id:Int? = null
        private set
}
