/*
 * Tests MiniMessages and Messenger. It covers translating legacy & and § codes and hex codes into
 * tags, parsing into a component with italic off unless asked for, and serializing back without
 * that root italic. It also covers rendering through a Lang supplier, which is read again on every
 * call.
 */
package net.quavalio.xpresslib.text

import net.kyori.adventure.text.format.TextDecoration
import net.kyori.adventure.text.format.TextDecoration.State
import net.quavalio.xpresslib.TestMessage
import net.quavalio.xpresslib.lang.Lang
import kotlin.test.Test
import kotlin.test.assertEquals

class TextTest {
    @Test
    fun `translateLegacy turns colour, format and hex codes into tags`() {
        // &c becomes #FF5555 and &#FF8800 passes through as hex; each colour is preceded by
        // <reset>, and § codes are handled like & codes.
        assertEquals("<reset><c:#FF5555><b>Hi<reset><c:#FF8800>!", MiniMessages.translateLegacy("&c§lHi&#FF8800!"))
    }

    @Test
    fun `parse gives the colour and bold, with italic off unless asked for`() {
        val component = MiniMessages.parse("&c§lHi")
        // 0xFF5555 is the colour the &c code translates to.
        assertEquals(0xFF5555, component.color()?.value())
        assertEquals(State.TRUE, component.decoration(TextDecoration.BOLD))
        assertEquals(State.FALSE, component.decoration(TextDecoration.ITALIC))
        assertEquals(State.TRUE, MiniMessages.parse("<i>Hi").decoration(TextDecoration.ITALIC))
    }

    @Test
    fun `serialize gives MiniMessage back without the root italic`() {
        // The italic-off flag that `parse` adds to the root is left out, so only the colour tag
        // remains.
        assertEquals("<red>Hi", MiniMessages.serialize(MiniMessages.parse("&cHi")))
    }

    @Test
    fun `render fills placeholders by message and by key and keeps tags in values as text`() {
        val messenger = Messenger({ Lang(mapOf("hello" to "<b>Hi {name}")) }, MiniMessages::serialize)
        // The tag in the placeholder value is escaped with a backslash, so it stays text, and <b>
        // comes back as <bold>.
        assertEquals("<bold>Hi \\<red>x", messenger.render(TestMessage.HELLO, "name" to "<red>x"))
        // "bye" is not in this Lang, so the default text given here is rendered.
        assertEquals("<gray>Bye Bo", messenger.render("bye", "<gray>Bye {name}", "name" to "Bo"))
        assertEquals("<red>x", messenger.renderRaw("<red>x"))
    }

    @Test
    fun `a Lang swapped behind the supplier is used on the next call`() {
        var lang = Lang(mapOf("bye" to "Bye"))
        // The lambda captures the variable itself, so reassigning `lang` changes what the next
        // render uses.
        val messenger = Messenger({ lang }, MiniMessages::serialize)
        assertEquals("Bye", messenger.render(TestMessage.BYE))
        lang = Lang(mapOf("bye" to "Ciao"))
        assertEquals("Ciao", messenger.render(TestMessage.BYE))
    }
}
