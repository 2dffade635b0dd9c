package textstyle

/** One styled version of the text. */
data class FontItem(val text: String)
