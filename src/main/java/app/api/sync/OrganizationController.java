/*
 * Singleton that uses getCenturionInterface() with the signed-in login's token to activate, leave
 * and list organizations, saves the results locally and reports progress through EventDispatcher
 * events. Each network method reads the login from MobifyApplication and skips its request when
 * the login is null. refreshOrganization and leaveOrganization send an offline event before the
 * request and an online event when the async response arrives, on both success and error.
 * loadOrganizations reports completion through OrganizationsLoadedListener, while getOrganizations
 * sends the same request through execSync and returns the collected list.
 */
package app.api.sync;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.AccountOrganization;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;

import retrofit2.Call;

import app.events.EventDispatcher;

public class OrganizationController
{
    private static OrganizationController instance;

    private OrganizationController()
    {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized OrganizationController getInstance()
    {
        if(instance == null)
            instance = new OrganizationController();
        return instance;
    }

    /**
     * Activates the given organization on the server, sending its id as a decimal string. The
     * offline event is sent even without a login; in that case no request is made and no online
     * event follows.
     */
    public void refreshOrganization(final Organization organization)
    {
        EventDispatcher.getInstance().notifyOfflineChanged();

        final Login token = MobifyApplication.getInstance().getLogin();
        if (token != null)
        {
            Call<AccountOrganization> activateCall = MobifyApplication.getInstance().getCenturionInterface().activateOrganization(token.getToken(), String.valueOf(organization.getId()));
            Executor<AccountOrganization> activateExecutor = new Executor<>();
            activateExecutor.execAsync(activateCall, new APICallbackImpl<AccountOrganization>()
            {
                @Override
                public void onSuccess(AccountOrganization data)
                {
                    //Check Restriction Data

                    Resources resources = MobifyApplication.getInstance().getResources();
                    // Restriction settings are read from a boolean resource and an integer
                    // resource each time a response arrives.
                    boolean hasRestrictOrganization = resources.getBoolean(R.bool.hasRestrictOrganization);
                    int organizationId = resources.getInteger(R.integer.restrictedOrganizationId);

                    // The organization is accepted when no restriction applies or its id matches.
                    // For example, with the flag true and restrictedOrganizationId 7, only
                    // organization 7 is accepted; any other id goes to the else branch, which only
                    // signals that organizations loaded.
                    if(hasRestrictOrganization == false || organizationId == organization.getId())
                    {
                        // The server's status is copied onto the in-memory object in every
                        // accepted case, but it is persisted only when it equals "active"; any
                        // other status leaves the stored record unchanged.
                        organization.setStatus(data.getmStatus());
                        if ("active".equals(data.getmStatus()))
                            organization.save();

                        EventDispatcher.getInstance().notifyOrganizationChanged(organization);
                    }
                    else
                    {
                        EventDispatcher.getInstance().notifyOrganizationsLoaded();
                    }

                    // The online event is sent on both success branches, after the organization
                    // event.
                    EventDispatcher.getInstance().notifyOnlineChanged();
                }

                @Override
                public void onError(String error)
                {
                    // On failure nothing is saved; listeners still get the loaded and online
                    // events, so any busy state they show can end.
                    EventDispatcher.getInstance().notifyOrganizationsLoaded();
                    EventDispatcher.getInstance().notifyOnlineChanged();
                }
            });
        }
    }

    /**
     * Asks the server to remove the account from the organization, with the same offline-before,
     * online-after event order as refreshOrganization.
     */
    public void leaveOrganization(final Organization organization)
    {
        EventDispatcher.getInstance().notifyOffline();

        final Login token = MobifyApplication.getInstance().getLogin();
        if (token != null)
        {
            Call<AccountOrganization> activateCall = MobifyApplication.getInstance().getCenturionInterface().leaveOrganization(token.getToken(), String.valueOf(organization.getId()));
            Executor<AccountOrganization> activateExecutor = new Executor<>();
            activateExecutor.execAsync(activateCall, new APICallbackImpl<AccountOrganization>() {
                @Override
                public void onSuccess(AccountOrganization data)
                {
                    // The local record is deleted first, then the in-memory object is marked
                    // inactive, so listeners of notifyOrganizationUpdated receive it with the new
                    // status.
                    organization.delete();
                    organization.setStatus("inactive");
                    EventDispatcher.getInstance().notifyOrganizationUpdated(organization);
                    EventDispatcher.getInstance().notifyOnline();
                }

                @Override
                public void onError(String error)
                {
                    // On failure the local record is left as it was.
                    EventDispatcher.getInstance().notifyOrganizationsRefreshed();
                    EventDispatcher.getInstance().notifyOnline();
                }
            });
        }
    }

    /**
     * Fetches all organizations asynchronously, stores the active ones, then calls listener.onDone
     * on success and on error alike; without a login the listener is never called.
     */
    public void loadOrganizations(final OrganizationsLoadedListener listener)
    {
        final Login login = MobifyApplication.getInstance().getLogin();
        if (login != null)
        {
            Call<List<Organization>> fetchOrganizationsCall = MobifyApplication.getInstance().getCenturionInterface().getOrganizations(login.getToken());
            Executor<List<Organization>> fetchOrganizationsExecutor = new Executor<>();
            fetchOrganizationsExecutor.execAsync(fetchOrganizationsCall, new APICallbackImpl<List<Organization>>()
            {
                @Override
                public void onSuccess(final List<Organization> data)
                {
                    Resources resources = MobifyApplication.getInstance().getResources();
                    boolean hasRestrictOrganization = resources.getBoolean(R.bool.hasRestrictOrganization);
                    int organizationId = resources.getInteger(R.integer.restrictedOrganizationId);

                    // Entries that are not active are skipped. Without a restriction, every active
                    // organization and its settings are saved. With one, only the active
                    // organization whose id matches is saved and the loop stops there; e.g. ids 3,
                    // 7 and 9 all active with restriction id 7 saves only 7.
                    for(Organization organization : data)
                    {
                        if("active".equals(organization.getStatus()))
                        {
                            if(hasRestrictOrganization == false)
                            {
                                organization.getOrganizationSettings().save();
                                organization.save();
                            }
                            else
                            {
                                if(organization.getId() == organizationId)
                                {
                                    organization.getOrganizationSettings().save();
                                    organization.save();
                                    break;
                                }
                            }
                        }
                    }

                    listener.onDone();
                }

                @Override
                public void onError(String error)
                {
                    listener.onDone();
                }
            });
        }
    }

    /**
     * Sends the same organizations request through execSync and returns the list filled by its
     * callback; the list stays empty when there is no login or onError runs.
     */
    public List<Organization> getOrganizations()
    {
        // Declared final so the anonymous callback can add to it.
        final List<Organization> organizationList = new ArrayList<>();

        final Login login = MobifyApplication.getInstance().getLogin();
        if (login != null)
        {
            Call<List<Organization>> fetchOrganizationsCall = MobifyApplication.getInstance().getCenturionInterface().getOrganizations(login.getToken());
            Executor<List<Organization>> fetchOrganizationsExecutor = new Executor<>();
            fetchOrganizationsExecutor.execSync(fetchOrganizationsCall, new APICallbackImpl<List<Organization>>()
            {
                @Override
                public void onSuccess(final List<Organization> data)
                {
                    organizationList.addAll(data);
                }

                @Override
                public void onError(String error)
                {

                }
            });
        }

        return organizationList;
    }

    /**
     * Callback for loadOrganizations, invoked once the request has completed, whether it succeeded
     * or failed.
     */
    public interface OrganizationsLoadedListener {
        void onDone();
    }
}
