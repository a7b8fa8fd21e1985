/*
 * Logs in and opens the publications list, waits for its first page, checks the single post's
 * title, then taps its card. The tap must start PublishDetailActivity with the post's id under
 * "publish_id".
 */
package media.talkative.mobify.views.publications;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import media.talkative.mobify.R;
import media.talkative.mobify.activities.PublishDetailActivity;
import media.talkative.mobify.views.Screens;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The posts of the user's organizations, page by page; a tap opens the post. */
@RunWith(RobolectricTestRunner.class)
public class PublicationsActivityTest {
    @Rule
    public final ExternalResource backend = Screens.backend();

    @Test
    public void listsTheOrganizationsPostsAndOpensOne() throws Exception {
        Screens.logIn();
        PublicationsActivity activity = Robolectric.buildActivity(PublicationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.publicationsRecyclerView);
        // The test waits for any row to arrive, then requires exactly one.
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);

        assertEquals(1, list.getAdapter().getItemCount());
        View card = Screens.row(list, 0);
        assertEquals("Cleanup day on Saturday", ((TextView) card.findViewById(R.id.text_view_title)).getText().toString());
        // The tap goes to card_container inside the row, not to the row itself.
        card.findViewById(R.id.card_container).performClick();

        Intent next = Screens.started(PublishDetailActivity.class);
        // The default of 0 makes a missing extra fail the check.
        assertEquals(21L, next.getLongExtra("publish_id", 0));
    }
}
