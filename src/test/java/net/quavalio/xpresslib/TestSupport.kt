package net.quavalio.xpresslib

import net.quavalio.xpresslib.lang.XpressMessage
import org.slf4j.Logger
import org.slf4j.event.EventRecordingLogger
import org.slf4j.event.Level
import org.slf4j.event.SubstituteLoggingEvent
import org.slf4j.helpers.SubstituteLogger
import java.util.concurrent.ConcurrentLinkedQueue

/** A logger that keeps every event it is given, for tests that check what was logged. */
class RecordedLog {
    val events = ConcurrentLinkedQueue<SubstituteLoggingEvent>()
    val logger: Logger = EventRecordingLogger(SubstituteLogger("test", events, false), events)

    /** The levels logged so far, in order. */
    val levels: List<Level> get() = events.map { it.level }
}

/** Messages a plug-in would declare, with a placeholder in one of them. */
enum class TestMessage(override val key: String, override val default: String) : XpressMessage {
    HELLO("hello", "Hi {name}"),
    BYE("bye", "Bye"),
}
