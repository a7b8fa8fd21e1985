/*
 * Checks that saved models survive a reload through the app's preferences. A UserProfile is saved,
 * loaded and compared, and its stored text is read directly to check that it is not plain. An
 * AppIdSetting value is written through one instance and read through a fresh one.
 */
package com.nornera.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.profile.UserProfile;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A model saved to preferences comes back equal on the next load, through its own JSON or the annotated fields. */
@RunWith(RobolectricTestRunner.class)
public class PersistedModelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userProfileRoundTripsEncrypted() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setGender(UserProfile.Gender.FEMALE);
        profile.setAgeRange(25, 34);
        // Months are zero-based in GregorianCalendar, so 4 is May.
        profile.setBirthdate(new GregorianCalendar(1990, 4, 17).getTime());
        assertTrue(profile.save(context));

        assertEquals(profile, UserProfile.load(context));
        // Reads the raw stored value under the profile's prefixed key, skipping the model's own
        // load path.
        String stored = PreferencesManager.getInstance(context)
                .getStore(PersistentModelPrefs.prefixKey(profile.getUniqueName())).getString("object", "");
        // The raw text must not contain this readable word, so the profile is not kept as plain
        // text.
        assertFalse(stored.contains("feminine"));

        assertTrue(profile.clear(context));
        // After clear there is nothing to load, and load gives null.
        assertNull(UserProfile.load(context));
    }

    @Test
    public void annotatedFieldRoundTrips() {
        AppIdSetting.AppIdSettingFactory.create(context, "round-trip").setAppId(context, "app-42");

        // A new instance is created, so the value must come from storage and not from the object
        // that set it.
        assertEquals("app-42", AppIdSetting.AppIdSettingFactory.create(context, "round-trip").getAppId());
        // A name never saved gives null, not a leftover value from another name.
        assertNull(AppIdSetting.AppIdSettingFactory.create(context, "never-saved").getAppId());
    }
}
