/*
 * fromJson and toJson walk from the model's own class up to Object, handling each declared field
 * that carries JsonField. read and write convert single values and recurse into nested models and
 * collections. Any other failure is wrapped in a JsonMappingException naming the model class.
 */
package com.nornera.android.core.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Maps the {@link JsonModel.JsonField} fields of a model, and of its superclasses, to and from
 * JSON: primitives and their boxes, Strings, nested models, and collections of models or Strings.
 */
public final class JsonMapper
{
    private JsonMapper()
    {
    }

    public static void fromJson(JSONObject json, JsonModel model) throws JsonMappingException
    {
        try
        {
            for (Class<?> type = model.getClass(); type != null; type = type.getSuperclass())
            {
                for (Field field : type.getDeclaredFields())
                {
                    JsonModel.JsonField annotation = field.getAnnotation(JsonModel.JsonField.class);
                    if (annotation == null)
                    {
                        continue;
                    }
                    String key = annotation.key();
                    // An absent key and an explicit JSON null are treated alike: the field keeps
                    // its current value, or the mapping fails if the key is required.
                    if (!json.has(key) || json.isNull(key))
                    {
                        if (annotation.required())
                        {
                            throw new JsonMappingException("Missing required key \"" + key + "\" in " + type.getSimpleName());
                        }
                        continue;
                    }
                    field.setAccessible(true);
                    // The generic type is passed for collections. A value the field cannot hold,
                    // such as text for an int, throws from the cast in read or from set and is
                    // wrapped below.
                    field.set(model, read(json.get(key), field.getType(), field.getGenericType(), field.get(model)));
                }
            }
        }
        catch (JsonMappingException e)
        {
            // Rethrown unchanged so the generic catch below does not wrap it.
            throw e;
        }
        catch (Exception e)
        {
            throw new JsonMappingException("Could not map " + model.getClass().getSimpleName() + " from JSON", e);
        }
    }

    public static JSONObject toJson(JsonModel model) throws JsonMappingException
    {
        JSONObject json = new JSONObject();
        try
        {
            for (Class<?> type = model.getClass(); type != null; type = type.getSuperclass())
            {
                for (Field field : type.getDeclaredFields())
                {
                    JsonModel.JsonField annotation = field.getAnnotation(JsonModel.JsonField.class);
                    if (annotation == null)
                    {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(model);
                    // Null fields are left out of the JSON rather than written as null, unless the
                    // key is required, in which case mapping fails.
                    if (value == null)
                    {
                        if (annotation.required())
                        {
                            throw new JsonMappingException("Missing required field \"" + annotation.key() + "\" in " + type.getSimpleName());
                        }
                        continue;
                    }
                    // put replaces an existing key, so if a subclass and a superclass map the same
                    // key, the superclass value, visited later, wins.
                    json.put(annotation.key(), write(value));
                }
            }
        }
        catch (JsonMappingException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new JsonMappingException("Could not map " + model.getClass().getSimpleName() + " to JSON", e);
        }
        return json;
    }

    private static Object write(Object value) throws JsonMappingException
    {
        if (value instanceof JsonModel)
        {
            return ((JsonModel) value).parseToJSON();
        }
        // Collections become JSONArrays item by item, recursing so that lists of models nest;
        // Strings, numbers and booleans pass through for JSONObject to store.
        if (value instanceof Collection)
        {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value)
            {
                array.put(write(item));
            }
            return array;
        }
        return value;
    }

    /**
     * A nested model that already exists is filled in place, so its defaults survive keys that
     * the JSON lacks.
     */
    private static Object read(Object value, Class<?> type, Type genericType, Object current) throws Exception
    {
        if (JsonModel.class.isAssignableFrom(type))
        {
            JsonModel model = current != null ? (JsonModel) current : (JsonModel) newInstance(type);
            model.parseFromJSON((JSONObject) value);
            return model;
        }
        if (Collection.class.isAssignableFrom(type))
        {
            // The item type comes from the field's declared type argument; a wildcard or type
            // variable falls back to Object, so items are kept as the raw JSON value.
            Type itemType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            Class<?> itemClass = itemType instanceof Class ? (Class<?>) itemType : Object.class;
            // A Set field gets a LinkedHashSet, keeping the array's order and dropping duplicates;
            // any other collection gets an ArrayList.
            Collection<Object> items = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++)
            {
                items.add(read(array.get(i), itemClass, itemClass, null));
            }
            return items;
        }
        // JSON numbers may be Integer, Long or Double, so each is narrowed through Number: 3.9
        // read into an int field becomes 3.
        if (type == int.class || type == Integer.class)
        {
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class)
        {
            return ((Number) value).longValue();
        }
        if (type == double.class || type == Double.class)
        {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class)
        {
            return ((Number) value).floatValue();
        }
        if (type == String.class)
        {
            // String.valueOf lets a JSON number fill a String field, with 42 becoming "42".
            return String.valueOf(value);
        }
        // Anything else, such as a boolean, is returned unchanged and must already match the
        // field's type.
        return value;
    }

    private static Object newInstance(Class<?> type) throws Exception
    {
        // The nested model class needs a no-argument constructor; it may be private, since
        // setAccessible opens it.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
