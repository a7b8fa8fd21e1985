/*
 * Provides shared steps for tests in this package. `logIn` opens a session. `main` builds the
 * launcher, takes the intent it started for MainActivity and builds that activity with any extra
 * data the test supplies. `waitFor` polls while the main looper runs. `timeline` forces a
 * full-size layout so that RecyclerView binds its rows. `waitForFeed` combines the two to wait
 * until the feed has finished paging.
 */
package media.talkative.mobify.activities;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.function.BooleanSupplier;
import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import org.robolectric.Robolectric;

/** A session opened on the stand-in, the screen the launcher routes it to, and waits for the HTTP answers. */
final class Launcher {
    private Launcher() {
    }

    static void logIn() throws InterruptedException {
        media.talkative.mobify.views.Screens.logIn();
    }

    /** Opens the launcher logged in and follows it to the main screen. */
    static MainActivity main(Intent extras) {
        // Built with no intent while logged in, the launcher starts MainActivity. Its own instance
        // is not used afterwards.
        LoginRegisterActivity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        Intent next = Screens.started(MainActivity.class);
        assertNotNull(next);
        // putExtras copies the extras of the given intent onto the started one, so push-style data
        // reaches MainActivity's creation.
        return Robolectric.buildActivity(MainActivity.class, next.putExtras(extras)).setup().get();
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        media.talkative.mobify.views.Screens.waitFor(done);
    }

    /** The main screen's feed, laid out on a phone-sized screen so that its rows are bound. */
    static RecyclerView timeline(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // RecyclerView binds child views only during layout. Each call measures and lays out
        // again, so views of newly arrived rows appear in the view tree.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Waits for every page of the main screen's feed: an unfiltered page that lands after a search's answer would replace or extend it. */
    static void waitForFeed(MainActivity main) throws InterruptedException {
        waitFor(() -> {
            RecyclerView.Adapter<?> feed = timeline(main).getAdapter();
            // The checks run in order so that an empty or missing adapter stops early. This also
            // prevents reading the view type at position -1. The wait ends only when the last
            // row's view type is not 0x01.
            return feed != null && feed.getItemCount() > 0 && feed.getItemViewType(feed.getItemCount() - 1) != 0x01;
        });
    }

    static MobifyApplication app() {
        return MobifyApplication.getInstance();
    }
}
