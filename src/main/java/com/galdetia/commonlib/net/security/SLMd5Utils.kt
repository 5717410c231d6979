/*
 * Builds an MD5 signature for request parameters. md5Params turns a map into Param key/value
 * strings, and getParamsSign adds an api_key entry and merges bracketed keys such as "a[b]" into
 * one JSON-like entry per prefix. It then sorts by key and joins only the values, and stringToMD5
 * hashes that text into a 32-digit lowercase hex string. The object keeps no state between calls,
 * so the result depends only on the input and BuildConfig.API_KEY.
 */
package com.galdetia.commonlib.net.security

import com.google.gson.Gson
import com.galdetia.commonlib.BuildConfig
import com.galdetia.commonlib.utils.Logger
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SLMd5Utils {
    private const val TAG = "SLMd5Utils"

    /**
     * Map and List values are written as JSON with Gson and everything else goes through toString,
     * so a nested map {x=1} adds its JSON text, not its toString form.
     */
    fun md5Params(param: Map<String, Any>): String {
        val params = ArrayList<Param>()
        for (mutableEntry in param) {
            if (mutableEntry.value is Map<*, *>) {
                val p = Param(
                    mutableEntry.key,
                    Gson().toJson(mutableEntry.value)
                )
                params.add(p)
            } else if (mutableEntry.value is List<*>) {
                val p = Param(
                    mutableEntry.key,
                    Gson().toJson(mutableEntry.value)
                )
                params.add(p)
            } else {
                val p = Param(
                    mutableEntry.key,
                    mutableEntry.value.toString()
                )
                params.add(p)
            }
        }
        return getParamsSign(params)
    }


    /**
     * 将形如 "a[b]" 的参数合并为以 "a" 为键、JSON 对象为值的参数
     */
    fun exchangeParams(paramList: List<Param>): List<Param> {
        // Each distinct text before the first "[" becomes a group; for keys "a[b]", "a[c]" and "x"
        // this list holds only "a".
        val nestedKeys = ArrayList<String>()
        for (param in paramList) {
            if (param.key.contains("[")) {
                val s = param.key.split("\\[".toRegex()).toTypedArray()
                if (!nestedKeys.contains(s[0])) {
                    nestedKeys.add(s[0])
                }
            }
        }
        if (nestedKeys.size == 0) {
            // With no bracketed keys the input list itself comes back unchanged.
            return paramList
        }

        val nestedJsons = HashMap<String, String>()
        for (key in nestedKeys) {
            nestedJsons[key] = "{"
        }

        for (param in paramList) {
            for (key in nestedKeys) {
                // Only keys that open with the prefix and a "[" join that group.
                if (param.key.startsWith("$key[")) {
                    // Removes the prefix and every bracket, so "a[b][c]" becomes "bc"; a null
                    // value adds an empty string.
                    val detailKey = param.key.removePrefix(key).replace("[", "")
                        .replace("]", "")
                    val detailValue = param.value ?: ""
                    var json = nestedJsons[key]
                    // A comma goes in only when the text does not end with "{" or ",", so the
                    // first member follows "{" directly; values are quoted as they stand.
                    json = if (json!!.endsWith(",") || json.endsWith("{")) {
                        "$json\"$detailKey\":\"$detailValue\""
                    } else {
                        "$json,\"$detailKey\":\"$detailValue\""
                    }
                    nestedJsons[key] = json
                }
            }
        }

        for ((key, value) in nestedJsons) {
            nestedJsons[key] = "$value}"
        }

        // The result keeps the plain params and then adds one entry per group, so a[b]=1, a[c]=2
        // and x=3 become x=3 and a={"b":"1","c":"2"}; group order follows HashMap iteration, which
        // the sort in getParamsSign removes.
        val omitKeyList = ArrayList<Param>()
        for (param in paramList) {
            var skip = false
            for (key in nestedKeys) {
                if (param.key.startsWith("$key[")) {
                    skip = true
                }
            }

            if (!skip) {
                omitKeyList.add(param)
            }
        }
        for ((key, value) in nestedJsons) {

            val p = Param(key, value)

            omitKeyList.add(p)
        }

        return omitKeyList
    }

    fun getParamsSign(params: List<Param>): String {
        val paramList = ArrayList(params)
        // api_key is added to a copy, so the caller's list is not changed, and it is sorted like
        // any other key.
        paramList.add(Param("api_key", BuildConfig.API_KEY))
        val exchangeList = exchangeParams(paramList)
            .sortedWith(Comparator { param1, param2 -> param1.key.compareTo(param2.key) })
        val sb = StringBuilder()
        // Only values are joined, with no separator, so key names affect the signature only
        // through the sort order.
        for (p in exchangeList) {
            sb.append(p.value)
        }
        return stringToMD5(sb.toString())
    }


    fun stringToMD5(plainText: String): String {
        val secretBytes: ByteArray
        try {
            val md = MessageDigest.getInstance("md5")
            // Kotlin's toByteArray encodes the text as UTF-8.
            secretBytes = md.digest(plainText.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("没有这个md5算法！")
        }

        // Signum 1 reads the digest as a positive number, and toString(16) drops leading zeros; a
        // digest starting with byte 0x0f gives 31 digits, and the loop adds one "0" to make 32.
        var md5code = BigInteger(1, secretBytes).toString(16)
        for (i in 0 until 32 - md5code.length) {
            md5code = "0$md5code"
        }
        Logger.e("Test", "md5Code===$md5code")
        return md5code
    }


}
