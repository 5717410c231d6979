package com.galdetia.commonlib.net.security

import com.galdetia.commonlib.base.BaseApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigInteger
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class SLMd5UtilsTest {

    private fun md5(s: String) =
        String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())))

    @Test
    fun signIsMd5OfValuesSortedByKeyWithApiKeyAndJsonForCollections() {
        val param = linkedMapOf<String, Any>("page" to 2, "keyword" to "数学", "ids" to listOf(3, 1), "filter" to mapOf("a" to 1))
        // keys sorted: api_key, filter, ids, keyword, page
        val expected = md5("YOUR_API_KEY" + """{"a":1}""" + "[3,1]" + "数学" + "2")
        assertEquals(expected, SLMd5Utils.md5Params(param))
    }

    @Test
    fun bracketKeysAreFoldedIntoOneJsonParam() {
        // "username" only starts like the group "user" and stays a param of its own
        val param = linkedMapOf<String, Any>("user[name]" to "li", "user[age]" to 9, "user[user_id]" to 7, "c" to 3, "username" to "lee")
        val expected = md5("YOUR_API_KEY" + "3" + """{"name":"li","age":"9","user_id":"7"}""" + "lee")
        assertEquals(expected, SLMd5Utils.md5Params(param))
    }

    @Test
    fun md5KeepsLeadingZeros() {
        // md5("27") = 02e74f10...: the leading zero is kept, 32 hex characters
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", SLMd5Utils.stringToMD5("27"))
    }
}
