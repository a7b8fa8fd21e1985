/*
 * Turns a timeline JSON object into a Timeline whose obj holds a Rumor, PublishPost or Task. The
 * value is parsed from the object field, picked by the type string.
 */
package media.talkative.mobify.gson.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import java.lang.reflect.Type
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.models.Task
import media.talkative.mobify.models.Timeline

@Instrumented
class TimelineDeserializer : JsonDeserializer<Timeline> {

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Timeline {

        return Timeline().apply {

            // Throws if the element is not a JSON object or lacks a type field, and the exception
            // propagates out of deserialize.
            type = json.asJsonObject.get("type").asString

            // The string "post" maps to PublishPost, and unknown types give a null obj. The nested
            // value uses a fresh plain Gson, ignoring the passed context and its registered
            // adapters.
            obj = when (type) {

                "rumor" -> GsonInstrumentation.fromJson(Gson(), json.asJsonObject.get("object"), Rumor::class.java)
                "post" -> GsonInstrumentation.fromJson(Gson(), json.asJsonObject.get("object"), PublishPost::class.java)
                "task" -> GsonInstrumentation.fromJson(Gson(), json.asJsonObject.get("object"), Task::class.java)
                else -> null

            }

        }

    }

}
