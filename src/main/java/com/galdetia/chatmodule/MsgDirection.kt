/*
 * Direction strings for ChatContentData.direction; MsgAdapter treats only TO_USER as an incoming
 * bubble.
 */
package com.galdetia.chatmodule

object MsgDirection {

    /**
     * 用户给客服发消息
     * */
    const val TO_CONSULTANT = "to_consultant"
    /**
     * 用户给陪玩发
     * */
    const val TO_GM = "to_gm"
    /**
     * 发给用户的消息
     * */
    const val TO_USER = "to_user"
}
