/*
 * Singleton that reloads one organization from the server and then requests its account
 * invitations, starting the second async request from inside the first one's success callback.
 * Progress is reported only through EventDispatcher: an invitations-loading event at the start,
 * then, on every completed path, a result event followed by notifyInvitationsCleared. The fetched
 * organization is saved locally before the invitations are requested.
 */
package app.api.sync;

import java.util.List;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.AccountInvitation;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;

import retrofit2.Call;

import app.events.EventDispatcher;

public class OrganizationFetcher
{
    private static OrganizationFetcher instance;

    private OrganizationFetcher()
    {
    }

    public static synchronized OrganizationFetcher getInstance()
    {
        if(instance == null)
            instance = new OrganizationFetcher();
        return instance;
    }

    /**
     * invitationsLoading is passed straight to the loading event; without a login only that event
     * is sent and no request is made.
     */
    public void fetchOrganization(Organization organization, boolean invitationsLoading)
    {
        EventDispatcher.getInstance().notifyInvitationsLoading(invitationsLoading);

        final Login login = MobifyApplication.getInstance().getLogin();
        if (login != null)
        {
            Call<List<Organization>> fetchOrganizationCall = MobifyApplication.getInstance().getCenturionInterface().getOrganization(login.getToken(), String.valueOf(organization.getId()));
            Executor<List<Organization>> fetchOrganizationExecutor = new Executor<>();
            fetchOrganizationExecutor.execAsync(fetchOrganizationCall, new APICallbackImpl<List<Organization>>()
            {
                @Override
                public void onSuccess(final List<Organization> data)
                {
                    // The response is a list, but exactly one element is required; an empty list
                    // or several entries are treated as failure and take the changed-then-cleared
                    // path.
                    if (data.size() == 1)
                    {
                        // Saved before the invitations request, so the stored copy is updated even
                        // if that second request fails.
                        data.get(0).save();

                        Call<List<AccountInvitation>> invitationsCall = MobifyApplication.getInstance().getCenturionInterface().getAccountInvitations(login.getToken(), String.valueOf(data.get(0).getId()));
                        Executor<List<AccountInvitation>> invitationsExecutor = new Executor<>();
                        invitationsExecutor.execAsync(invitationsCall, new APICallbackImpl<List<AccountInvitation>>() {
                            @Override
                            public void onSuccess(List<AccountInvitation> invitations) {
                                // The loaded event carries the saved organization together with
                                // its invitations, and the cleared event follows it.
                                EventDispatcher.getInstance().notifyInvitationsLoaded(data.get(0), invitations);
                                EventDispatcher.getInstance().notifyInvitationsCleared();
                            }

                            @Override
                            public void onError(String error) {
                                // An invitations failure leaves the already saved organization in
                                // place and reports changed, then cleared.
                                EventDispatcher.getInstance().notifyInvitationsChanged();
                                EventDispatcher.getInstance().notifyInvitationsCleared();
                            }
                        });
                    }
                    else
                    {
                        EventDispatcher.getInstance().notifyInvitationsChanged();
                        EventDispatcher.getInstance().notifyInvitationsCleared();
                    }
                }

                @Override
                public void onError(String error)
                {
                    EventDispatcher.getInstance().notifyInvitationsChanged();
                    EventDispatcher.getInstance().notifyInvitationsCleared();
                }
            });
        }
    }
}
