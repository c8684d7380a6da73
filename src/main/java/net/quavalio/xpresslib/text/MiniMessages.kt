package net.quavalio.xpresslib.text

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.TextDecoration
import net.kyori.adventure.text.minimessage.MiniMessage

/**
 * MiniMessage setup that also accepts legacy `&`/`§` codes and `&#RRGGBB` hex colors,
 * and turns italic off unless the text asks for it.
 */
object MiniMessages {
    /**
     * Example: "&#FF8800" becomes "<reset><c:#FF8800>".
     */
    private val HEX = Regex("&#([A-Fa-f0-9]{6})")
    /**
     * '#' is outside this class, so hex codes never match here.
     */
    private val LEGACY = Regex("[&§]([0-9a-fk-orA-FK-OR])")
    private val miniMessage = MiniMessage.miniMessage()

    /** Parse MiniMessage after converting legacy `&` codes to equivalent tags. Italic defaults off. */
    fun parse(input: String): Component {
        val component = miniMessage.deserialize(translateLegacy(input))
        // Italic is off unless explicitly set; an explicit <i> still applies.
        return component.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE)
    }

    /** Serialize back to MiniMessage, dropping the first `<!italic>` tag. */
    fun serialize(component: Component): String {
        // Only the first "<!italic>" is removed, matching the single root decoration parse adds.
        return miniMessage.serialize(component)
            .replaceFirst("<!italic>", "")
    }

    fun translateLegacy(input: String): String {
        // Each color code becomes an explicit <reset> plus the color, so earlier colors
        // and decorations don't carry over.
        val withHex = HEX.replace(input) { match -> "<reset><c:#${match.groupValues[1]}>" }
        // Example: "&cHi&l!" becomes "<reset><c:#FF5555>Hi<b>!". Format codes add no reset, so
        // they stack on the current color.
        return LEGACY.replace(withHex) { tagFor(it.groupValues[1]) }
    }

    private fun tagFor(code: String): String = when (code.uppercase()) {
        "0" -> "<reset><c:#000000>"
        "1" -> "<reset><c:#0000AA>"
        "2" -> "<reset><c:#00AA00>"
        "3" -> "<reset><c:#00AAAA>"
        "4" -> "<reset><c:#AA0000>"
        "5" -> "<reset><c:#AA00AA>"
        "6" -> "<reset><c:#FFAA00>"
        "7" -> "<reset><c:#AAAAAA>"
        "8" -> "<reset><c:#555555>"
        "9" -> "<reset><c:#5555FF>"
        "A" -> "<reset><c:#55FF55>"
        "B" -> "<reset><c:#55FFFF>"
        "C" -> "<reset><c:#FF5555>"
        "D" -> "<reset><c:#FF55FF>"
        "E" -> "<reset><c:#FFFF55>"
        "F" -> "<reset><c:#FFFFFF>"
        "L" -> "<b>"
        "O" -> "<i>"
        "N" -> "<u>"
        "M" -> "<st>"
        "K" -> "<obf>"
        "R" -> "<reset>"
        else -> code
    }
}
