/*
 * Exercises the organizations screen with three organizations from the backend: the join and leave
 * button's label, the search through the fragment and through the toolbar's SearchView, and the
 * tutorial dialog shown on first open. openList logs in, builds the screen and stores its list in
 * a field, so the action helper and the assertions can read rows after it.
 */
package media.talkative.mobify.views.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.organization.fragment.OrganizationListFragment;
import media.talkative.mobify.R;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.views.Screens;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The organizations list, search, join and leave, and an organization's detail. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationsActivityTest {
    @Rule
    public final ExternalResource backend = Screens.backend();
    /**
     * openList sets this, so action reads null until openList has run.
     */
    private RecyclerView list;

    /**
     * Returns the label of a row's join or leave button, which switches between
     * organization_state_get_in and exit.
     */
    private String action(int row) {
        return ((TextView) Screens.row(list, row).findViewById(R.id.button_action)).getText().toString();
    }

    /** Signs in and opens the organizations list, once it shows all three. */
    private OrganizationsActivity openList() throws Exception {
        Screens.logIn();
        OrganizationsActivity activity = Robolectric.buildActivity(OrganizationsActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view_organizations);
        // The test waits for all three organizations, so row indexes 1 and 2 exist for the tests.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 3);
        return activity;
    }

    @Test
    public void joinsAndLeavesAnOrganization() throws Exception {
        OrganizationsActivity activity = openList();
        assertEquals("Blue River", ((TextView) Screens.row(list, 2).findViewById(R.id.text_view_organization)).getText().toString());
        assertEquals(activity.getString(R.string.organization_state_get_in), action(2));
        assertFalse(Screens.row(list, 1).findViewById(R.id.button_action).isEnabled()); // the default organization can't be left

        // One tap joins and the label turns to exit. A second tap leaves and it turns back. Each
        // change is awaited rather than checked at once.
        Screens.row(list, 2).findViewById(R.id.button_action).performClick();
        Screens.waitFor(() -> action(2).equals(activity.getString(R.string.exit)));
        Screens.row(list, 2).findViewById(R.id.button_action).performClick();
        Screens.waitFor(() -> action(2).equals(activity.getString(R.string.organization_state_get_in)));

        OrganizationListFragment fragment = (OrganizationListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Searching "river" through the fragment leaves 2 of the 3 rows.
        fragment.searchOrganizations("river");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void collapsingTheSearchShowsEveryOrganizationAgain() throws Exception {
        OrganizationsActivity activity = openList();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The query is submitted through the toolbar's SearchView. Collapsing the action view must
        // bring back all 3 rows.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("river", true);
        assertEquals(2, list.getAdapter().getItemCount());
        search.collapseActionView();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theListShowsItsTutorialOnce() throws Exception {
        Screens.logIn();
        OrganizationsActivity activity = Robolectric.buildActivity(OrganizationsActivity.class).setup().get();
        // Building the screen shows the tutorial dialog with titles[0]. Start moves it to
        // titles[1], and two taps on next close it.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        String[] titles = activity.getResources().getStringArray(R.array.tutorial_6_titles);
        assertEquals(titles[0], ((TextView) tutorial.findViewById(R.id.txt_title)).getText().toString());
        tutorial.findViewById(R.id.btn_start_tutorial).performClick();
        assertEquals(titles[1], ((TextView) tutorial.findViewById(R.id.txt_title)).getText().toString());
        tutorial.findViewById(R.id.btn_next).performClick();
        tutorial.findViewById(R.id.btn_next).performClick();
        assertFalse(tutorial.isShowing());
        // A second build must not show the tutorial again. Of all dialogs shown, only one may hold
        // the start button.
        Robolectric.buildActivity(OrganizationsActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btn_start_tutorial) != null).count());
    }
}
