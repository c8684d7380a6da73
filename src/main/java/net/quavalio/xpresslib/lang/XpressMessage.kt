package net.quavalio.xpresslib.lang

/**
 * A key into the lang file plus its fallback text.
 */
interface XpressMessage {
    /**
     * Looked up in Lang entries; when absent, default is used and a warning logged once.
     */
    val key: String
    val default: String
}
