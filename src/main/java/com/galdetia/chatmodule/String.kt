/*
 * Converts a hex string into bytes, two digits per byte, ignoring spaces and case; "A1" gives 10
 * shl 4 or 1 = 161, stored as -95.
 */
package com.galdetia.chatmodule

private const val HEX_CHARS = "0123456789ABCDEF"

fun String.hexStringToByteArray() : ByteArray {
    val string = replace(" ","")
    string.run{
        // Pad odd-length input with a trailing nibble
        if(length%2>0){
            // Odd lengths get an F appended, so "ABC" becomes "ABCF" and yields two bytes.
            return (string + "F").hexStringToByteArray()
        }
    }
    val result = ByteArray(string.length / 2)
    val nibble = IntArray(string.length)
    for (n in string.indices step 2) {
        nibble[n] = HEX_CHARS.indexOf(string[n].uppercaseChar()) shl 4
        nibble[n+1] = HEX_CHARS.indexOf(string[n+1].uppercaseChar())
        result[n shr 1] = (nibble[n] or nibble[n+1]).toByte()
    }
    return result
}
