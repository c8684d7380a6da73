package net.quavalio.xpresslib.config

import com.google.gson.JsonObject
import net.quavalio.xpresslib.json.JsonCodec
import net.quavalio.xpresslib.json.JsonFiles
import org.slf4j.Logger
import java.io.File

/**
 * A typed config backed by one JSON file. On [load] a file that can't be decoded falls back to the
 * defaults, and the file is rewritten whenever it differs from the encoded value.
 */
class ConfigHandle<T : Any> internal constructor(
    override val file: File,
    private val codec: JsonCodec<T>,
    private val default: () -> T,
    private val files: JsonFiles,
    private val logger: Logger,
) : Reloadable {

    /** The current value. N.B: replaced wholesale on [load] and [update]. */
    @Volatile
    var value: T = default()
        private set

    override fun load() {
        val stored = files.read(file)
        val fresh = if (stored != null) decodeOrDefault(stored) else default()
        val canonical = codec.encode(fresh) // written back when the file differs from it
        // Gson compares JSON trees by content, so a file that already matches stays untouched. A
        // file that failed to decode is overwritten here with the defaults.
        if (stored != canonical && files.write(file, canonical)) logger.info("Wrote ${file.name}")
        value = fresh
    }

    /** Apply [transform] to the current value, store it and persist it. Returns the new value. */
    fun update(transform: (T) -> T): T {
        val updated = transform(value)
        // The value is replaced before the write, so it stays even if the write fails. A throwing
        // transform leaves both the value and the file unchanged.
        value = updated
        files.write(file, codec.encode(updated))
        return updated
    }

    /** Write the current [value] to disk. */
    fun save() {
        files.write(file, codec.encode(value))
    }

    private fun decodeOrDefault(json: JsonObject): T = try {
        codec.decode(json)
    } catch (e: Exception) {
        logger.error("Could not read ${file.name}, falling back to defaults", e)
        default()
    }
}
