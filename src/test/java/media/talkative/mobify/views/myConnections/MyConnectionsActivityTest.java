package media.talkative.mobify.views.myConnections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.api.sync.OrganizationController;
import app.api.sync.OrganizationFetcher;
import app.events.EventDispatcher;
import app.organization.events.OrganizationListener;
import java.util.List;
import media.talkative.mobify.models.AccountInvitation;
import media.talkative.mobify.models.Organization;
import com.google.android.material.tabs.TabLayout;
import media.talkative.mobify.R;
import media.talkative.mobify.views.Screens;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The people the user brought in, and sharing the invitation link. */
@RunWith(RobolectricTestRunner.class)
public class MyConnectionsActivityTest {
    @Rule
    public final ExternalResource backend = Screens.backend();

    @Test
    public void listsTheConnectionsAndSharesTheInvitation() throws Exception {
        Screens.logIn();
        boolean[] synced = new boolean[1];
        OrganizationController.getInstance().loadOrganizations(() -> synced[0] = true);
        Screens.waitFor(() -> synced[0]);

        MyConnectionsActivity activity = Robolectric.buildActivity(MyConnectionsActivity.class).setup().get();
        Screens.waitFor(() -> activity.findViewById(R.id.rv_connections) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_connections)).getAdapter().getItemCount() > 1);
        RecyclerView list = activity.findViewById(R.id.rv_connections);
        assertEquals("Bruno Lima", ((TextView) Screens.row(list, 1).findViewById(R.id.txt_connection_name)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_total_connections)).getText().toString());

        // another screen fetches another organization, whose members are not this screen's
        boolean[] fetched = new boolean[1];
        EventDispatcher.getInstance().addOrganizationListener(new OrganizationListener() {
            @Override public void onMembersLoaded(Organization organization, List<AccountInvitation> members) { }
            @Override public void onLoadingChanged(boolean isLoading) { }
            @Override public void onRetry() { fetched[0] = true; }
            @Override public void onEmpty() { }
        });
        Organization other = new Organization();
        other.setId(2L);
        OrganizationFetcher.getInstance().fetchOrganization(other, false);
        Screens.waitFor(() -> fetched[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_error).getVisibility());
        assertEquals("Green Street", ((TextView) activity.findViewById(R.id.txt_organization)).getText().toString());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        Screens.waitFor(() -> activity.findViewById(R.id.button_share) != null);
        activity.findViewById(R.id.button_share).performClick();
        Intent chooser = Screens.started(next -> Intent.ACTION_CHOOSER.equals(next.getAction()));
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void closesWhenNoOrganizationIsStored() throws Exception {
        MyConnectionsActivity activity = Robolectric.buildActivity(MyConnectionsActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
