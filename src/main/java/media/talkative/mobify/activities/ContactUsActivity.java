/*
 * Shows a contact screen for the logged-in user, scoped to one active organization. onCreate must
 * run initOrganizationViews, setupTabs and updateContentFragment in that order. The first sets the
 * layout, loads organizations into a picker in the collapsing header and selects one. The second
 * builds two tabs in that layout, and the third shows ContactUsFragment for tab 0 or
 * ContactsFragment otherwise. Picking an organization re-reads it from the database, rebinds the
 * current fragment, refreshes the header and saves its id under CONTACT_US_ORG_SELECTED.
 */
package media.talkative.mobify.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import com.orm.SugarRecord;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseCollapsingToolbarActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.utilities.ThemeDrawables;
import media.talkative.mobify.views.contact_us.BaseContactFragment;
import media.talkative.mobify.views.contact_us.ContactUsFragment;
import media.talkative.mobify.views.contact_us.ContactsFragment;
import media.talkative.mobify.views.organization.OrganizationAdapter;

public class ContactUsActivity extends BaseCollapsingToolbarActivity implements OrganizationAdapter.OrganizationSelectListener {

    private CircleImageView organizationImage;
    private TextView organizationName;
    private Organization organization;
    private OrganizationAdapter organizationAdapter;
    private View selectOrgLayout;
    private View contactUsOrgLayout;
    private Login login;
    private BaseContactFragment contentFragment;
    /**
     * Index of the selected tab: 0 maps to ContactUsFragment and any other value to
     * ContactsFragment. It starts at 0 to match the first tab added in setupTabs.
     */
    private int tabPosition = 0;
    /**
     * Null until onCreateOptionsMenu runs; the picker handlers toggle its visibility together with
     * the selector layout.
     */
    private MenuItem closeMenuItem = null;


    @SuppressLint("ClickableViewAccessibility")
    private void initOrganizationViews() {

        setContentView(R.layout.activity_contact_us);
        getWindow().setSoftInputMode(2);

        ActionBar supportActionBar = getSupportActionBar();
        // The header, organization list and first selection are built only when an action bar
        // exists; without one, organization stays null and updateContentFragment shows nothing.
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.collapsing_content);
            View customView = getLayoutInflater().inflate(R.layout.view_actionbar_contact_us, headerLayout, false);
            headerLayout.addView(customView);

            SharedPreferences pref = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

            List<Organization> organizations;
            // A custom organization id wins, then the restricted id, then the aggregated id, each
            // matched against active rows. Only when none of these applies are all active
            // organizations with m_custom_app 0 listed, and every branch sorts by m_name
            // ascending.
            Long customId = ThemeDrawables.Companion.getCurrentOrganizationId(MobifyApplication.getInstance());
            if (customId != null) {
                organizations = SugarRecord.find(Organization.class, "m_status=? and id=?", new String[]{"active", String.valueOf(customId)}, null, "m_name ASC", null);
            } else if (getResources().getBoolean(R.bool.hasRestrictOrganization)) {
                organizations = SugarRecord.find(Organization.class, "m_status=? and id=?", new String[]{"active", String.valueOf(getResources().getInteger(R.integer.restrictedOrganizationId))}, null, "m_name ASC", null);
            } else if (getResources().getBoolean(R.bool.hasAggregateOrganization)) {
                organizations = SugarRecord.find(Organization.class, "m_status=? and id=?", new String[]{"active", String.valueOf(getResources().getInteger(R.integer.aggregatedOrganizationId))}, null, "m_name ASC", null);
            } else {
                organizations = SugarRecord.find(Organization.class, "m_status=? and m_custom_app=0", new String[]{"active"}, null, "m_name ASC", null);
            }

            // A saved choice is used when present; otherwise the first result, or -1, which no
            // organization has, when the query returned no rows.
            Long orgId = customId != null ? customId : pref.getLong("CONTACT_US_ORG_SELECTED", organizations.isEmpty() ? -1L : organizations.get(0).getId());

            RecyclerView rvOrganizations = (RecyclerView) customView.findViewById(R.id.rv_contact_us_orgs);
            rvOrganizations.setLayoutManager(new LinearLayoutManager(this, 0, false));
            // The adapter gets the starting id here; onOrganizationSelected keeps it current
            // through setSelectedId.
            organizationAdapter = new OrganizationAdapter(this, organizations, orgId);
            rvOrganizations.setAdapter(organizationAdapter);

            // Get a reference to the Image and Text View
            organizationImage = (CircleImageView) customView.findViewById(R.id.img_organization);
            organizationName = (TextView) customView.findViewById(R.id.txt_organization);
            selectOrgLayout = customView.findViewById(R.id.layout_select_org);
            contactUsOrgLayout = customView.findViewById(R.id.layout_contact_us_org);

