/*
 * Looks up message templates by key in a private copy of the given map, falling back to each
 * message's default text when the key is absent, and fills `{name}` placeholders by plain string
 * replacement. A missing key is logged at most once per instance, tracked in a concurrent set so
 * lookups from several threads don't repeat the warning.
 */
package net.quavalio.xpresslib.lang

import java.util.concurrent.ConcurrentHashMap

import org.slf4j.Logger

class Lang(entries: Map<String, String>, private val logger: Logger? = null) {
    private val entries = entries.toMap()
    private val reportedMisses = ConcurrentHashMap.newKeySet<String>()

    val keys: Set<String> get() = entries.keys

    fun format(message: XpressMessage, vararg placeholders: Pair<String, String>): String =
        fill(entries[message.key] ?: missing(message.key, message.default), placeholders)

    fun format(key: String, default: String, vararg placeholders: Pair<String, String>): String =
        fill(entries[key] ?: missing(key, default), placeholders)

    fun raw(message: XpressMessage): String = entries[message.key] ?: missing(message.key, message.default)

    operator fun contains(message: XpressMessage): Boolean = message.key in entries

    private fun fill(template: String, placeholders: Array<out Pair<String, String>>): String {
        var text = template
        // Pairs are applied in order, so a value containing another placeholder can be replaced
        // later: with ("a" to "{b}"), ("b" to "x"), the template "{a}" becomes "x".
        for ((name, value) in placeholders) text = text.replace("{$name}", value)
        return text
    }

    private fun missing(key: String, default: String): String {
        if (reportedMisses.add(key)) logger?.warn("Missing lang key '$key', using the default")
        return default
    }

    companion object {
        fun defaults(messages: Iterable<XpressMessage>, logger: Logger? = null) =
            Lang(messages.defaults(), logger)
    }
}
