/*
 * Tests JsonFiles on a temporary folder. Writing creates missing parent folders, produces pretty
 * JSON with a two-space indent, and leaves = unescaped; reading gives the same object back.
 * Reading a missing file or a top-level array returns null with no log, a damaged file returns
 * null with an ERROR, and a write whose folder cannot be made returns false.
 */
package net.quavalio.xpresslib.json

import com.google.gson.JsonObject
import net.quavalio.xpresslib.RecordedLog
import org.junit.jupiter.api.io.TempDir
import org.slf4j.event.Level
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class JsonFilesTest {
    @TempDir
    lateinit var dir: Path
    private val log = RecordedLog()
    private val files = JsonFiles(log.logger)

    @Test
    fun `write makes the folders and pretty JSON with = kept, read gives it back`() {
        val file = dir.resolve("a/b/c.json").toFile()
        val json = JsonObject().apply { addProperty("url", "x=1") }
        assertTrue(files.write(file, json))
        // Gson escapes = by default, so this literal text shows that escaping is off.
        assertEquals("{\n  \"url\": \"x=1\"\n}", file.readText())
        assertEquals(json, files.read(file))
    }

    @Test
    fun `a missing file or a top-level array reads as null silently, a damaged one with an error`() {
        val file = dir.resolve("c.json").toFile()
        assertNull(files.read(file))
        file.writeText("[1, 2]")
        assertNull(files.read(file))
        assertEquals(emptyList(), log.levels)

        file.writeText("{\"a\": ")
        assertNull(files.read(file))
        assertEquals(listOf(Level.ERROR), log.levels)
    }

    @Test
    fun `a write under a parent that is a regular file returns false`() {
        // A regular file named "taken" blocks a folder of that name, so the parent of c.json
        // cannot be created.
        val parent = dir.resolve("taken").toFile().apply { writeText("") }
        assertFalse(files.write(parent.resolve("c.json"), JsonObject()))
    }
}
