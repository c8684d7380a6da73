package net.quavalio.xpresslib.config

import java.io.File

/** A config file a [ConfigManager] keeps loaded, independent of the backing format. */
interface Reloadable {
    val file: File
    /**
     * Reads file and replaces the in-memory value in both handles.
     */
    fun load()
}
