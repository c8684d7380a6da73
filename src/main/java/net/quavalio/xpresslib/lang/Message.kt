package net.quavalio.xpresslib.lang

/** The defaults for this set of messages, keyed by each message's [XpressMessage.key]. */
fun Iterable<XpressMessage>.defaults(): Map<String, String> = associate { it.key to it.default }

/** The defaults for an enum implementing [XpressMessage]. */
inline fun <reified E> messageDefaults(): Map<String, String> where E : Enum<E>, E : XpressMessage =
    enumValues<E>().asIterable().defaults()
