/*
 * Turns a lang message into a platform component: the template is formatted with placeholders,
 * parsed through MiniMessages, then converted by `toNative` into type T. `lang` is called again on
 * every lookup, so a newly supplied Lang takes effect without rebuilding this object.
 */
package net.quavalio.xpresslib.text

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.quavalio.xpresslib.lang.Lang
import net.quavalio.xpresslib.lang.XpressMessage

/** Resolves lang keys through MiniMessage into a platform component type [T]. */
class Messenger<T : Any>(
    private val lang: () -> Lang,
    private val toNative: (Component) -> T,
) {
    fun component(message: XpressMessage, vararg placeholders: Pair<String, String>): Component =
        MiniMessages.parse(lang().format(message, *escaped(placeholders)))

    fun component(key: String, default: String, vararg placeholders: Pair<String, String>): Component =
        MiniMessages.parse(lang().format(key, default, *escaped(placeholders)))

    /**
     * Values are tag-escaped before substitution, so a player-supplied "<red>" shows literally
     * while the template's own tags still parse.
     */
    private fun escaped(placeholders: Array<out Pair<String, String>>): Array<Pair<String, String>> =
        Array(placeholders.size) { i ->
            val (name, value) = placeholders[i]
            name to MiniMessage.miniMessage().escapeTags(value)
        }

    fun render(message: XpressMessage, vararg placeholders: Pair<String, String>): T =
        toNative(component(message, *placeholders))

    fun render(key: String, default: String, vararg placeholders: Pair<String, String>): T =
        toNative(component(key, default, *placeholders))

    /**
     * Skips lang lookup and escaping, so every tag in the text is parsed.
     */
    fun renderRaw(text: String): T = toNative(MiniMessages.parse(text))
}
