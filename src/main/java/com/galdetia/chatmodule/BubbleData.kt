/*
 * The hex flag selects whether strContent or byteContent carries the bubble's message.
 */
package com.galdetia.chatmodule

data class BubbleData(
    val sender: Int,
    val strContent: String?,
    val byteContent: ByteArray?,
    val hex: Boolean, //是字符还是字节数组
    val time: Long
) {
}
