/*
 * Tests Lang: filling placeholders by message or by key, raw lookups, membership and keys,
 * defaults built from an XpressMessage enum, and the fallback for a missing key, which is warned
 * about once.
 */
package net.quavalio.xpresslib.lang

import net.quavalio.xpresslib.RecordedLog
import net.quavalio.xpresslib.TestMessage
import org.slf4j.event.Level
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LangTest {
    @Test
    fun `format fills placeholders by message and by key, raw contains and keys read the entries`() {
        // "{name}" appears twice to show that every occurrence is replaced.
        val lang = Lang(mapOf("hello" to "Hey {name}, {name}!", "tip" to "{a} then {b}"))
        assertEquals("Hey Ann, Ann!", lang.format(TestMessage.HELLO, "name" to "Ann"))
        // The key exists, so the "unused" default is ignored.
        assertEquals("1 then 2", lang.format("tip", "unused", "a" to "1", "b" to "2"))
        assertEquals("Hey {name}, {name}!", lang.raw(TestMessage.HELLO))
        assertTrue(TestMessage.HELLO in lang)
        assertFalse(TestMessage.BYE in lang)
        assertEquals(setOf("hello", "tip"), lang.keys)
    }

    @Test
    fun `defaults come from the messages`() {
        assertEquals(mapOf("hello" to "Hi {name}", "bye" to "Bye"), messageDefaults<TestMessage>())
        assertEquals("Hi Bo", Lang.defaults(TestMessage.entries).format(TestMessage.HELLO, "name" to "Bo"))
    }

    @Test
    fun `a missing key gives the default and is warned about once`() {
        val log = RecordedLog()
        val lang = Lang(emptyMap(), log.logger)
        // Both lookups miss "bye", the second with its own default "Later", yet only one WARN is
        // logged.
        assertEquals("Bye", lang.format(TestMessage.BYE))
        assertEquals("Later", lang.format("bye", "Later"))
        assertEquals(listOf(Level.WARN), log.levels)
    }
}
