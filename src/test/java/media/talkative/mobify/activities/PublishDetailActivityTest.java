/*
 * Robolectric tests that open post 21's detail screen as a logged-in user and wait until its title
 * is filled. The test then likes, unlikes, votes in the poll and opens the comments, waiting on
 * what the screen shows after each tap. The comments screen itself is never built; only the intent
 * it was started with is checked.
 */
package media.talkative.mobify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;
import media.talkative.mobify.R;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.views.Screens;
import media.talkative.mobify.views.publish.CommentsActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A post opened from a list: like, unlike, vote, and its comments. */
@RunWith(RobolectricTestRunner.class)
public class PublishDetailActivityTest {
    @Rule
    public final ExternalResource backend = media.talkative.mobify.views.Screens.backend();

    /**
     * Reads a TextView's current text as a String; used both inside waits and in assertions.
     */
    private static String text(PublishDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The post as the publications list opens it. */
    static PublishDetailActivity open() throws Exception {
        Screens.logIn();
        // The screen is opened with FROM_DEEP_LINK_PARAM set and publish_id 21. A non-empty title
        // is taken as the sign that the post has loaded.
        PublishDetailActivity activity = Robolectric.buildActivity(PublishDetailActivity.class,
                new Intent().putExtra("FROM_DEEP_LINK_PARAM", true).putExtra("publish_id", 21L)).setup().get();
        Screens.waitFor(() -> text(activity, R.id.text_view_title).length() > 0);
        return activity;
    }

    @Test
    public void likesVotesAndOpensTheComments() throws Exception {
        PublishDetailActivity activity = open();
        assertEquals("Cleanup day on Saturday", text(activity, R.id.text_view_title));

        activity.findViewById(R.id.layout_likes).performClick();
        // Counts are waited for rather than asserted, since they are not yet updated when
        // performClick returns. The like and the unlike each end at 1 on their own counter.
        Screens.waitFor(() -> text(activity, R.id.text_view_likes_count).equals("1"));
        activity.findViewById(R.id.layout_unlikes).performClick();
        Screens.waitFor(() -> text(activity, R.id.text_view_unlikes_count).equals("1"));

        Button no = activity.findViewById(R.id.btn_poll_no);
        no.performClick();
        // Voting no disables the yes button and changes the no button's label away from the plain
        // no string.
        Screens.waitFor(() -> !((Button) activity.findViewById(R.id.btn_poll_yes)).isEnabled());
        assertFalse(no.getText().toString().equals(activity.getString(R.string.no)));

        activity.findViewById(R.id.layout_comments).performClick();
        // The comments screen receives the whole post as a Serializable under PUBLISH_PARAM, and
        // its id must be the one that was opened.
        PublishPost post = (PublishPost) media.talkative.mobify.activities.Screens.awaitStarted(CommentsActivity.class).getSerializableExtra("PUBLISH_PARAM");
        assertNotNull(post);
        assertEquals(21L, (long) post.getPostId());
    }
}
