/*
 * Builds a Retrofit Gson converter whose Gson parses Timeline and History JSON through the custom
 * deserializers instead of plain reflection.
 */
package media.talkative.mobify.gson

import com.google.gson.GsonBuilder
import media.talkative.mobify.gson.deserializers.HistoryDeserializer
import media.talkative.mobify.gson.deserializers.TimelineDeserializer
import media.talkative.mobify.models.History
import media.talkative.mobify.models.Timeline

class GsonConverterFactory {

    companion object {

        /**
         * The return type is fully qualified because this class shares its simple name with
         * Retrofit's factory.
         */
        fun create(): retrofit2.converter.gson.GsonConverterFactory {

            val gsonBuilder = GsonBuilder()

            gsonBuilder.registerTypeAdapter(Timeline::class.java, TimelineDeserializer())
            gsonBuilder.registerTypeAdapter(History::class.java, HistoryDeserializer())

            return retrofit2.converter.gson.GsonConverterFactory.create(gsonBuilder.create())

        }

    }

}
