package net.quavalio.xpresslib.config

import net.quavalio.xpresslib.json.JsonCodec
import net.quavalio.xpresslib.json.JsonFiles
import net.quavalio.xpresslib.lang.XpressMessage
import net.quavalio.xpresslib.lang.defaults
import org.slf4j.Logger
import java.io.File
import java.nio.file.Path

/**
 * Registers the configs and language file of a plugin and loads them in one go.
 *
 * Files are all resolved against a single [directory]; each [config] and [lang] call only names
 * the file. Every registered file is checked and corrected on each [load].
 */
class ConfigManager(
    private val directory: Path,
    private val logger: Logger,
    private val files: JsonFiles = JsonFiles(logger),
) {

    /**
     * Holds only handles created with autoLoad, and load runs them in registration order. Other
     * handles keep their defaults until their own load is called.
     */
    private val handles = mutableListOf<Reloadable>()

    /**
     * The config stored as [fileName] inside [directory], filled from [default]. Pass
     * [autoLoad] = false to keep [ConfigHandle.load] out of the usual [load] run.
     */
    fun <T : Any> config(
        fileName: String,
        codec: JsonCodec<T>,
        default: () -> T,
        autoLoad: Boolean = true,
    ): ConfigHandle<T> = ConfigHandle(file(fileName), codec, default, files, logger)
        .also { if (autoLoad) handles += it }

    /**
     * The language file ([fileName], [DEFAULT_LANG_FILE] otherwise) with the defaults of
     * [messages]; loading it adds every missing key.
     */
    fun lang(
        messages: Iterable<XpressMessage>,
        fileName: String = DEFAULT_LANG_FILE,
        autoLoad: Boolean = true,
    ): LangHandle = lang(messages.defaults(), fileName, autoLoad)

    /**
     * The [lang] overload for custom key sets that don't come from [XpressMessage]: a map from
     * translation key to default value.
     */
    fun lang(
        defaults: Map<String, String>,
        fileName: String = DEFAULT_LANG_FILE,
        autoLoad: Boolean = true,
    ): LangHandle = LangHandle(file(fileName), defaults, files, logger)
        .also { if (autoLoad) handles += it }

    /** Loads every handle registered with autoLoad so far. */
    fun load() = handles.forEach { it.load() }

    /** The [File] [name] points to inside [directory]. */
    fun file(name: String): File = directory.resolve(name).toFile()

    companion object {
        // Shared by both lang overloads, so two lang calls without a fileName resolve to the same
        // file.
        const val DEFAULT_LANG_FILE = "lang.json"
    }
}
