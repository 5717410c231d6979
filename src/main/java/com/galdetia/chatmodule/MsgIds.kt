/*
 * Shared integer codes: the sender types double as MsgAdapter view types, and the websocket
 * foreground notification gets its channel and ID here.
 */
package com.galdetia.chatmodule

object MsgIds {
    /**
     * 消息类型： 接收方
     * */
    const val SENDER_SERVER = 1
    /**
     * 系统消息
     * */
    const val SENDER_SYSTEM = 2
    /**
     * 客户端
     * */
    const val SENDER_CLIENT = 3
    const val NOTIFICATION_CHANNEL_ID = "websocket"
    /**
     * WebSocket前台通知的ID
     * */
    const val NOTIFICATION_ID = 1
}
