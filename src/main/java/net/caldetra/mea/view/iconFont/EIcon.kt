package net.caldetra.mea.view.iconFont

/** The glyphs of the icon font that the code names. */
enum class EIcon(val glyph: String) {
    ARROW_RIGHT("\ue9f4"),
    DOCUMENTS("\ue926"),
    FAV_EMPTY("\ue9d7"),
    FAV_FILLED("\ue9d9"),
    GLOBE("\ue9ca"),
    LOCATION("\ue947"),
    PRICE_TAG("\ue936");

    /** The glyph, as the document rows read it. */
    val value: String get() = glyph
}
