/*
 * Wraps one named preference store. Each setter writes a single key and commits right away, and
 * each getter reads its key with a default. Fingerprints pass through toJson and toFingerprint,
 * which turn any conversion error into null, so a damaged entry reads as no fingerprint instead of
 * throwing. The clear methods remove their key, after which the matching getter returns its
 * default again.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.core.data.PreferencesManager.PreferenceStore;

import org.json.JSONObject;

/**
 * What the visit detector and predictor keep between runs; fingerprints are stored as the JSON of
 * LocationStateRecord.
 */
public class VisitPreferences
{
    private static final String LAST_FINGERPRINT = "last_fingerprint";
    private static final String LAST_VISIT_FINGERPRINT = "last_visit_fingerprint";
    private static final String STATE = "state";
    private static final String LAST_VISIT_ID = "last_visit_id";
    private static final String LAST_SLEEP_TIME = "last_sleep_time";
    private static final String LAST_RADIUS_SIZE = "last_radius_size";
    private static final String ALARM_QUEUE = "alarm_queue";

    private final PreferenceStore store;

    public VisitPreferences(Context context)
    {
        store = PreferencesManager.getInstance(context).getStore("com.nornera.android.location.visits");
    }

    /**
     * A missing key (null) and unparseable JSON both give null. For example, a stored value that
     * is not a JSON object fails in the JSONObject constructor, and the exception is swallowed
     * here.
     */
    static OutdoorFingerprint toFingerprint(String json)
    {
        try
        {
            return json == null ? null : new LocationStateRecord(new JSONObject(json)).toLocationState();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Null when the record cannot be built or serialized; save then stores that null as the value.
     */
    static String toJson(OutdoorFingerprint fingerprint)
    {
        try
        {
            return new LocationStateRecord(fingerprint).parseToJSON().toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Every fingerprint write goes through here, so both fingerprint keys share one format.
     */
    private void save(String key, OutdoorFingerprint fingerprint)
    {
        store.putString(key, toJson(fingerprint)).commit();
    }

    public OutdoorFingerprint getLastFingerprint()
    {
        return toFingerprint(store.getString(LAST_FINGERPRINT, null));
    }

    public void saveLastFingerprint(OutdoorFingerprint fingerprint)
    {
        save(LAST_FINGERPRINT, fingerprint);
    }

    public OutdoorFingerprint getLastVisitFingerprint()
    {
        return toFingerprint(store.getString(LAST_VISIT_FINGERPRINT, null));
    }

    public void saveLastVisitFingerprint(OutdoorFingerprint fingerprint)
    {
        save(LAST_VISIT_FINGERPRINT, fingerprint);
    }

    /**
     * Null until a state has been saved.
     */
    public Integer getState()
    {
        // contains tells a state that was never saved apart from a saved 0; getInt alone would
        // return 0 for both.
        return store.contains(STATE) ? store.getInt(STATE, 0) : null;
    }

    public void saveState(int state)
    {
        store.putInt(STATE, state).commit();
    }

    public String getLastVisitId()
    {
        return store.getString(LAST_VISIT_ID, null);
    }

    public void saveLastVisitId(String visitId)
    {
        store.putString(LAST_VISIT_ID, visitId).commit();
    }

    public long getLastSleepTime()
    {
        // 0 both before the first save and after clearLastSleepTime.
        return store.getLong(LAST_SLEEP_TIME, 0);
    }

    public void saveLastSleepTime(long sleepTime)
    {
        store.putLong(LAST_SLEEP_TIME, sleepTime).commit();
    }

    public void clearLastSleepTime()
    {
        store.remove(LAST_SLEEP_TIME).commit();
    }

    public float getLastRadiusSize()
    {
        // 0 when unset or cleared, the same as getLastSleepTime.
        return store.getFloat(LAST_RADIUS_SIZE, 0);
    }

    public void saveLastRadiusSize(float radius)
    {
        store.putFloat(LAST_RADIUS_SIZE, radius).commit();
    }

    public void clearLastRadiusSize()
    {
        store.remove(LAST_RADIUS_SIZE).commit();
    }

    public String getAlarmQueue()
    {
        // Not null when nothing is stored, because a non-null default is passed.
        return store.getString(ALARM_QUEUE, "");
    }

    public void saveAlarmQueue(String queue)
    {
        store.putString(ALARM_QUEUE, queue).commit();
    }

    public void clearAlarmQueue()
    {
        store.remove(ALARM_QUEUE).commit();
    }
}
