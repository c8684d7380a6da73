package net.quavalio.xpresslib.config

import com.google.gson.JsonObject
import net.quavalio.xpresslib.json.JsonFiles
import net.quavalio.xpresslib.lang.Lang
import org.slf4j.Logger
import java.io.File

/**
 * The handle to the language file of a plugin. It has a fixed shape - a flat map from translation
 * key to message - so unlike the config handles it is built from a map of defaults rather than a
 * codec.
 */
class LangHandle internal constructor(
    override val file: File,
    private val defaults: Map<String, String>,
    private val files: JsonFiles,
    private val logger: Logger,
) : Reloadable {

    /** The current language - replaced wholesale on [load]. */
    @Volatile
    var value: Lang = Lang(defaults, logger)
        private set

    override fun load() {
        val stored = files.read(file)
        val merged = LinkedHashMap(defaults) // defaults first, so keys missing from the file keep them
        // Only primitive entries are taken, so objects, arrays and nulls are dropped on rewrite.
        // Keys absent from the defaults are kept. Numbers come back as strings, for example 5 is
        // written as "5".
        stored?.entrySet()?.forEach { (key, element) ->
            if (element.isJsonPrimitive) merged[key] = element.asString
        }
        val canonical = JsonObject().apply { merged.forEach { (key, text) -> addProperty(key, text) } }
        if (stored != canonical && files.write(file, canonical)) logger.info("Wrote ${file.name}")
        value = Lang(merged, logger)
    }
}
