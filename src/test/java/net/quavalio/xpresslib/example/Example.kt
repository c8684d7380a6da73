/*
 * Runs a small plug-in end to end: a data class for the config, a codec that maps it to JSON, the
 * messages with their defaults, and a `main` that uses all three. `main` registers a config handle
 * and a lang handle, loads them once, prints the config, and renders both messages. It then raises
 * the stored start count by one through `update`, which writes config.json, so each run reads the
 * count the previous run left.
 */
package net.quavalio.xpresslib.example

import com.google.gson.JsonObject
import net.quavalio.xpresslib.config.ConfigManager
import net.quavalio.xpresslib.json.JsonCodec
import net.quavalio.xpresslib.json.add
import net.quavalio.xpresslib.json.doubleMap
import net.quavalio.xpresslib.json.int
import net.quavalio.xpresslib.json.intIn
import net.quavalio.xpresslib.json.jsonArrayOf
import net.quavalio.xpresslib.json.jsonObjectOf
import net.quavalio.xpresslib.json.obj
import net.quavalio.xpresslib.json.string
import net.quavalio.xpresslib.json.stringSet
import net.quavalio.xpresslib.lang.XpressMessage
import net.quavalio.xpresslib.text.Messenger
import net.quavalio.xpresslib.text.MiniMessages
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.nio.file.Path

/** The example plug-in's config: a greeting, a home limit, its worlds, item prices and a count of starts. */
data class ExampleConfig(
    val greeting: String = "Hello",
    val homes: Int = 3,
    val worlds: Set<String> = setOf("world", "world_nether"),
    val prices: Map<String, Double> = mapOf("diamond" to 100.0),
    val starts: Int = 0,
)

/** Maps [ExampleConfig] to `config.json`; the home limit sits in a `limits` section. */
class ExampleConfigCodec(private val logger: Logger) : JsonCodec<ExampleConfig> {
    /**
     * `add` with a block builds the nested "limits" object, so the home limit is read back as a
     * section.
     */
    override fun encode(value: ExampleConfig): JsonObject = JsonObject().apply {
        addProperty("greeting", value.greeting)
        add("limits") { addProperty("homes", value.homes) }
        add("worlds", jsonArrayOf(value.worlds))
        add("prices", jsonObjectOf(value.prices))
        addProperty("starts", value.starts)
    }

    /**
     * Missing fields fall back to the values of a default instance one at a time, rather than
     * failing the whole decode as the strict test codec does.
     */
    override fun decode(json: JsonObject): ExampleConfig {
        val defaults = ExampleConfig()
        return ExampleConfig(
            greeting = json.string("greeting", logger) ?: defaults.greeting,
            homes = json.intIn(json.obj("limits"), "homes", defaults.homes, logger),
            worlds = json.stringSet("worlds", logger),
            prices = json.doubleMap("prices", logger),
            starts = json.int("starts", logger) ?: defaults.starts,
        )
    }
}

/** The example plug-in's messages and their defaults. */
enum class ExampleMessage(override val key: String, override val default: String) : XpressMessage {
    /**
     * This default uses legacy & codes while STARTS uses MiniMessage tags; MiniMessages translates
     * the legacy codes into tags.
     */
    WELCOME("welcome", "&aWelcome, &l{player}&a!"),
    STARTS("starts", "<gray>Started <gold>{count}</gold> times, greeting <i>{greeting}</i>"),
}

/** Runs as a plug-in would: `Example <data folder> <player name>`. */
fun main(args: Array<String>) {
    // With no arguments, data goes to "example-data" and the player is "Steve".
    val folder = Path.of(args.getOrElse(0) { "example-data" })
    val player = args.getOrElse(1) { "Steve" }
    val logger = LoggerFactory.getLogger("xpresslib-example")

    val manager = ConfigManager(folder, logger)
    val config = manager.config("config.json", ExampleConfigCodec(logger), ::ExampleConfig)
    val lang = manager.lang(ExampleMessage.entries)
    // Runs after both handles exist, so it reads or creates both config.json and lang.json.
    manager.load()
    println("Config: ${config.value}")

    // The bound `lang::value` is read again on every render, so a reloaded Lang takes effect
    // without a new Messenger.
    val messenger = Messenger(lang::value, MiniMessages::serialize)
    println(messenger.render(ExampleMessage.WELCOME, "player" to player))
    // In a fresh folder starts is 0, so this prints 1 and stores 1; the next run prints 2.
    val count = config.value.starts + 1
    println(messenger.render(ExampleMessage.STARTS, "count" to "$count", "greeting" to config.value.greeting))

    config.update { it.copy(starts = count) }
}
