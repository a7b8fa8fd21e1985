/*
 * Checks three screens fed from the backend after Screens.logIn. A custom page is synced into the
 * local store and then shown by its id. The history list shows points, including those for a task
 * the test submits. The downloads list opens a file through a viewer that the package manager is
 * told about. The tests share nothing but the login state and the backend rule.
 */
package media.talkative.mobify.views.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.api.sync.OrganizationPageSync;
import app.network.MobifyApi;
import com.orm.SugarRecord;
import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.OrganizationPage;
import media.talkative.mobify.utilities.TaskActionHelper;
import media.talkative.mobify.views.Screens;
import media.talkative.mobify.views.customPage.CustomPageActivity;
import media.talkative.mobify.views.history.HistoryActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An organization's custom pages, the user's history, the organization's downloads. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationContentTest {
    @Rule
    public final ExternalResource backend = Screens.backend();

    @Before
    public void start() throws Exception {
        Screens.logIn();
    }

    @Test
    public void showsASyncedCustomPage() throws Exception {
        // CustomPageActivity reads page 91 from the local store, so the test waits for the sync to
        // store it before building the screen.
        OrganizationPageSync.Companion.getInstance().syncOrganizationPages();
        Screens.waitFor(() -> SugarRecord.findById(OrganizationPage.class, 91L) != null);

        CustomPageActivity page = Robolectric.buildActivity(CustomPageActivity.class, new Intent().putExtra("PAGE_PARAM", 91L)).setup().get();
        assertEquals("About us", page.getTitle().toString());
        // The page body reaches the WebView through loadDataWithBaseURL, so the shadow's last such
        // call holds the page's HTML.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view_content)).getLastLoadDataWithBaseURL().data.contains("We plant trees"));

        // An id with no stored page makes the screen finish at once.
        CustomPageActivity missing = Robolectric.buildActivity(CustomPageActivity.class, new Intent().putExtra("PAGE_PARAM", 5L)).setup().get();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void listsTheHistory() throws Exception {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        TextView points = Screens.row(list, 0).findViewById(R.id.txt_access_points);
        // The first row must show 15 through the fmt_history_points format.
        assertEquals(String.format(activity.getString(R.string.fmt_history_points), 15), points.getText().toString());
    }

    @Test
    public void listsAnAnsweredTaskInTheHistory() throws Exception {
        MobifyApi api = MobifyApplication.getInstance().getCenturionInterface();
        String token = MobifyApplication.getInstance().getLogin().getToken();
        // Task 11 is fetched with a blocking execute and handed to TaskActionHelper to submit.
        TaskActionHelper.getInstance().submitTask(api.getTask(token, 11L).execute().body());
        // Polls the backend until task 11 reports isMeCreateWololo. An IOException counts as not
        // yet, so the wait simply continues.
        Screens.waitFor(() -> {
            try {
                return api.getTask(token, 11L).execute().body().isMeCreateWololo();
            } catch (java.io.IOException e) {
                return false;
            }
        });
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The answered task adds a row, so more than one row is awaited. Row 1 must show 30 points
        // in the same format.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        TextView points = Screens.row(list, 1).findViewById(R.id.txt_wololo_points);
        assertEquals(String.format(activity.getString(R.string.fmt_history_points), 30), points.getText().toString());
    }

    @Test
    public void opensADownload() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("Cleanup guide", ((TextView) Screens.row(list, 1).findViewById(R.id.txt_title)).getText().toString());
        // The package manager is told that an activity handles a VIEW of the guide's Uri, so the
        // row's tap can resolve to it.
        Intent viewer = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/guide.pdf"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "viewer.Viewer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(viewer, info);

        Screens.row(list, 1).performClick();
        // The tap must start an intent whose data equals the guide's Uri.
        assertNotNull(Screens.started(next -> viewer.getData().equals(next.getData())));
    }
}
