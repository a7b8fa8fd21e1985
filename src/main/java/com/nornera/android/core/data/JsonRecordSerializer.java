/*
 * Turns a dump of stored entries into one JSON document of the form {"records":[...]} for upload.
 * serialize writes the wrapper and the separators by hand and converts each stored record map to a
 * JSONObject with convertMap. convertMap recurses through convertValue into nested lists, maps and
 * sets. The extras map is merged into every record before conversion. The result is wrapped in a
 * NetworkResponse with type 1 and modifier 100, which HttpRequestor sends with a JSON content
 * type.
 */
package com.nornera.android.core.data;

import android.util.SparseArray;

import com.nornera.android.core.log.LogTags;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class JsonRecordSerializer implements RecordSerializer
{
    /**
     * Fields added to every record; when a key clashes, the extras value replaces the record's
     * own.
     */
    private Map<String, Serializable> extras;

    private static final String TAG = LogTags.buildTagForClass(JsonRecordSerializer.class);

    public JsonRecordSerializer()
    {
        extras = new HashMap<>();
    }



    /**
     * Records from all entries are flattened into one array in entry order. For example, two
     * entries holding one and two records give {"records":[r1, r2, r3]}, and an empty dump gives
     * {"records":[]}. Strings are turned into bytes with the platform default charset.
     */
    @Override
    public NetworkResponse serialize(SparseArray<StorageEntry> entries) throws IOException
    {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("{\"records\":[".getBytes());
        StorageEntry entry;
        int entryId;
        boolean first = true;
        for(int i = 0, size = entries.size(); i < size; i++)
        {
            entryId = entries.keyAt(i);
            entry = entries.get(entryId);


            for(int j = 0, jsize = entry.getValues().size(); j < jsize; j++)
            {

                JSONObject jsonRecord;
                Map<String, Serializable> record = entry.getValues().get(j);
                // The merge writes into the record map taken from the entry, before that map is
                // converted.
                record.putAll(extras);
                jsonRecord = convertMap(record);

                // Adds a separator before every record except the first one written.
                if(!first)
                {
                    bytes.write(", ".getBytes());
                }
                first = false;
                bytes.write(JSONObjectInstrumentation.toString(jsonRecord).getBytes());
            }

        }

        bytes.write("]}".getBytes());
        return new NetworkResponse(bytes.toByteArray(), 1, 100);
    }

    /**
     * Lists and sets become a JSONArray and maps become a JSONObject, recursively. Any other
     * value, null included, is returned as it is, for org.json to accept or reject.
     */
    private Object convertValue(Serializable item)
    {
        if(item instanceof List)
        {
            return convertList((List<Serializable>) item);
        }
        else if(item instanceof Map)
        {
            return convertMap((Map<String, Serializable>) item);
        }
        else if(item instanceof Set)
        {
            return convertSet((Set<Serializable>) item);
        }
        else
        {
            return item;
        }
    }

    private <T extends Serializable> JSONArray convertSet(Set<T> data)
    {
        JSONArray array = new JSONArray();
        Object value;
        for(T item : data)
        {
            value = convertValue(item);
            // Null elements are dropped, so a set of three items with one null gives a two-element
            // array.
            if(value != null)
            {
                array.put(value);
            }
        }
        return array;
    }

    /**
     * putOpt skips entries whose key or converted value is null. An entry rejected with a
     * JSONException, such as a NaN number, is dropped silently while the rest of the map is kept.
     */
    JSONObject convertMap(Map<String, Serializable> data)
    {
        JSONObject json = new JSONObject();
            for(Map.Entry<String, Serializable> entry : data.entrySet())
            {
                try
                {
                    json.putOpt(entry.getKey(), convertValue(entry.getValue()));
                }
                catch(JSONException e)
                {
                    //ignore
                }
            }

        return json;
    }

    private JSONArray convertList(List<Serializable> data)
    {
        JSONArray array = new JSONArray();
        Object value;

        for(Serializable item : data)
        {
            // Nulls are dropped here as for sets, and list order is kept.
            value = convertValue(item);
            if(value != null)
            {
                array.put(value);
            }
        }

        return array;
    }


}
