/*
 * Walks the digits left to right, writing each nonzero digit with its place unit; negatives get a
 * leading 负.
 */
package com.galdetia.commonlib.utils

/** Writes a number in Chinese numerals, e.g. 1 -> 一, 12 -> 十二, 105 -> 一百零五. */
object NumberToChineseUtil {
    private val digits = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    /**
     * units[k] belongs to the digit k places from the right, and ten entries cover any Int.
     */
    private val units = arrayOf("", "十", "百", "千", "万", "十", "百", "千", "亿", "十")

    @JvmStatic
    fun intToChinese(number: Int): String {
        if (number == 0) return digits[0]
        val s = number.toString().trimStart('-')
        val sb = StringBuilder(if (number < 0) "负" else "")
        var zero = false
        for (i in s.indices) {
            val d = s[i] - '0'
            val unit = units[s.length - 1 - i]
            if (d == 0) {
                zero = true
                // Keeps 万 or 亿 after a zero, so 1000000 reads 一百万.
                if (unit == "万" || unit == "亿") sb.append(unit)
            } else {
                // Writes one 零 for any run of zeros, e.g. 1005 → 一千零五.
                if (zero) sb.append(digits[0])
                zero = false
                sb.append(digits[d]).append(unit)
            }
        }
        val out = sb.toString()
        // 10..19 are read 十, 十一 ... rather than 一十
        return if (s.length == 2 && s[0] == '1') out.replaceFirst("一十", "十") else out
    }
}