            TextView txtChangeOrg = (TextView) findViewById(R.id.txt_change_organization);
            int org_visibility = View.VISIBLE;
            // With zero or one organization there is nothing to switch to, so the change link is
            // hidden.
            if (organizations.size() <= 1)
                org_visibility = View.GONE;
            txtChangeOrg.setVisibility(org_visibility);

            // Opening the picker hides the contact header and shows the close action; the close
            // menu item and a pick both undo this.
            txtChangeOrg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOrgLayout.setVisibility(View.VISIBLE);
                    contactUsOrgLayout.setVisibility(View.INVISIBLE);
                    closeMenuItem.setVisible(true);
                }
            });

            // Looks the id up again, so a saved or default id that is not an active row, such as
            // -1 from an empty query, selects nothing and leaves organization null.
            selectOrganizationById(orgId);
        }
        // Runs even when the action bar is missing, so tab mode is set on every call.
        setHasTabs(true);
    }

    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Clearing first keeps repeated calls from stacking extra tabs. The listener is attached
        // only after both tabs are added at positions 0 and 1.
        tabLayout.removeAllTabs();
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(getString(R.string.new_message));
        tabLayout.addTab(tab1, 0);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(getString(R.string.send_messages));
        tabLayout.addTab(tab2, 1);
        tabLayout.addOnTabSelectedListener(createTabListener());
    }

    private void updateContentFragment() {
        // Without a selected organization, for example when none is active, no fragment is shown.
        if (login != null && organization != null) {

            // A fragment is replaced only when the current one is not exactly the wanted class, so
            // repeated calls for the same tab keep the existing instance.
            if (tabPosition != 0) {
                if (contentFragment == null || !contentFragment.getClass().equals(ContactsFragment.class)) {
                    contentFragment = ContactsFragment.Companion.newInstance(organization);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, contentFragment);
                    transaction.commit();
                }
            } else {
                if (contentFragment == null || !contentFragment.getClass().equals(ContactUsFragment.class)) {
                    contentFragment = ContactUsFragment.Companion.newInstance(organization);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, contentFragment);
                    transaction.commit();
                }
            }
        }
    }

    public TabLayout.OnTabSelectedListener createTabListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of position triggers a fragment update; reselecting the current
                // tab does nothing here or in onTabReselected.
                if (tabPosition != tab.getPosition()) {
                    tabPosition = tab.getPosition();
                    updateContentFragment();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        login = MobifyApplication.getInstance().getLogin();

        // With no login nothing is built, not even the content view, since setContentView is
        // called inside initOrganizationViews.
        if (login != null) {
            initOrganizationViews();
            setupTabs();
            // Called last so that the organization chosen during initOrganizationViews is passed
            // to the new fragment.
            updateContentFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context, menu);

        closeMenuItem = menu.findItem(R.id.close);
        closeMenuItem.getIcon().setColorFilter(ThemeDrawables.Companion.resolvePrimaryColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        // Hidden until the change-organization link opens the picker.
        closeMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.close) {
            // Closing only restores the contact header; the selected organization stays the same.
            selectOrgLayout.setVisibility(View.INVISIBLE);
            contactUsOrgLayout.setVisibility(View.VISIBLE);
            closeMenuItem.setVisible(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void selectOrganization(Organization organization) {
        this.organization = organization;

        // During onCreate no fragment exists yet, so binding is skipped and updateContentFragment
        // creates one with this organization. Later picks rebind the live fragment instead of
        // replacing it.
        if (contentFragment != null) {
            contentFragment.bindOrganization(organization);
        }

        SharedPreferences pref = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
        RequestCreator request = Picasso.with(this).load(organization.getAvatar());
        // The same grey color fills the image while it loads and when the avatar fails to load.
        request.error(R.color.textLightGrey);
        request.placeholder(R.color.textLightGrey);
        request.into(organizationImage);
        organizationName.setText(organization.getName());
        // apply writes the id asynchronously; the next initOrganizationViews reads it back as the
        // default when no custom id is set.
        pref.edit().putLong("CONTACT_US_ORG_SELECTED", organization.getId()).apply();

    }

    @Override
    public void onOrganizationSelected(Organization organization) {
        // Uses only the id, so the record is read again from the database and must still be active
        // to be selected.
        selectOrganizationById(organization.getId());

        organizationAdapter.setSelectedId(organization.getId());
        selectOrgLayout.setVisibility(View.INVISIBLE);
        contactUsOrgLayout.setVisibility(View.VISIBLE);
        closeMenuItem.setVisible(false);
    }

    /**
     * Returns true only when an active row with this id exists and was selected, and the first
     * matching row wins. id must not be null, since toString is called on it.
     */
    private boolean selectOrganizationById(Long id) {
        boolean updated = false;
        Organization organization = null;
        List<Organization> organizations = SugarRecord.find(Organization.class, "m_status=? and id=?", new String[]{"active", id.toString()});
        if (organizations != null && organizations.size() > 0) {
            organization = organizations.get(0);
            if (organization != null) {
                selectOrganization(organization);
            }
        }
        updated = organization != null;
        return updated;
    }
}
