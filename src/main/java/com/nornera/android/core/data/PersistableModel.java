package com.nornera.android.core.data;

import android.content.Context;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.AesCrypto;
import com.nornera.android.core.util.Base64Utils;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON model stored in a per-class preference store named after getUniqueName(), with a version
 * and optional encoding, and migration on a version change.
 */
@Instrumented
public abstract class PersistableModel extends JsonModel
{

  private static final String TAG = LogTags.buildTagForClass(PersistableModel.class);
  private static final long serialVersionUID = -6455676309149894145L;
  private static final String KEY_ENCODING_TYPE = "encoding_type";
  private static final String KEY_SAVE_TIMESTAMP = "save_timestamp";
  private static final String KEY_ENCODING_ENABLED = "crypt";
  private static final String KEY_OBJECT = "object";
  private static final String KEY_VERSION = "version";
  private static final int ENCODING_TYPE_NONE = 0;
  private static final int ENCODING_TYPE_CRYPTOGRAPHY = 1;
  private static final int ENCODING_TYPE_BASE_64 = 2;
  @SuppressWarnings("FieldCanBeLocal") private int mVersion;
  @SuppressWarnings("FieldCanBeLocal") private boolean mEncodingEnabled;

  public PersistableModel(int version)
  {
    this(version, false);
  }

  public PersistableModel(int version, boolean encrypt)
  {
    mVersion = version;
    mEncodingEnabled = encrypt;
  }

  private static String createKey(String key, String subkey)
  {
    return key + subkey;
  }

  /**
   * Version and encoding flags use fixed keys, so every key saved in one store shares them, while
   * the save timestamp is per key.
   */
  private static boolean save(PreferencesManager.PreferenceStore prefs, JsonModel model,
      int version, boolean encoding, String key) throws JsonMappingException
  {
    JSONObject modelJsonObject = model.parseToJSON();
    String json =
        modelJsonObject instanceof JSONObject == false ? modelJsonObject.toString()
            : JSONObjectInstrumentation.toString(modelJsonObject);
    int encodingType = ENCODING_TYPE_NONE;
    if (encoding)
    {
      try
      {
        json = AesCrypto.encrypt(json);
        encodingType = ENCODING_TYPE_CRYPTOGRAPHY;
      }
      catch (Exception e)
      {
        json = Base64Utils.encode(json);
        encodingType = ENCODING_TYPE_BASE_64;
      }

    }
    prefs.putString(key, json);
    prefs.putLong(createKey(key, KEY_SAVE_TIMESTAMP), System.currentTimeMillis());
    prefs.putInt(KEY_VERSION, version);
    prefs.putBoolean(KEY_ENCODING_ENABLED, encoding);
    prefs.putInt(KEY_ENCODING_TYPE, encodingType);

    return prefs.commit();
  }

  private static boolean restore(PreferencesManager.PreferenceStore prefs, JsonModel model,
      int version, long validateTime, String key)
      throws GeneralSecurityException, JSONException, JsonMappingException
  {
    // Missing metadata or a version mismatch raises an error; the caller catches it and clears the
    // store.
    if (prefs.contains(key) == false || prefs.contains(KEY_VERSION) == false
        || prefs.contains(KEY_ENCODING_ENABLED) == false)
    {
      throw new JsonMappingException(
          "The saved model must contain \"version\", \"cryptography_enabled\" and the json \"object\"");
    }
    if (version != prefs.getInt(KEY_VERSION, 0))
    {
      throw new JsonMappingException(
          "The saved model and the current model has different versions.");
    }

    // This can wipe the whole store, not just this key, and then the read below returns null.
    deleteExpiredEntry(prefs, key, validateTime);
    String json = prefs.getString(key, null);
    if (json == null)
    {
      return false;
    }

    boolean isEncrypted = prefs.getBoolean(KEY_ENCODING_ENABLED, false);
    if (isEncrypted)
    {
      json = decodeJson(prefs, json);
    }

    model.parseFromJSON(JSONObjectInstrumentation.init(json));

    return true;
  }

