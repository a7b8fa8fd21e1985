package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.core.data.PreferencesManager.PreferenceStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The places seen before, as fingerprints kept in preferences. A fingerprint matches an entry when
 * the Wi-Fi matcher scores their scans alike or one of its predicates holds.
 */
public class FingerprintHistory
{
    private static final String KEY = "fingerprints";

    private final PreferenceStore store;
    private final FingerprintMatcher<VisitSnapshot> matcher;
    private final List<OutdoorFingerprint> fingerprints = new ArrayList<>();

    public FingerprintHistory(Context context, VisitPreferences preferences, FingerprintMatcher<VisitSnapshot> matcher)
    {
        this.store = PreferencesManager.getInstance(context).getStore("com.nornera.android.location.history");
        this.matcher = matcher;
    }

    public synchronized void load()
    {
        fingerprints.clear();
        Queue<String> saved = store.getStringQueue(KEY, new LinkedList<String>());
        for (String json : saved)
        {
            OutdoorFingerprint fingerprint = VisitPreferences.toFingerprint(json);
            if (fingerprint != null)
            {
                fingerprints.add(fingerprint);
            }
        }
    }

    public synchronized void add(OutdoorFingerprint fingerprint)
    {
        fingerprints.add(fingerprint);
        save();
    }

    /**
     * Puts the fingerprint in place of the first entry it matches.
     *
     * @return whether an entry matched
     */
    public synchronized boolean replaceMatching(OutdoorFingerprint fingerprint)
    {
        for (int i = 0; i < fingerprints.size(); i++)
        {
            VisitSnapshot known = fingerprints.get(i).getWifiScan();
            VisitSnapshot seen = fingerprint.getWifiScan();
            if (matcher.score(known, seen) == 1 || matcher.matches(known, seen))
            {
                fingerprints.set(i, fingerprint);
                save();
                return true;
            }
        }
        return false;
    }

    private void save()
    {
        Queue<String> saved = new LinkedList<>();
        for (OutdoorFingerprint fingerprint : fingerprints)
        {
            saved.add(VisitPreferences.toJson(fingerprint));
        }
        store.putStringQueue(KEY, saved).commit();
    }
}
