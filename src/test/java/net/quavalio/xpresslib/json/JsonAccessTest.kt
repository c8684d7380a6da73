/*
 * Tests the JsonObject reading and building extensions. It covers typed readers that return null
 * on absence, and section readers that try a section, then the top level, then a default. It also
 * covers set and map readers that normalise or drop entries, and builders for arrays, objects and
 * sections. Logging is checked too: missing, wrongly shaped and null values read silently, while
 * values that cannot be converted log a WARN.
 */
package net.quavalio.xpresslib.json

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.quavalio.xpresslib.RecordedLog
import org.slf4j.event.Level
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class JsonAccessTest {
    private val log = RecordedLog()

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /**
     * Every key exists both at the top level and under "sec" with different values, so each result
     * shows where it was taken from.
     */
    private val sections = json(
        """{"s": "top", "n": 1, "b": false, "set": ["top"], "sec": {"s": "sec", "n": 2, "b": true, "set": ["sec"]}}""",
    )

    /** [read] with the section, with a section that lacks [key], and with no section and a missing key. */
    private fun <T> resolve(key: String, read: JsonObject.(JsonObject?, String) -> T): List<T> =
        listOf(
            sections.read(sections.obj("sec"), key),
            sections.read(JsonObject(), key),
            sections.read(null, "missing"),
        )

    @Test
    fun `typed readers read the values that are there`() {
        // The value under "l" is beyond Int range, so only `long` can read it whole.
        val json = json("""{"o": {"k": 1}, "a": [1], "s": "t", "i": 5, "l": 5000000000, "d": 2.5, "b": true}""")
        assertEquals(json("""{"k": 1}"""), json.obj("o"))
        assertEquals(JsonArray().apply { add(1) }, json.array("a"))
        assertEquals("t", json.string("s"))
        assertEquals(5, json.int("i"))
        assertEquals(5_000_000_000L, json.long("l"))
        assertEquals(2.5, json.double("d"))
        assertEquals(true, json.bool("b"))
    }

    @Test
    fun `section readers take the section, else the top level, else the default`() {
        // "sec" comes from the section, "top" from the top level when the section lacks the key,
        // and "def" when the key is missing in both places.
        assertEquals(listOf("sec", "top", "def"), resolve("s") { section, key -> stringIn(section, key, "def") })
        assertEquals(listOf(2, 1, 9), resolve("n") { section, key -> intIn(section, key, 9) })
        assertEquals(listOf(2L, 1L, 9L), resolve("n") { section, key -> longIn(section, key, 9) })
        assertEquals(listOf(2.0, 1.0, 9.0), resolve("n") { section, key -> doubleIn(section, key, 9.0) })
        // The third `true` is the default; the top-level value is false.
        assertEquals(listOf(true, false, true), resolve("b") { section, key -> boolIn(section, key, true) })
        assertEquals(
            listOf(setOf("sec"), setOf("top"), emptySet()),
            resolve("set") { section, key -> stringSetIn(section, key) },
        )
    }

    @Test
    fun `stringSet normalises and merges, doubleMap reads numbers and numeric strings`() {
        // " Foo " and "foo" both become "foo" after trimming and lower-casing, so the set has two
        // entries; the string "2" reads as 2.0.
        val json = json("""{"set": [" Foo ", "foo", "BAR"], "map": {"a": 1.5, "b": "2"}}""")
        assertEquals(setOf("foo", "bar"), json.stringSet("set"))
        assertEquals(mapOf("a" to 1.5, "b" to 2.0), json.doubleMap("map"))
    }

    @Test
    fun `builders make arrays, objects and nested sections`() {
        val json = JsonObject().apply {
            // Built from a list, so the duplicate "a" is kept in the array.
            add("arr", jsonArrayOf(listOf("a", "a", "b")))
            add("obj", jsonObjectOf(mapOf("x" to 1.5)))
            add("sec") { addProperty("k", "v") }
        }
        assertEquals(json("""{"arr": ["a", "a", "b"], "obj": {"x": 1.5}, "sec": {"k": "v"}}"""), json)
    }

    @Test
    fun `missing, wrong shape and null read as null without a warning`() {
        // "s" holds an object and "n" holds a JSON null; both must read as null without a log
        // entry.
        val json = json("""{"s": {}, "o": 1, "a": "x", "n": null}""")
        assertNull(json.string("missing", log.logger))
        assertNull(json.string("s", log.logger))
        assertNull(json.obj("o"))
        assertNull(json.array("a"))
        assertNull(json.int("n", log.logger))
        assertEquals(emptyList(), log.levels)
    }

    @Test
    fun `an unconvertible value reads as null with a warning, a numeric string converts`() {
        val json = json("""{"bad": "ten", "good": "12"}""")
        // "ten" is a string that is not a number, which logs exactly one WARN, while "12"
        // converts.
        assertNull(json.int("bad", log.logger))
        assertEquals(listOf(Level.WARN), log.levels)
        assertEquals(12, json.int("good", log.logger))
    }

    @Test
    fun `a 0 or false in the section wins over the top level`() {
        // A present 0 or false in the section must not be mistaken for absence and fall through to
        // the top level.
        val json = json("""{"i": 5, "b": true, "sec": {"i": 0, "b": false}}""")
        assertEquals(0, json.intIn(json.obj("sec"), "i", 9))
        assertEquals(false, json.boolIn(json.obj("sec"), "b", true))
    }

    @Test
    fun `stringSet drops non-text entries with a warning and empty ones silently`() {
        // 1 and {} each log a WARN, and the blank " " is dropped without one, giving two warnings.
        val json = json("""{"set": ["a", 1, " ", {}]}""")
        assertEquals(setOf("a"), json.stringSet("set", log.logger))
        assertEquals(listOf(Level.WARN, Level.WARN), log.levels)
    }

    @Test
    fun `doubleMap drops non-numeric entries`() {
        // Only "a" is numeric; three events are expected for the three dropped entries.
        val json = json("""{"map": {"a": 1, "b": "x", "c": [2], "d": null}}""")
        assertEquals(mapOf("a" to 1.0), json.doubleMap("map", log.logger))
        assertEquals(3, log.levels.size)
    }
}
