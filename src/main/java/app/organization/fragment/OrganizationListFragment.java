/*
 * Lists the user's organizations in a RecyclerView with a search field in the options menu, and
 * turns row actions into controller calls or activity launches. The adapter starts empty in
 * onViewCreated, and loadOrganizations, started later from onActivityCreated, fills it through a
 * background task. The fragment registers with EventDispatcher in onCreate and unregisters in
 * onDestroy, so organization events reach onOrganizationDeleted and onOrganizationSelected, which
 * forward them to the adapter's updateStatus, for the whole fragment lifetime, which can outlast
 * the view.
 */
package app.organization.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.organization.adapter.OrganizationsAdapter;
import app.event.listener.OrganizationDetailListener;
import app.events.EventDispatcher;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import app.api.sync.OrganizationController;

import java.util.ArrayList;

import media.talkative.mobify.R;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.utilities.TutorialManager;
import media.talkative.mobify.utilities.ThemeDrawables;
import media.talkative.mobify.views.achievement.OrgAchievementsActivity;
import media.talkative.mobify.views.organization.OrganizationDetailActivity;

@Instrumented
public class OrganizationListFragment extends Fragment implements OrganizationsAdapter.OrganizationListener, OrganizationDetailListener {
	/**
	 * Created in setupRecyclerView, so it is null until the view exists; the event handlers check
	 * for that.
	 */
	OrganizationsAdapter adapter;
	OrganizationListFragment.LoadingSpinnerHost listener;

	private RecyclerView recyclerView;

	public static OrganizationListFragment newInstance() {
		OrganizationListFragment fragment = new OrganizationListFragment();
		fragment.setArguments(new Bundle());

		return fragment;
	}

	@SuppressLint("StaticFieldLeak")
	private void loadOrganizations() {
		// The task receives this fragment so it can reach it when it runs; the New Relic wrapper
		// starts it with an empty parameter array so the run is traced.
		LoadOrganizationsTask loadOrganizationsTask = new LoadOrganizationsTask(this);
		AsyncTaskInstrumentation.execute(loadOrganizationsTask, new Void[0]);
	}

	@Override
	public void onExitClick(Organization org) {
		// Leaving and entering are handed to the controller singleton; this fragment changes no
		// list state itself here.
		OrganizationController.getInstance().leaveOrganization(org);
	}

	@Override
	public void onDetailClick(Organization org) {
		// getActivity is null once the fragment is detached, and then the click is dropped instead
		// of building an Intent with no context.
		if (this.getActivity() != null) {
			Intent intent = new Intent(this.getActivity(), OrganizationDetailActivity.class);
			// The detail and badges screens both read the organization from the same
			// "organization_param" extra.
			intent.putExtra("organization_param", org);

			startActivity(intent);
		}
	}

	@Override
	public void onBadgesClick(Organization org) {
		if (this.getActivity() != null) {
			Intent intent = new Intent(this.getActivity(), OrgAchievementsActivity.class);
			intent.putExtra("organization_param", org);

			startActivity(intent);
		}
	}

	@Override
	public void onEnterClick(Organization org) {
		OrganizationController.getInstance().refreshOrganization(org);
	}

	/**
	 * onShow, onHide, onCreateClicked and onInviteClicked are required by the implemented
	 * interfaces but do nothing on this screen.
	 */
	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onCreateClicked() {

	}

	@Override
	public void onInviteClicked() {
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the host activity does not implement LoadingSpinnerHost.
		listener = (LoadingSpinnerHost) this.getActivity();

		// onActivityCreated runs after onViewCreated, so the adapter already exists when loading
		// starts.
		loadOrganizations();

		// When the hasRestrictOrganization resource flag is true, the tutorial is not shown.
		boolean hasRestrictOrganization = getResources().getBoolean(R.bool.hasRestrictOrganization);

		if (!hasRestrictOrganization) {
			TutorialManager.showTutorialDefault(getContext(), 6, false);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventDispatcher.getInstance().addOrganizationDetailListener(this);
	}

	/**
	 * Contract the host activity must implement for start and end of a load; the cast reference is
	 * kept in listener.
	 */
	public interface LoadingSpinnerHost {
		void onLoadStarted();

		void onLoadFinished();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search, menu);

		final MenuItem menuItem = menu.findItem(R.id.search);
		Drawable drawable = menuItem.getIcon();
		// SRC_IN keeps only the icon's shape and fills it with the resolved color.
		drawable.setColorFilter(ThemeDrawables.Companion.resolvePrimaryColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
		searchView.setSubmitButtonEnabled(false);
		// Expanded and not iconified, so the text field shows at once instead of a lone icon.
		searchView.setIconifiedByDefault(false);
		searchView.setIconified(false);
		searchView.setQueryHint(getString(R.string.search_organizations));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchOrganizations(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to SearchView's default handling; the list is
				// filtered only on submit and on collapse.
				return false;
			}
		});

		MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				// SearchView submits no empty query, so the collapse empties the field and routes the
				// empty query through searchOrganizations itself, which passes null to clear the filter.
				searchView.setQuery("", false);
				searchOrganizations("");
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				searchView.requestFocus();
				return true;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_organization, container, false);
	}

	@Override
	public void onDestroy() {
		EventDispatcher.getInstance().removeOrganizationDetailListener(this);

		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// getView returns the view that onCreateView just made, the same one passed in;
		// setHasOptionsMenu makes the host call onCreateOptionsMenu.
		setupRecyclerView(getView());
		setHasOptionsMenu(true);
	}

	private void setupRecyclerView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_organizations);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		adapter = new OrganizationsAdapter(new ArrayList<Organization>(), this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onOrganizationDeleted(final Organization org) {
		if (adapter != null) {
			adapter.updateStatus(org);
		}
	}

	public void searchOrganizations(String query) {
		// "ab" has length 2 and is passed as is; "" has length 0 and becomes null; a null query
		// would throw at length().
		if (query.length() > 0) {
			adapter.filter(query);
		}
		else {
			// An empty query clears the filter
			adapter.filter(null);
		}
	}

	@Override
	public void onOrganizationSelected(Organization organization) {
		// The adapter is null before the view exists, and such events are then ignored.
		if (adapter != null) {
			adapter.updateStatus(organization);
		}
	}
}
