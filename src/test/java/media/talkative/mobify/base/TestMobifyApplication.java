/*
 * Prepares the application for each Robolectric test before running MobifyApplication's own
 * start-up. It clears the static state that would carry over from earlier tests, starts the
 * start-up providers, and makes the Play services ad-id service refuse to bind. Only then does it
 * call super.onCreate(), while the VM name reads as Android's, and it puts the real name back
 * afterwards.
 */
package media.talkative.mobify.base;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * Robolectric takes this class in place of the manifest's MobifyApplication. Android creates the
 * manifest's start-up providers (Facebook's and Firebase's) before Application.onCreate; Robolectric
 * creates a provider only when it is first asked for, so they are started here first, as Android does.
 * Retrofit posts its callbacks to the main thread only when it sees Android's VM by name; the JVM
 * under Robolectric has another, so the name is Android's while the app builds its Retrofit.
 * Each test stands for a fresh process, but Robolectric keeps the app's statics from test to test:
 * the event dispatcher starts empty, without the listeners of an earlier test's screens, and Firebase
 * starts anew on this test's application (its apps, and the token store that firebase-iid 20.1.5 keeps
 * in the static zzb), instead of reading an earlier test's.
 */
public class TestMobifyApplication extends MobifyApplication {
    @Override
    public void onCreate() {
        // Cleared before super.onCreate(), so the listeners the app registers during start-up go
        // into a fresh dispatcher.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.events.EventDispatcher.class, "instance", null);
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.google.firebase.iid.FirebaseInstanceId.class, "zzb", null);
        // The authorities must match the manifest's, and both providers have to exist before
        // super.onCreate() reads what they set up.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "media.talkative.mobify.FacebookInitProvider");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "media.talkative.mobify.firebaseinitprovider");
        // Called while java.vm.name still holds the JVM's real name, so okhttp settles its
        // platform on that name before the name is changed below.
        okhttp3.internal.platform.Platform.get();
        // No Play services here: their ad-id service refuses to bind, as on a device without them,
        // instead of keeping Facebook's install report (on a shared AsyncTask thread) waiting forever.
        org.robolectric.Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The real name is saved here and put back in the finally block, even if super.onCreate()
        // throws, so later code never sees the changed name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            super.onCreate();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
