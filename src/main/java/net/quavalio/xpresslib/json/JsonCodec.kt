package net.quavalio.xpresslib.json

import com.google.gson.JsonObject

/**
 * Explicit mapping between one of your domain types and gson's [JsonObject].
 */
interface JsonCodec<T : Any> {
    /**
     * The Any bound keeps T non-null, so a null value is never encoded or returned by decode.
     */
    fun encode(value: T): JsonObject
    fun decode(json: JsonObject): T
}
