/*
 * Chat record type that adds a consultant_id fixed at construction.
 */
package com.galdetia.chatmodule

class ChatWithConsultantData(val consultant_id:Int) : ChatDataBase() {

}
