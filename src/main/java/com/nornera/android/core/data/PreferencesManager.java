/*
 * Keeps named key-value stores in memory and saves each one as a single encoded string, under the
 * store's name, in one shared preferences file. getStore takes a store from the cache, or rebuilds
 * it from that string, or moves an older separate preferences file of the same name into it, or
 * else starts it empty. Callers change a PreferenceStore through its put and remove methods, which
 * touch only memory, then call commit to write the whole encoded map back. PreferencesSerializer
 * turns maps, sets and queues into text with URL-encoded keys and strings, and parses that text
 * back.
 */
package com.nornera.android.core.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.ValidationUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PreferencesManager
{

    /**
     * The one shared manager, created by the first getInstance call and kept for the rest of the
     * process.
     */
    private static PreferencesManager instance;

    /**
     * Stores already loaded or created, by name, so each name maps to one PreferenceStore whose
     * in-memory values are shared by all callers.
     */
    private ConcurrentHashMap<String, PreferenceStore> cache;
    /**
     * The shared file that holds every store as one string entry, keyed by the store's name.
     */
    SharedPreferences preferences;

    static
    {
        LogTags.buildTagForClass(PreferencesManager.class);
    }

    /**
     * Sets AppContext before anything else, because getStore reads the package name and other
     * preferences files through it.
     */
    private PreferencesManager(Context context)
    {
        cache = new ConcurrentHashMap<String, PreferenceStore>();

        AppContext.init(context);
        preferences = context.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at once get the same instance; the context passed
     * on later calls is ignored.
     */
    public static synchronized PreferencesManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PreferencesManager(context);
        }

        return instance;
    }

    /**
     * Writes the editor's changes. When ValidationUtils.isAtLeastApi14 holds, it uses apply, which
     * writes in the background and returns true without knowing whether the write succeeded;
     * otherwise it uses the blocking commit and returns that call's result.
     */
    private static boolean commit(SharedPreferences.Editor editor)
    {
        if (ValidationUtils.isAtLeastApi14())
        {
            editor.apply();
            return true;
        }
        else
        {
            return editor.commit();
        }
    }

    /**
     * Builds the file path from the package and store names and deletes the file if it is present;
     * the result of delete is not checked.
     */
    private static void deleteSharedPreferencesFile(String name, String packageName)
    {
        File file = new File(String.format("/data/data/%s/shared_prefs/%s.xml", packageName, name));
        if (file.exists())
        {
            file.delete();
        }
    }

    /**
     * Returns null for a null name. Otherwise it looks first in the cache, then for the encoded
     * string in the shared file, then for a separate preferences file of that name, and finally
     * makes a new empty store. Each store it finds or makes is cached, so later calls return the
     * same object.
     */
    @SuppressLint("CommitPrefEdits")
    public PreferenceStore getStore(String name)
    {
        if (name == null)
        {
            return null;
        }

        PreferenceStore preferenceStore = cache.get(name);
        if (preferenceStore == null)
        {
            // A store that was committed before is found here as one string. For example, count 3
            // and name "a b" are saved as count:3;name:"a+b"; because URLEncoder writes a space as
            // +.
            String serializedStore = preferences.getString(name, null);
            if (serializedStore != null)
            {
                try
                {
                    ConcurrentHashMap<String, Object> map = PreferencesSerializer.deserialize(serializedStore);
                    // If decoding returns null, nothing is cached and this call returns null.
                    if (map != null)
                    {
                        // The store gets its own editor on the shared file, so its commit puts
                        // only its own entry.
                        preferenceStore = new PreferenceStore(name, preferences.edit(), map);

                        cache.put(name, preferenceStore);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // URLDecoder throws IllegalArgumentException on a bad % escape. The entry that
                    // cannot be decoded is removed before the exception is rethrown, so a later
                    // getStore for this name does not hit the same string again.
                    commit(preferences.edit().remove(name));

                    throw e;
                }
            }
            else if (sharedPreferencesExist(name, AppContext.get().getPackageName()))
            {
                // The old file is copied into a new store, which is cached and committed into the
                // shared file. Only when that commit reports success is the old file cleared and
                // deleted, so a failed write leaves the old data in place to be moved again later.
                // Clearing through the editor also empties the copy of that file that Android
                // keeps in memory, which deleting the file alone would not do.
                SharedPreferences sharedPreferences = AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE);
                preferenceStore = createStore(sharedPreferences, name);

                cache.put(name, preferenceStore);

                if (preferenceStore.commit())
                {
                    commit(sharedPreferences.edit().clear());

                    deleteSharedPreferencesFile(name, AppContext.get().getPackageName());
                }
            }
            else
            {
                // With no saved data anywhere, the new store is empty and lives only in memory
                // until commit is called.
                preferenceStore = new PreferenceStore(name, preferences.edit());
                cache.put(name, preferenceStore);
            }
        }
        else
        {
            deleteSharedPreferencesFile(name, AppContext.get().getPackageName());
        }

        return preferenceStore;
    }

    /**
     * Reads every entry of an older preferences file into a map for a new store bound to the
     * shared file. Null keys and null values are dropped. String sets are stored in their encoded
     * text form, because PreferenceStore keeps sets as strings and getStringSet decodes them.
     */
    @SuppressLint("CommitPrefEdits")
    PreferenceStore createStore(SharedPreferences sharedPreferences, String name)
    {
        Map<String, ?> keysValues = sharedPreferences.getAll();

        ConcurrentHashMap<String, Object> concurrentMap = new ConcurrentHashMap<String, Object>();
        for (Map.Entry<String, ?> entry : keysValues.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key != null && value != null)
            {
                concurrentMap.put(key, value instanceof Set ? PreferencesSerializer.serializeSet((Set<String>) value) : value);
            }
        }

        return new PreferenceStore(name, preferences.edit(), concurrentMap);
    }

    /**
     * Looks in the app's private preferences directory for a file named after the store, using the
     * /data/data path directly.
     */
    static boolean sharedPreferencesExist(String name, String packageName)
    {
        File file = new File(String.format("/data/data/%s/shared_prefs/%s.xml", packageName, name));
        return file.exists();
    }

    /**
     * One store's values in a concurrent map, plus an editor on the shared file. Puts and removes
     * change only the map and return the store for chaining; nothing reaches storage until commit.
     * Values read back from an encoded string are all strings, so the typed getters also accept a
     * string and parse it.
     */
    public static class PreferenceStore
    {

        private SharedPreferences.Editor editor;
        private ConcurrentHashMap<String, Object> values;
        private String name;

        /**
         * Starts with an empty map.
         */
        public PreferenceStore(String name, SharedPreferences.Editor editor)
        {
            this.name = name;
            this.editor = editor;
            this.values = new ConcurrentHashMap<String, Object>();
        }

        /**
         * Uses the given map as it is, so later changes made through this store show in the
         * caller's map too.
         */
        public PreferenceStore(String name, SharedPreferences.Editor editor, ConcurrentHashMap<String, Object> values)
        {
            this.name = name;
            this.editor = editor;
            this.values = values;
        }

        /**
         * Reports false, rather than throwing, when the map is null.
         */
        public boolean contains(String key)
        {
            return values != null && values.containsKey(key);
        }

        public Queue<String> getStringQueue(String key)
        {
            if (key == null)
            {
                return null;
            }

            // Sets and queues are kept as encoded strings, so a value of another type makes this
            // cast throw ClassCastException. A missing key gives null, which deserializeQueue
            // passes back as null.
            String value = (String) values.get(key);
            return PreferencesSerializer.deserializeQueue(value);
        }

        Set<String> getStringSet(String key)
        {
            if (key == null)
            {
                return null;
            }

            String value = (String) values.get(key);
            // Same as getStringQueue, but the entries are decoded into a set.
            return PreferencesSerializer.deserializeSet(value);
        }

        /**
         * There is no default here. A missing key makes the Integer unboxing throw
         * NullPointerException, and a non-numeric string throws NumberFormatException; a null key
         * gives 0.
         */
        public int getInt(String key)
        {
            if (key == null)
            {
                return 0;
            }

            Object currentValue = values.get(key);
            if (currentValue instanceof String)
            {
                return Integer.parseInt((String) currentValue);
            }
            else
            {
                return (Integer) currentValue;
            }

        }

        public int getInt(String key, int defaultValue)
        {
            if (key == null)
            {
                return defaultValue;
            }

            Object currentValue = values.get(key);
            if (currentValue == null)
            {
                return defaultValue;
            }
            else if (currentValue instanceof String)
            {
                // Example: a value stored with putInt("n", 5) is read back as the string "5" once
                // the store has been reloaded from the shared file, and is parsed here to 5.
                return Integer.parseInt((String) currentValue);
            }
            else
            {
                return (Integer) currentValue;
            }
        }

        public PreferenceStore putInt(String key, int value)
        {
            if (key != null)
            {
                // Kept boxed as an Integer; after a commit and a reload it comes back as a string.
                values.put(key, value);
            }
            return PreferenceStore.this;
        }

        public PreferenceStore remove(String key)
        {
            if (key != null)
            {
                values.remove(key);
            }
            return PreferenceStore.this;
        }

        /**
         * A stored value of another boxed type, such as an Integer from putInt, makes the cast to
         * Float throw ClassCastException.
         */
        public float getFloat(String key, float defaultValue)
        {
            if (key == null)
            {
                return defaultValue;
            }

            Object currentValue = values.get(key);
            if (currentValue == null)
            {
                return defaultValue;
            }
            else if (currentValue instanceof String)
            {
                return Float.parseFloat((String) currentValue);
            }
            else
            {
                return (Float) currentValue;
            }
        }

        public PreferenceStore putFloat(String key, float value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return PreferenceStore.this;
        }

        public PreferenceStore putLong(String key, long value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return PreferenceStore.this;
        }

        /**
         * A value that is not a string, such as an int put earlier in this session, throws
         * ClassCastException here; after a reload it would already be a string.
         */
        public String getString(String key)
        {
            if (key == null)
            {
                return null;
            }

            return (String) values.get(key);
        }

        public String getString(String key, String defaultValue)
        {
            if (key == null)
            {
                return defaultValue;
            }

            Object currentValue = values.get(key);

            return currentValue != null ? (String) currentValue : defaultValue;
        }

        /**
         * A null value is ignored instead of being stored, so a key cannot be cleared this way;
         * remove does that.
         */
        public PreferenceStore putString(String key, String currentValue)
        {
            if (key != null && currentValue != null)
            {
                values.put(key, currentValue);
            }
            return PreferenceStore.this;
        }

        /**
         * Returns the default for a missing key or a value that is not a string, so unlike the
         * one-argument form it never throws on a wrong type. A string that is not wrapped in
         * braces gives an empty queue, not the default.
         */
        public Queue<String> getStringQueue(String key, Queue<String> defaultValue)
        {
            if (key == null)
            {
                return defaultValue;
            }

            Object currentValue = values.get(key);
            if (currentValue == null)
            {
                return defaultValue;
            }
            else if (!(currentValue instanceof String))
            {
                return defaultValue;
            }
            return getStringQueue(key);
        }

        /**
         * Follows the same rules as getStringQueue with a default. The result is a HashSet, so it
         * keeps no order.
         */
        public Set<String> getStringSet(String key, Set<String> defaultValue)
        {
            if (key == null)
            {
                return defaultValue;
            }

            Object currentValue = values.get(key);
            if (currentValue == null)
            {
                return defaultValue;
            }
            else if (!(currentValue instanceof String))
            {
                return defaultValue;
            }
            return getStringSet(key);
        }

        /**
         * The set is encoded right away, so later changes to the caller's set do not reach the
         * store.
         */
        public PreferenceStore putStringSet(String key, Set<String> currentValue)
        {
            if (key != null && currentValue != null)
            {
                String serializeSet = PreferencesSerializer.serializeSet(currentValue);
                values.put(key, serializeSet);
            }
            return PreferenceStore.this;
        }

        /**
         * A stored string is read with Boolean.parseBoolean, so anything other than "true" (in any
         * letter case) gives false instead of an error.
         */
        public boolean getBoolean(String key, boolean defaultValue)
        {
            if (key == null)
            {
                return defaultValue;
            }

            Object currentValue = values.get(key);
            if (currentValue == null)
            {
                return defaultValue;
            }
            else if (currentValue instanceof String)
            {
                return Boolean.parseBoolean((String) currentValue);
            }
            else
            {
                return (Boolean) currentValue;
            }
        }

        public PreferenceStore putBoolean(String key, boolean value)
        {
            if (key != null)
            {
                values.put(key, value);
            }
            return PreferenceStore.this;
        }

        /**
         * A stored Integer, as opposed to a Long, makes the cast throw ClassCastException.
         */
        public long getLong(String key, long defaultValue)
        {
            if (key == null)
            {
                return defaultValue;
            }

            Object currentValue = values.get(key);
            if (currentValue == null)
            {
                return defaultValue;
            }
            else if (currentValue instanceof String)
            {
                return Long.parseLong((String) currentValue);
            }
            else
            {
                return (Long) currentValue;
            }
        }

        /**
         * The encoded text keeps the queue's order, and deserializeQueue reads it back into a
         * LinkedList in that same order.
         */
        public PreferenceStore putStringQueue(String key, Queue<String> currentValue)
        {
            if (key != null && currentValue != null)
            {
                String serializeQueue = PreferencesSerializer.serializeQueue(currentValue);
                values.put(key, serializeQueue);
            }
            return PreferenceStore.this;
        }

        /**
         * Empties the map and removes the store's entry from the shared file. Returns false when
         * there is no editor; when apply is used, true does not confirm the write.
         */
        public boolean clear()
        {
            values.clear();
            if (editor != null)
            {
                editor.remove(name);
                return PreferencesManager.commit(editor);
            }
            return false;
        }

        /**
         * Replaces the store's entry with the whole map encoded again; there is no partial update.
         * Returns false when encoding gives null, and otherwise the result of the manager's
         * commit.
         */
        public boolean commit()
        {
            String serialize = PreferencesSerializer.serialize(values);
            if (serialize != null)
            {
                editor.putString(name, serialize);
                return PreferencesManager.commit(editor);
            }
            return false;
        }

    }

    /**
     * In the text format, a map is written as key:value; pairs, with keys and string values
     * URL-encoded and strings in double quotes. Sets and queues are written as lists such as
     * {"a","b",}. URL encoding turns ':', ';', ',' and '"' inside the data into % escapes, so they
     * cannot clash with the separators.
     */
    static class PreferencesSerializer
    {
        static
        {
            LogTags.buildTagForClass(PreferencesSerializer.class);
        }

        /**
         * Only String values are quoted and encoded; other values are written with toString. So 3
         * and "3" are written as 3 and "3", but both are read back as the string 3. Returns null
         * if UTF-8 is not supported, which makes commit return false.
         */
        static String serialize(ConcurrentHashMap<String, Object> values)
        {
            StringBuilder stringBuilder = new StringBuilder();
            Set<Map.Entry<String, Object>> entrySet = values.entrySet();
            for (Map.Entry<String, Object> entry : entrySet)
            {
                Object value = entry.getValue();

                try
                {
                    stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    stringBuilder.append(":");
                    if (value != null && value instanceof String)
                    {
                        stringBuilder.append('"').append(URLEncoder.encode(value.toString(), "UTF-8")).append('"');
                    }
                    else
                    {
                        stringBuilder.append(value);
                    }
                    stringBuilder.append(";");

                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }
            return stringBuilder.toString();
        }

        /**
         * Each element becomes a quoted, encoded entry followed by a comma, so a and b give
         * {"a","b",}. The trailing comma adds no entry on reading, because String.split drops
         * trailing empty strings. A null set gives null.
         */
        static String serializeSet(Set<String> values)
        {
            if (values == null)
            {
                return null;
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            for (String value : values)
            {
                try
                {
                    if (value == null)
                    {
                        stringBuilder.append((String) null);
                    }
                    else
                    {
                        stringBuilder.append('"').append(URLEncoder.encode(value, "UTF-8")).append('"');
                        stringBuilder.append(",");
                    }

                }
                catch (UnsupportedEncodingException e)
                {

                }
            }
            stringBuilder.append("}");
            return stringBuilder.toString();
        }

        /**
         * Uses the same format as serializeSet, in the queue's iteration order.
         */
        static String serializeQueue(Queue<String> values)
        {
            if (values == null)
            {
                return null;
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            for (String value : values)
            {
                try
                {
                    if (value == null)
                    {
                        stringBuilder.append((String) null);
                    }
                    else
                    {
                        stringBuilder.append('"').append(URLEncoder.encode(value, "UTF-8")).append('"');
                        stringBuilder.append(",");
                    }

                }
                catch (UnsupportedEncodingException e)
                {

                }
            }
            stringBuilder.append("}");
            return stringBuilder.toString();
        }

        /**
         * Splits the text on ';' and then on ':'. An entry that does not split into exactly two
         * parts is skipped without notice, and quoted values lose their quotes before decoding.
         * Every value comes back as a String. A bad % escape makes URLDecoder throw
         * IllegalArgumentException, which getStore handles.
         */
        static ConcurrentHashMap<String, Object> deserialize(String serializedMap)
        {
            ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();
            String[] entries = serializedMap.split(";");
            for (String entry : entries)
            {
                String[] pairs = entry.split(":");
                try
                {
                    if (pairs.length == 2)
                    {
                        if (pairs[1].length() >= 2 && pairs[1].charAt(0) == '"')
                        {
                            values.put(URLDecoder.decode(pairs[0], "UTF-8"), URLDecoder.decode(pairs[1].substring(1, pairs[1].length() - 1),
                                    "UTF-8"));
                        }
                        else
                        {
                            values.put(URLDecoder.decode(pairs[0], "UTF-8"), URLDecoder.decode(pairs[1], "UTF-8"));
                        }
                    }

                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }
            return values;
        }

        /**
         * Text not wrapped in braces gives an empty set, and so does "{}". Entries not in quotes,
         * other than the word null, are skipped. Example: {"a","b+c",} gives a and "b c".
         */
        static Set<String> deserializeSet(String serialized)
        {
            if (serialized == null)
            {
                return null;
            }

            Set<String> values = new HashSet<String>();
            if (!serialized.startsWith("{") || !serialized.endsWith("}"))
            {
                return values;
            }

            if (serialized.length() == 2)
            {
                return values;
            }

            String[] entries = serialized.substring(1, serialized.length() - 1).split(",");
            for (String entry : entries)
            {

                try
                {
                    if (entry.equals("null"))
                    {
                        values.add((String) null);
                    }
                    else if (entry.length() >= 2 && entry.charAt(0) == '"' && entry.charAt(entry.length() - 1) == '"')
                    {
                        values.add(URLDecoder.decode(entry.substring(1, entry.length() - 1), "UTF-8"));
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }
            return values;
        }

        /**
         * Parses the same way as deserializeSet, but into a LinkedList that keeps the stored order
         * and any duplicates.
         */
        private static Queue<String> deserializeQueue(String serialized)
        {
            if (serialized == null)
            {
                return null;
            }

            Queue<String> values = new LinkedList<String>();
            if (!serialized.startsWith("{") || !serialized.endsWith("}"))
            {
                return values;
            }

            if (serialized.length() == 2)
            {
                return values;
            }

            String[] entries = serialized.substring(1, serialized.length() - 1).split(",");
            for (String entry : entries)
            {
                try
                {
                    if (entry.equals("null"))
                    {
                        values.add((String) null);
                    }
                    else if (entry.length() >= 2 && entry.charAt(0) == '"' && entry.charAt(entry.length() - 1) == '"')
                    {
                        values.add(URLDecoder.decode(entry.substring(1, entry.length() - 1), "UTF-8"));
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    return null;
                }
            }
            return values;
        }

    }

}
