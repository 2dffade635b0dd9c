package textstyle

/**
 * The 70 letter styles of the fancy-fonts tool. Style i writes the text in Unicode alphabet
 * i % 14 (bold, italic, script, double-struck, circled, small capitals and so on) and marks every
 * character with decoration i / 14 (none, strikethrough, underline, double underline, overline).
 */
class FontConverter {

    fun stylize(text: String, style: Int): String {
        val alphabet = ALPHABETS[style % ALPHABETS.size]
        val mark = MARKS[style / ALPHABETS.size]
        val out = StringBuilder()
        text.forEach { c ->
            out.append(alphabet(c))
            if (mark.isNotEmpty() && !c.isWhitespace()) out.append(mark)
        }
        return out.toString()
    }

    private companion object {
        /** A Mathematical Alphanumeric Symbols alphabet, with the letters Unicode keeps elsewhere. */
        fun math(upper: Int, lower: Int, digits: Int = 0, special: String = ""): (Char) -> String {
            val exceptions = special.chunked(2).associate { it[0] to it[1] }
            return { c ->
                when {
                    exceptions.containsKey(c) -> exceptions.getValue(c).toString()
                    c in 'A'..'Z' -> String(Character.toChars(upper + (c - 'A')))
                    c in 'a'..'z' -> String(Character.toChars(lower + (c - 'a')))
                    c in '0'..'9' && digits != 0 -> String(Character.toChars(digits + (c - '0')))
                    else -> c.toString()
                }
            }
        }

        fun circled(c: Char): String = when (c) {
            in 'A'..'Z' -> Char(0x24B6 + (c - 'A')).toString()
            in 'a'..'z' -> Char(0x24D0 + (c - 'a')).toString()
            '0' -> "\u24EA"
            in '1'..'9' -> Char(0x2460 + (c - '1')).toString()
            else -> c.toString()
        }

        const val SMALL_CAPS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀsᴛᴜᴠᴡxʏᴢ"

        fun smallCaps(c: Char): String =
            if (c.lowercaseChar() in 'a'..'z') SMALL_CAPS[c.lowercaseChar() - 'a'].toString() else c.toString()

        val ALPHABETS: List<(Char) -> String> = listOf(
            math(0x1D400, 0x1D41A, 0x1D7CE),                                   // bold
            math(0x1D434, 0x1D44E, special = "h\u210E"),                       // italic
            math(0x1D468, 0x1D482),                                            // bold italic
            math(0x1D49C, 0x1D4B6, special = "B\u212CE\u2130F\u2131H\u210BI\u2110L\u2112M\u2133R\u211Be\u212Fg\u210Ao\u2134"), // script
            math(0x1D4D0, 0x1D4EA),                                            // bold script
            math(0x1D504, 0x1D51E, special = "C\u212DH\u210CI\u2111R\u211CZ\u2128"), // fraktur
            math(0x1D538, 0x1D552, 0x1D7D8, "C\u2102H\u210DN\u2115P\u2119Q\u211AR\u211DZ\u2124"), // double-struck
            math(0x1D56C, 0x1D586),                                            // bold fraktur
            math(0x1D5A0, 0x1D5BA, 0x1D7E2),                                   // sans-serif
            math(0x1D5D4, 0x1D5EE, 0x1D7EC),                                   // sans-serif bold
            math(0x1D608, 0x1D622),                                            // sans-serif italic
            math(0x1D670, 0x1D68A, 0x1D7F6),                                   // monospace
            ::circled,
            ::smallCaps)

        val MARKS = listOf("", "\u0336", "\u0332", "\u0333", "\u0305")
    }
}