  private static String decodeJson(PreferencesManager.PreferenceStore prefs, String json)
      throws GeneralSecurityException
  {
    // Data saved without an encoding type is treated as encrypted; an unknown type is returned
    // unchanged.
    switch (prefs.getInt(KEY_ENCODING_TYPE, ENCODING_TYPE_CRYPTOGRAPHY))
    {
    case ENCODING_TYPE_CRYPTOGRAPHY:

      json = AesCrypto.decrypt(json);

      break;
    case ENCODING_TYPE_BASE_64:

      json = Base64Utils.decode(json);

      break;
    }
    return json;
  }

  private static void deleteExpiredEntry(PreferencesManager.PreferenceStore prefs, String key,
      long validateTime)
  {
    long saveTimestamp = prefs.getLong(createKey(key, KEY_SAVE_TIMESTAMP), 0);
    // A validate time of 0 disables expiry. Example: 3600000 expires entries older than one hour.
    if (validateTime != 0 && System.currentTimeMillis() - saveTimestamp > validateTime)
    {
      prefs.clear();
    }
  }

  private PreferencesManager.PreferenceStore getPrefsEntry(Context context)
  {
    PreferencesManager preferencesManager;
    preferencesManager = PreferencesManager.getInstance(context);
    final String prefsKey = PersistentModelPrefs.prefixKey(getUniqueName());
    return preferencesManager.getStore(prefsKey);
  }

  protected synchronized boolean clear(Context context)
  {
    PreferencesManager.PreferenceStore prefs = getPrefsEntry(context);
    return prefs.clear();
  }

  protected synchronized boolean restore(Context context)
  {
    return restore(context, KEY_OBJECT);
  }

  protected synchronized boolean save(Context context)
  {
    boolean saved;
    try
    {
      PreferencesManager.PreferenceStore prefs = getPrefsEntry(context);
      saved = save(prefs, this, mVersion, mEncodingEnabled, KEY_OBJECT);
    }
    catch (JsonMappingException e)
    {
      return false;
    }

    return saved;
  }

  /**
   * Returns false when there is no context, no stored data, or on any failure, and any exception
   * clears the whole store.
   */
  protected synchronized boolean restore(Context context, String key)
  {
    if (context == null)
    {
      return false;
    }
    boolean restored = false;
    PreferencesManager prefsHelper = PreferencesManager.getInstance(context);
    final String prefsKey = PersistentModelPrefs.prefixKey(getUniqueName());
    PreferencesManager.PreferenceStore prefs = prefsHelper.getStore(prefsKey);

    if (prefs.contains(KEY_VERSION) && prefs.contains(key))
    {
      try
      {
        int version = prefs.getInt(KEY_VERSION, 0);
        if (mVersion == version)
        {
          restored = restore(prefs, this, mVersion, getValidateTime(), key);
          if (!restored)
          {
            return false;
          }
        }
        else
        {
          // On a version mismatch the subclass migrates from the raw JSON and the result is saved
          // under the current version.
          String json = prefs.getString(key, null);
          boolean isEncrypted = prefs.getBoolean(KEY_ENCODING_ENABLED, false);
          if (isEncrypted)
          {
            json = decodeJson(prefs, json);
          }

          if (mVersion > version)
          {
            onUpgrade(version, json);
          }
          else
          {
            onDowngrade(version, json);
          }

          save(prefs, this, mVersion, mEncodingEnabled, key);
          restored = true;
        }
      }
      catch (Throwable e)
      {
        clear(context);
      }
    }
    return restored;
  }

  protected synchronized boolean save(Context context, String key)
  {
    boolean saved;
    try
    {
      PreferencesManager.PreferenceStore prefs = getPrefsEntry(context);
      saved = save(prefs, this, mVersion, mEncodingEnabled, key);
    }
    catch (JsonMappingException e)
    {
      return false;
    }

    return saved;
  }

  public abstract String getUniqueName();

  protected abstract void onUpgrade(int oldVersion, String json);

  protected abstract void onDowngrade(int oldVersion, String json);

  /**
   * 0 means saved data never expires; subclasses override this to set a lifetime in milliseconds.
   */
  public long getValidateTime()
  {
    return 0;
  }
}
