/*
 * Persists a set of user segment strings in a named preference store, together with a code for how
 * they were encoded and the time of the last write. The segments come from DeviceInfo once and are
 * then held in memory. getSegments writes that set with AES encryption, or with Base64 if
 * encryption throws, updates the timestamp and returns a Base64-encoded copy. isChanged decodes
 * the stored copy and compares it with the in-memory set, and isExpired measures the time since
 * the last write. Every method reads the application context from AppContext, so the constructor
 * must run first.
 */
package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.core.data.PreferencesManager.PreferenceStore;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.AesCrypto;
import com.nornera.android.core.util.Base64Utils;
import com.nornera.android.core.util.SetUtils;

import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

public class PersistentUserSegmentStore implements UserSegmentStore
{
	private static final String SEGMENTS_KEY = "1sae$mdaaNde&gda2kgc6a4Pddnell9lka7thsgnsI";
	private static final String SEGMENTS_ALGORITHM_KEY = "ac4rgty56p6d6ytreyhnbab9l4esd";
	private static final String SEGMENTS_LAST_UPDATED_KEY = "p3mra5t6sgehmjictkdoaiuorl3pyu8tdsharld";
	private static final String USER_SEGMENT_SHARED_PREFERENCES_NAME = "rdekg1aun5ayM7a5tgafDmr4evsaU";

	/**
	 * Encoding codes stored under the algorithm key. readStoredSegments treats a missing code as
	 * AES.
	 */
	private static final int AES = 1;
	private static final int BASE_64 = 2;

	/**
	 * Assigned only in loadSegments. Once it is non-null it is never reloaded for the life of this
	 * instance.
	 */
	private Set<String> cachedSegments;

	static
	{
		LogTags.buildTagForClass(UserSegmentStore.class);
	}

	public PersistentUserSegmentStore(Context context)
	{
		// Every preference and device read goes through AppContext.get(), so this initialisation
		// must happen before any other call.
		AppContext.init(context);
	}

	private Set<String> loadSegments()
	{
		// Null also means the last load returned null, so each later call asks DeviceInfo again
		// until it gets a set.
		if(cachedSegments == null)
		{
			cachedSegments = DeviceInfo.readSegments(AppContext.get());
		}

		return cachedSegments;
	}

	private PreferenceStore getPreferences()
	{
		return PreferencesManager.getInstance(AppContext.get()).getStore(USER_SEGMENT_SHARED_PREFERENCES_NAME);
	}

	/**
	 * Each successful call rewrites the stored copy and the timestamp, so isExpired counts from
	 * the latest call. When no segments are available it returns null and writes nothing.
	 */
	@Override
	public synchronized UserSegments getSegments()
	{
		Set<String> segments = loadSegments();

		if (segments != null)
		{
			storeSegments(segments);
			setLastUpdated(System.currentTimeMillis());
			Set<String> segmentsClone = new HashSet<String>();
			// The caller gets a Base64-encoded copy in a new set, so the cached raw set is not
			// exposed or changed.
			Base64Utils.encodeAll(segments, segmentsClone);
			return new UserSegments(segmentsClone);
		}
		else
		{
			return null;
		}
	}

	@Override
	public boolean isChanged()
	{
		// The stored copy is decoded first, so both sides are compared as raw strings. The stored
		// side is null until the first store.
		return !SetUtils.areEqual((Object) readStoredSegments(), (Object) loadSegments());
	}

	long getLastUpdated()
	{
		// A default of 0 makes isExpired measure from the epoch, so a store that was never written
		// counts as expired for any ordinary expiration.
		return getPreferences().getLong(SEGMENTS_LAST_UPDATED_KEY, 0L);
	}

	Set<String> readStoredSegments()
	{
		PreferenceStore preferences = getPreferences();

		// Null means nothing has been stored yet, which is different from a stored empty set.
		Set<String> protectedSegments = preferences.getStringSet(SEGMENTS_KEY, null);

		if (protectedSegments == null)
		{
			return null;
		}

		Set<String> segments = new HashSet<String>();

		// The stored algorithm tells how the segments were protected; unknown values yield an empty set
		int protectionAlgorithm = preferences.getInt(SEGMENTS_ALGORITHM_KEY, AES);
		switch (protectionAlgorithm)
		{
			case AES:
				try
				{
					// A GeneralSecurityException is ignored, so the result then holds only what
					// decryptAll added before it failed, possibly nothing.
					AesCrypto.decryptAll(protectedSegments, segments);
				}
				catch (GeneralSecurityException e)
				{

				}
				break;

			case BASE_64:
				Base64Utils.decodeAll(protectedSegments, segments);
				break;
		}

		return segments;
	}

	void setLastUpdated(long timestamp)
	{
		PreferenceStore preferences = getPreferences();

		preferences.putLong(SEGMENTS_LAST_UPDATED_KEY, timestamp);
		preferences.commit();
	}

	@Override
	public boolean isExpired(long expirationMillis)
	{
		// Example: last update 1,000 and now 61,000 gives 60,000. With expirationMillis 60,000
		// that is expired. If the clock moved back, the difference is negative and the store is
		// not expired.
		long timePassed = System.currentTimeMillis() - getLastUpdated();

		return timePassed >= expirationMillis;
	}

	// Encrypts the segments, falling back to Base64 when encryption fails
	void storeSegments(Set<String> segments)
	{
		Set<String> protectedSegments = new HashSet<String>();

		int protectionAlgorithm;
		try
		{
			// Any exception here, not only security errors, leads to the Base64 fallback.
			AesCrypto.encryptAll(segments, protectedSegments);
			protectionAlgorithm = AES;
		}
		catch (Exception e)
		{
			Base64Utils.encodeAll(segments, protectedSegments);
			protectionAlgorithm = BASE_64;
		}

		PreferenceStore segmentsPreferences = getPreferences();
		segmentsPreferences.putStringSet(SEGMENTS_KEY, protectedSegments);
		// The code is written next to the set so that readStoredSegments knows which decoding to
		// apply.
		segmentsPreferences.putInt(SEGMENTS_ALGORITHM_KEY, protectionAlgorithm);
		segmentsPreferences.commit();
	}
}
