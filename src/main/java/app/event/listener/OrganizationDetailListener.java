/*
 * Callbacks for selecting or deleting an organization and for create and invite clicks, plus the
 * inherited show and hide events.
 */
package app.event.listener;

import app.visibility.events.VisibilityListener;

import media.talkative.mobify.models.Organization;

public interface OrganizationDetailListener extends VisibilityListener {

    void onOrganizationSelected(Organization organization);
    void onOrganizationDeleted(Organization organization);
    void onCreateClicked();
    void onInviteClicked();

}
