/*
 * Reports the start to the fragment's listener on the main thread and fetches on the worker
 * thread. Back on the main thread, it hands the adapter a copy and reports the end.
 */
package app.organization.fragment;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.api.sync.OrganizationController;
import media.talkative.mobify.models.Organization;

/**
 * Loads the organizations off the main thread (OrganizationController.getOrganizations blocks) and
 * fills the fragment's list, telling its host when loading starts and ends.
 */
class LoadOrganizationsTask extends AsyncTask<Void, Void, List<Organization>> {

	private final OrganizationListFragment fragment;

	LoadOrganizationsTask(OrganizationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.listener.onLoadStarted();
	}

	@Override
	protected List<Organization> doInBackground(Void... voids) {
		return OrganizationController.getInstance().getOrganizations();
	}

	@Override
	protected void onPostExecute(List<Organization> organizations) {
		// Copying gives the adapter its own list; the ArrayList constructor throws on null, so
		// getOrganizations must return a list, even an empty one.
		fragment.adapter.setOrganizations(new ArrayList<>(organizations));
		fragment.listener.onLoadFinished();
	}
}
