/*
 * Chat record type that adds a gm_id fixed at construction.
 */
package com.galdetia.chatmodule

class ChatWithGmData(val gm_id :Int) : ChatDataBase() {
}
