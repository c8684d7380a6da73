package net.quavalio.xpresslib.json

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.slf4j.Logger

// ----------------------------------------------------------------------------
// Tolerant gson accessors
//
// Every typed getter returns null instead of throwing when the element is
// missing, has the wrong shape or does not convert. Defaulting is the
// caller's call (`field.double(key) ?: DEFAULT`) or done by the `*In`
// variants below.
//
// No operation throws on any readable file. A damaged field costs only that
// field's value.
// ----------------------------------------------------------------------------

// The `*In` variants read a key from a nested section and fall back to the
// top level when the section or the key there is missing or unusable. They
// take a logger so a damaged value can be warned about; a null logger
// silences warnings entirely.

// ---- Direct accessors -------------------------------------------------------

/** The nested object under [key], or null when the key is missing or is not an object. */
fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

/** The nested array under [key], or null when the key is missing or is not an array. */
fun JsonObject.array(key: String): JsonArray? = get(key)?.takeIf { it.isJsonArray }?.asJsonArray

/**
 * A number or boolean primitive also reads as its text, so 5 becomes "5" and true becomes "true".
 */
fun JsonObject.string(key: String, logger: Logger? = null): String? =
    primitive(key, logger) { it.asString }

/**
 * A numeric string such as "12" converts as well. Text that is not a number throws, is warned
 * about and reads as null.
 */
fun JsonObject.int(key: String, logger: Logger? = null): Int? =
    primitive(key, logger) { it.asInt }

fun JsonObject.long(key: String, logger: Logger? = null): Long? =
    primitive(key, logger) { it.asLong }

fun JsonObject.double(key: String, logger: Logger? = null): Double? =
    primitive(key, logger) { it.asDouble }

/**
 * gson reads a primitive that is not a boolean as true only when its text is "true" in any case.
 * So "yes" or 1 reads as false with no warning, not as null.
 */
fun JsonObject.bool(key: String, logger: Logger? = null): Boolean? =
    primitive(key, logger) { it.asBoolean }

// ---- Shared read machinery --------------------------------------------------

/**
 * Read one primitive [key], returning null when it is missing, is not a
 * primitive, or does not convert through [read]. A present key whose value is
 * unusable is warned about through [logger].
 */
fun <T> JsonObject.primitive(
    key: String,
    logger: Logger? = null,
    read: (JsonElement) -> T,
): T? {
    // An explicit JSON null is JsonNull, not a primitive, so it reads as missing and gives no
    // warning.
    val raw = get(key)?.takeIf { it.isJsonPrimitive } ?: return null
    return try {
        read(raw)
    } catch (e: Exception) {
        logger?.warn("Config key '$key' has an unusable value ($raw), using the default")
        null
    }
}

// ---- Section-or-top-level resolution ---------------------------------------

/**
 * Resolve one key against a nested [section] with a top-level fallback:
 *
 *  - **present in [section] and usable** → that value;
 *  - **otherwise, present at top level and usable** → that value;
 *  - **otherwise** → [default].
 *
 * [section] may be missing entirely or hold an unusable value; both fall
 * through to the same top-level lookup. Passing null for [section] resolves
 * against the top level alone.
 */
fun JsonObject.stringIn(section: JsonObject?, key: String, default: String, logger: Logger? = null): String =
    section?.string(key, logger) ?: string(key, logger) ?: default

/**
 * Only null falls through, so a usable 0 or false in the section wins over the top level. An
 * unusable section value is warned about, and the top-level lookup of the same key may warn a
 * second time.
 */
fun JsonObject.intIn(section: JsonObject?, key: String, default: Int, logger: Logger? = null): Int =
    section?.int(key, logger) ?: int(key, logger) ?: default

fun JsonObject.longIn(section: JsonObject?, key: String, default: Long, logger: Logger? = null): Long =
    section?.long(key, logger) ?: long(key, logger) ?: default

fun JsonObject.doubleIn(section: JsonObject?, key: String, default: Double, logger: Logger? = null): Double =
    section?.double(key, logger) ?: double(key, logger) ?: default

fun JsonObject.boolIn(section: JsonObject?, key: String, default: Boolean, logger: Logger? = null): Boolean =
    section?.bool(key, logger) ?: bool(key, logger) ?: default

// ---- Collection accessors ---------------------------------------------------

/**
 * Read a string array, normalising each entry through [normalize]. Missing
 * key yields an empty set; non-string entries are warned about and dropped,
 * entries normalised to empty are dropped silently.
 */
fun JsonObject.stringSet(
    key: String,
    logger: Logger? = null,
    normalize: (String) -> String = { it.trim().lowercase() },
): Set<String> {
    val arr = array(key) ?: return emptySet()
    return buildSet {
        for (element in arr) {
            // Numbers and booleans are dropped here rather than turned into text. Objects, arrays
            // and JSON null are dropped too.
            val text = if (!element.isJsonPrimitive || !element.asJsonPrimitive.isString) {
                logger?.warn("Ignoring non-text entry in '$key' ($element)")
                null
            } else {
                // With the default normaliser, " Foo " and "foo" both become "foo" and end up as a
                // single set entry.
                normalize(element.asString).takeIf { it.isNotEmpty() }
            }
            text?.let { add(it) }
        }
    }
}

/** [stringSet] read from [section] when it holds an array under [key], otherwise from the top level. */
fun JsonObject.stringSetIn(
    section: JsonObject?,
    key: String,
    logger: Logger? = null,
    normalize: (String) -> String = { it.trim().lowercase() },
): Set<String> = if (section != null && section.array(key) != null) {
    section.stringSet(key, logger, normalize)
} else {
    stringSet(key, logger, normalize)
}

/**
 * Read a string-keyed map of numbers. Entries that do not read as numbers are
 * dropped; non-primitive ones are warned about.
 */
fun JsonObject.doubleMap(key: String, logger: Logger? = null): Map<String, Double> {
    val nested = obj(key) ?: return emptyMap()
    return buildMap {
        for ((id, element) in nested.entrySet()) {
            // A numeric string such as "2.5" converts and is kept. A non-numeric primitive has
            // already been warned about inside double().
            val value = nested.double(id, logger)
            if (value == null) {
                // Say which entry is damaged so it does not have to be guessed
                // at from the whole map.
                if (!element.isJsonPrimitive && logger != null) {
                    logger.warn("Ignoring non-numeric entry '$id' in '$key' ($element)")
                }
                continue
            }
            put(id, value)
        }
    }
}

// ---- Builders ---------------------------------------------------------------

/** A gson array of [values], in order, duplicates and all. */
fun jsonArrayOf(values: Iterable<String>): JsonArray = JsonArray().also { array ->
    for (value in values) {
        array.add(value)
    }
}

/** A gson object with one property per entry of [values]. */
fun jsonObjectOf(values: Map<String, Double>): JsonObject = JsonObject().also { obj ->
    for ((key, value) in values) {
        obj.addProperty(key, value)
    }
}

/**
 * Append a nested object under [key], built by [build]. Keeps the build site
 * of a section's shape in one place instead of repeating `val x = JsonObject()`
 * and `add("x", x)` at every nested-object write.
 */
fun JsonObject.add(key: String, build: JsonObject.() -> Unit) {
    // gson's add replaces an existing member under the same key, so calling this twice keeps only
    // the last object.
    add(key, JsonObject().apply(build))
}
