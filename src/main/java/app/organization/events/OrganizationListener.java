/*
 * Callbacks for loaded organization member invitations, loading state changes, retry requests and
 * empty results.
 */
package app.organization.events;

import java.util.List;

import media.talkative.mobify.models.AccountInvitation;
import media.talkative.mobify.models.Organization;

public interface OrganizationListener {

    void onMembersLoaded(Organization organization, List<AccountInvitation> members);
    void onLoadingChanged(boolean isLoading);
    void onRetry();
    void onEmpty();

}
