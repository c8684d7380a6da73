/*
 * Tests the config and lang handles of ConfigManager against a JUnit temporary folder, with a
 * recording logger so error logs can be asserted. Each test makes a handle through `settings` or
 * `manager.lang`, then drives it with `manager.load`, `update`, `save` or the handle's own `load`.
 * It compares the in-memory `value` and the file on disk, parsed so that only structure counts.
 * Handles made with autoLoad start at the factory defaults until a load reads their file.
 */
package net.quavalio.xpresslib.config

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.quavalio.xpresslib.RecordedLog
import net.quavalio.xpresslib.TestMessage
import net.quavalio.xpresslib.json.JsonCodec
import net.quavalio.xpresslib.json.int
import net.quavalio.xpresslib.json.string
import org.junit.jupiter.api.io.TempDir
import org.slf4j.event.Level
import java.io.File
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class ConfigManagerTest {
    @TempDir
    lateinit var dir: Path
    private val log = RecordedLog()
    private val manager by lazy { ConfigManager(dir, log.logger) }

    /**
     * `::Settings` with no arguments gives ("spawn", 3), so `Settings()` is the expected value
     * wherever a test expects defaults.
     */
    data class Settings(val name: String = "spawn", val size: Int = 3)

    /** Throws on a file without both keys, as a strict plug-in codec would. */
    object SettingsCodec : JsonCodec<Settings> {
        override fun encode(value: Settings) = JsonObject().apply {
            addProperty("name", value.name)
            addProperty("size", value.size)
        }

        /**
         * The `!!` throws when either key is missing, because `string` and `int` return null then;
         * that is how a file with only "name" fails to decode.
         */
        override fun decode(json: JsonObject) = Settings(json.string("name")!!, json.int("size")!!)
    }

    /**
     * The no-argument constructor reference is the factory for the default value, and autoLoad
     * defaults to true so `manager.load` includes the handle.
     */
    private fun settings(autoLoad: Boolean = true) =
        manager.config("settings.json", SettingsCodec, ::Settings, autoLoad)

    /**
     * The file is parsed rather than read as text so that spacing and indentation do not affect
     * the comparisons.
     */
    private fun File.json() = JsonParser.parseString(readText())

    /**
     * Flattens a lang file to key to text, the shape every lang assertion compares against.
     */
    private fun File.strings() = json().asJsonObject.entrySet().associate { (key, value) -> key to value.asString }

    @Test
    fun `load writes the defaults to a missing file and reads an edited one back`() {
        val handle = settings()
        manager.load()
        assertEquals(SettingsCodec.encode(Settings()), handle.file.json())

        // After the first load the file holds defaults, so this second load shows that edits on
        // disk replace the value.
        handle.file.writeText("""{"name": "arena", "size": 9}""")
        manager.load()
        assertEquals(Settings("arena", 9), handle.value)
    }

    @Test
    fun `update replaces the value and the file, save writes the current value`() {
        val handle = settings()
        // `update` returns the new value and also writes it to the file, as the next assertion
        // checks.
        assertEquals(Settings("arena", 3), handle.update { it.copy(name = "arena") })
        assertEquals(Settings("arena", 3), handle.value)
        assertEquals(SettingsCodec.encode(handle.value), handle.file.json())

        // With the file gone, `save` alone must recreate it from the current value.
        handle.file.delete()
        handle.save()
        assertEquals(SettingsCodec.encode(handle.value), handle.file.json())
    }

    @Test
    fun `lang load writes every default, adds missing keys and keeps others`() {
        val handle = manager.lang(TestMessage.entries)
        manager.load()
        assertEquals(mapOf("hello" to "Hi {name}", "bye" to "Bye"), handle.file.strings())

        handle.file.writeText("""{"hello": "Hey {name}", "extra": "kept"}""")
        manager.load()
        // The edited "hello" is kept, the missing "bye" is added back from its default, and the
        // unknown "extra" stays.
        assertEquals(mapOf("hello" to "Hey {name}", "bye" to "Bye", "extra" to "kept"), handle.file.strings())
        assertEquals("Hey {name}", handle.value.raw(TestMessage.HELLO))
    }

    @Test
    fun `an undecodable or damaged file gives the defaults, logs an error and is rewritten`() {
        val handle = settings()
        // First case parses but lacks "size", so the codec throws; second is truncated JSON that
        // cannot be parsed at all.
        for (text in listOf("""{"name": "arena"}""", """{"name": """)) {
            // Moves the value away from the defaults first, so that getting `Settings()`
            // afterwards proves the load reset it.
            handle.update { Settings("arena", 9) }
            // Clears events from the previous pass so the ERROR check counts only this load.
            log.events.clear()
            handle.file.writeText(text)
            manager.load()
            assertEquals(Settings(), handle.value)
            assertTrue(Level.ERROR in log.levels)
            assertEquals(SettingsCodec.encode(Settings()), handle.file.json())
        }
    }

    @Test
    fun `a file that already matches keeps its own layout`() {
        val handle = settings()
        // Same content as the defaults, but with a different key order and no spacing; the file is
        // expected to stay byte for byte.
        val compact = """{"size":3,"name":"spawn"}"""
        handle.file.writeText(compact)
        manager.load()
        assertEquals(compact, handle.file.readText())
    }

    @Test
    fun `a handle made without autoLoad is left out of load`() {
        val handle = settings(autoLoad = false)
        handle.file.writeText("""{"name": "arena", "size": 9}""")
        manager.load()
        // The handle keeps its defaults here, and only its own `load` reads the edited file.
        assertEquals(Settings(), handle.value)
        handle.load()
        assertEquals(Settings("arena", 9), handle.value)
    }

    @Test
    fun `a throwing update leaves value and file as they were`() {
        val handle = settings()
        manager.load()
        val before = handle.file.readText()
        // `error` throws IllegalStateException, and neither `value` nor the file text may change
        // afterwards.
        assertFailsWith<IllegalStateException> { handle.update { error("no") } }
        assertEquals(Settings(), handle.value)
        assertEquals(before, handle.file.readText())
    }

    @Test
    fun `lang drops object values and turns numbers into strings`() {
        val handle = manager.lang(TestMessage.entries)
        handle.file.writeText("""{"hello": {"text": "x"}, "bye": 5}""")
        manager.load()
        // The object under "hello" is replaced by its default, and the number 5 is written back as
        // the string "5".
        assertEquals(mapOf("hello" to "Hi {name}", "bye" to "5"), handle.file.strings())
    }

    @Test
    fun `both lang overloads default to lang json`() {
        // Both the enum overload and the map overload of `lang` must resolve to this same file.
        val expected = manager.file(ConfigManager.DEFAULT_LANG_FILE)
        assertEquals(expected, manager.lang(TestMessage.entries).file)
        assertEquals(expected, manager.lang(mapOf("a" to "b")).file)
        assertEquals("lang.json", expected.name)
    }
}
