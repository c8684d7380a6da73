package net.quavalio.xpresslib.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import org.slf4j.Logger

/**
 * Reads and writes the JSON files kept on disk, such as configs.
 *
 *  - one output policy by default (pretty printing and HTML-escape-free, so an
 *    `=` stays an `=` when someone has to find and edit it),
 *  - "a damaged file reads as absent" plus a log line, and
 *  - the parent directory created on write.
 */
class JsonFiles(
    private val logger: Logger,
    private val gson: Gson = PRETTY,
) {
    /**
     * The parsed object in [file], or null.
     *
     * Null stands for both "nothing was here" and "this file is damaged". A
     * missing file is the normal first-run state and says nothing; a damaged
     * file is logged, because a field that is silently back at its default
     * looks exactly like one that never existed.
     */
    fun read(file: File): JsonObject? {
        if (!file.exists()) {
            return null
        }
        return try {
            InputStreamReader(file.inputStream(), StandardCharsets.UTF_8).use { reader ->
                // An empty or whitespace-only file parses to JsonNull via
                // parseReader(); only a real object is worth handing back.
                val element = JsonParser.parseReader(reader)
                // A top-level array or primitive also returns null, and unlike a parse failure it
                // logs nothing.
                if (element.isJsonObject) element.asJsonObject else null
            }
        } catch (e: Exception) {
            // This covers both I/O errors and malformed JSON.
            logger.error("Could not read ${file.name}, falling back to defaults", e)
            null
        }
    }

    /**
     * Fully rewrite [file] with [json], creating the parent directory first.
     * Returns whether the write succeeded.
     */
    fun write(file: File, json: JsonObject): Boolean {
        return try {
            val parent = file.parentFile
            // The isDirectory check has to come first, because mkdirs returns false when the
            // directory already exists. A parent that exists as a regular file fails here.
            if (parent != null && !parent.isDirectory && !parent.mkdirs()) {
                logger.error("Could not create the config directory ${parent.absolutePath}")
                return false
            }
            // Opening the stream truncates the file, so the old content is gone before gson writes
            // anything.
            OutputStreamWriter(file.outputStream(), StandardCharsets.UTF_8).use { writer ->
                gson.toJson(json, writer)
            }
            // Reached only after use has closed the writer, which flushes it.
            true
        } catch (e: Exception) {
            logger.error("Could not write ${file.name}", e)
            false
        }
    }

    /**
     * Gson keeps no per-call state, so every JsonFiles instance can share this one.
     */
    companion object {
        // Ship readable output for human edits; HTML escaping would rewrite "=" as
        // "\u003d" in values. Strings still escape the JSON basics — only the
        // HTML-safety transforms go.
        val PRETTY: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
    }
}
