package media.talkative.mobify.views.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.AccountComment;
import media.talkative.mobify.views.Screens;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A post's comments: list, post one, edit it, delete it, report another's with a reason. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {
    @Rule
    public final ExternalResource backend = Screens.backend();
    private CommentsActivity activity;
    private RecyclerView list;

    /**
     * Returns the first row whose txt_comment text equals comment exactly, or null when none does.
     * That lets it serve both as a lookup and as a wait condition. Rows without a txt_comment view
     * are skipped instead of failing.
     */
    private View rowWith(String comment) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Screens.row(list, i);
            TextView text = row.findViewById(R.id.txt_comment);
            if (text != null && text.getText().toString().equals(comment)) return row;
        }
        return null;
    }

    /**
     * Synchronous call for page 1 of post 21's comments. The results keep the server's order, so
     * get(0) is the first top-level comment, the seeded one once the test's own comment is gone.
     */
    private List<AccountComment> serverComments() throws Exception {
        return MobifyApplication.getInstance().getCenturionInterface()
                .getPostComments(MobifyApplication.getInstance().getLogin().getToken(), 21L, 1).execute().body().getResults();
    }

    @Test
    public void postsEditsDeletesAndReports() throws Exception {
        Screens.logIn();
        // the intent PublishDetailCallback sends from the post's detail
        activity = Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra("PUBLISH_PARAM", serverPost())).setup().get();
        list = activity.findViewById(R.id.list);
        // Waiting for the seeded comment makes sure the first page has loaded before any action.
        Screens.waitFor(() -> rowWith("I'll be there") != null);

        ((EditText) activity.findViewById(R.id.edt_comment)).setText("See you");
        activity.findViewById(R.id.img_send).performClick();
        // The wait is on the new text rather than on a count, so it only ends once the sent
        // comment is back in the list.
        Screens.waitFor(() -> rowWith("See you") != null);

        // Editing goes through an in-screen modal whose field and button are separate from the
        // main comment box.
        rowWith("See you").findViewById(R.id.img_edit).performClick();
        ((EditText) activity.findViewById(R.id.edt_comment_modal)).setText("See you at 9");
        activity.findViewById(R.id.btn_update_modal).performClick();
        Screens.waitFor(() -> rowWith("See you at 9") != null);
        // The modal must be hidden again once the update shows; this is checked only after the
        // edited text has appeared.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_edit_modal).getVisibility());

        // Deleting asks for confirmation in an AlertDialog; the positive button confirms it.
        rowWith("See you at 9").findViewById(R.id.img_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One row left means the test's own comment is gone and only the seeded one remains.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Reporting opens a dialog listing reasons; position 0 picks the first reason.
        rowWith("I'll be there").findViewById(R.id.img_report).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Kept for comparison, because the list already holds one row before the report, so the
        // count alone cannot show that the reload happened.
        RecyclerView.Adapter<?> before = list.getAdapter();
        reasons.getListView().performItemClick(null, 0, 0);
        // the report's success reloads the list with a new adapter
        Screens.waitFor(() -> !activity.isFinishing() && list.getAdapter() != before && list.getAdapter().getItemCount() == 1);
        // A report changes the comment's status on the server rather than removing it, so it is
        // read back from the API.
        assertEquals("reported", serverComments().get(0).getStatus());
    }

    @Test
    public void repliesFromTheReplyScreen() throws Exception {
        Screens.logIn();
        activity = Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra("PUBLISH_PARAM", serverPost())).setup().get();
        list = activity.findViewById(R.id.list);
        Screens.waitFor(() -> rowWith("I'll be there") != null);
        // Reply starts ReplyCommentActivity for this comment instead of replying in place.
        rowWith("I'll be there").findViewById(R.id.img_reply).performClick();

        // Robolectric records a started activity instead of launching it, so the test builds the
        // reply screen from the captured intent.
        Intent reply = Screens.started(ReplyCommentActivity.class);
        ReplyCommentActivity replying = Robolectric.buildActivity(ReplyCommentActivity.class, reply).setup().get();
        ((EditText) replying.findViewById(R.id.edt_comment)).setText("Me too");
        replying.findViewById(R.id.img_send).performClick();
        // The reply screen closes itself once sending succeeds. The reply is then nested under the
        // first comment's accountCommentSet, and the result is RESULT_OK.
        Screens.waitFor(replying::isFinishing);
        assertEquals("Me too", serverComments().get(0).getAccountCommentSet().get(0).getComment());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(replying).getResultCode());
    }

    /**
     * Loads post 21 from the API so that CommentsActivity gets the same object the post's detail
     * would pass.
     */
    private static media.talkative.mobify.models.PublishPost serverPost() throws Exception {
        return MobifyApplication.getInstance().getCenturionInterface()
                .getPublishPost(MobifyApplication.getInstance().getLogin().getToken(), 21L).execute().body();
    }
}
