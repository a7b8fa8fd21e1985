/*
 * Turns a history JSON object into a History whose obj holds a Wololo, Badge or Access. The value
 * is parsed from the object field, chosen by the type string.
 */
package media.talkative.mobify.gson.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import java.lang.reflect.Type
import media.talkative.mobify.models.Access
import media.talkative.mobify.models.Badge
import media.talkative.mobify.models.History
import media.talkative.mobify.models.Wololo

@Instrumented
class HistoryDeserializer : JsonDeserializer<History> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): History {

        return History().apply {

            // Throws if the element is not a JSON object or has no type field, and the exception
            // leaves deserialize.
            type = json.asJsonObject.get("type").asString

            // Unknown types leave obj null. The nested value is read with a new plain Gson, so
            // adapters registered in GsonConverterFactory do not apply to it.
            obj = when (type) {

                "wololo" -> GsonInstrumentation.fromJson(Gson(), json.asJsonObject.get("object"), Wololo::class.java)
                "badge" -> GsonInstrumentation.fromJson(Gson(), json.asJsonObject.get("object"), Badge::class.java)
                "access" -> GsonInstrumentation.fromJson(Gson(), json.asJsonObject.get("object"), Access::class.java)
                else -> null

            }

        }

    }

}
