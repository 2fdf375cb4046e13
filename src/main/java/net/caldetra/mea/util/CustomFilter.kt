package net.caldetra.mea.util

/** Filters for what users type. */
object CustomFilter {

    /** The text without emoji (pictographs, symbols outside the basic plane, variation selectors). */
    @JvmStatic
    fun filterEmoji(text: String): String {
        val out = StringBuilder(text.length)
        var i = 0
        while (i < text.length) {
            val codePoint = text.codePointAt(i)
            if (!isEmoji(codePoint)) out.appendCodePoint(codePoint)
            i += Character.charCount(codePoint)
        }
        return out.toString()
    }

    private fun isEmoji(codePoint: Int): Boolean =
            codePoint in 0x1F000..0x1FAFF ||            // pictographs, emoticons, transport, flags
            codePoint in 0x2600..0x27BF ||              // miscellaneous symbols and dingbats
            codePoint in 0xFE00..0xFE0F ||              // variation selectors
            codePoint == 0x200D ||                      // zero-width joiner of emoji sequences
            codePoint in 0xE0020..0xE007F               // tag characters of flag sequences
}
