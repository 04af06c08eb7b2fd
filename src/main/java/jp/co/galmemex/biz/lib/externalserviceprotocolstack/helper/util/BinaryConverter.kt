/*
 * Converts hex text to bytes and back; both directions use the HEX_DIGITS table, so toHexString
 * writes upper case and its output parses back to the same bytes.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util

object BinaryConverter {

    private const val HEX_DIGITS = "0123456789ABCDEF"

    /**
     * Parses hex text ("0A1B") into bytes. Null and "" give an empty array; a non-hex character or
     * an odd length throws NumberFormatException.
     */
    @JvmStatic
    fun toBytes(hex: String?): ByteArray {

        if (hex == null) {
            return ByteArray(0)
        }
        if (hex.length % 2 != 0) {
            throw NumberFormatException("Odd length hex: $hex")
        }

        // Each byte is the high digit times 16 plus the low digit: "FF" gives 255, which toByte
        // wraps to -1.
        return ByteArray(hex.length / 2) { i ->
            (digit(hex[i * 2]) * 16 + digit(hex[i * 2 + 1])).toByte()
        }
    }

    @JvmStatic
    fun toHexString(bytes: ByteArray): String {

        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // The 0x0F mask drops the sign extension from toInt, so byte -1 yields 'F'.
            sb.append(HEX_DIGITS[(b.toInt() shr 4) and 0x0F])
            sb.append(HEX_DIGITS[b.toInt() and 0x0F])
        }
        return sb.toString()
    }

    private fun digit(c: Char): Int {

        val d = HEX_DIGITS.indexOf(c.uppercaseChar())
        if (d < 0) {
            throw NumberFormatException("Not a hex digit: $c")
        }
        return d
    }

}
