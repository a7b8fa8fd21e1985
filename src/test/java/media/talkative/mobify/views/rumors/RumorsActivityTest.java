/*
 * Logs in, opens the rumors list, taps the first card and then builds RumorDetailActivity from the
 * intent the tap started, because Robolectric records started activities rather than launching
 * them. The detail fills its views only after its own server call. So the test waits for a
 * non-empty title before comparing the title, the facts and the label, which for this rumor is the
 * lie label from resources.
 */
package media.talkative.mobify.views.rumors;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import media.talkative.mobify.R;
import media.talkative.mobify.activities.RumorDetailActivity;
import media.talkative.mobify.views.Screens;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rumors list opens a rumor's detail, which loads it from the server. */
@RunWith(RobolectricTestRunner.class)
public class RumorsActivityTest {
    @Rule
    public final ExternalResource backend = Screens.backend();

    /**
     * Reads the view's text as a String; the cast fails if id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensARumorFromTheList() throws Exception {
        Screens.logIn();
        RumorsActivity activity = Robolectric.buildActivity(RumorsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rumorsRecyclerView);
        // At least one rumor must load; row 0 is the first in the order the server returned.
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        Screens.row(list, 0).findViewById(R.id.card_container).performClick();

        Intent next = Screens.started(RumorDetailActivity.class);
        RumorDetailActivity detail = Robolectric.buildActivity(RumorDetailActivity.class, next).setup().get();
        Screens.waitFor(() -> text(detail, R.id.text_view_title).length() > 0);
        assertEquals("The park will close", text(detail, R.id.text_view_title));
        assertEquals("The city denied it.", text(detail, R.id.text_view_facts));
        assertEquals(detail.getString(R.string.rumor_label_lie), text(detail, R.id.text_view_label));
    }
}
