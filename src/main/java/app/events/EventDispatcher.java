/*
 * Keeps one shared registry with a separate listener list for each listener type, and passes each
 * event to every listener in the matching list, in the order the listeners were registered.
 * Callers get the single object through getInstance, register with an add method, publish with a
 * notify method and unregister with a remove method. All of these lock the same instance, so
 * registering and delivering never overlap. Each notify method runs one callback per listener on
 * the caller's thread, prints any exception a listener throws, and carries on with the rest. The
 * callback a notify method reaches is set by its body, not by its name.
 */
package app.events;

import android.os.Bundle;

import app.account.events.AccountListener;
import app.auth.events.AuthenticationListener;
import app.badge.events.BadgeListener;
import app.event.listener.OrganizationDetailListener;
import app.events.profile.ProfileChangeListener;
import app.events.ranking.RankingChangeListener;
import app.organization.events.OrganizationListener;
import app.profile.events.ProfileListener;
import app.profile.events.PushHandler;
import app.settings.events.SettingsListener;
import app.task.events.TaskActionListener;
import app.task.events.TaskListListener;
import app.task.events.TaskListener;
import app.visibility.events.VisibilityListener;
import downloads.DownloadListener;
import history.HistoryListener;
import navigation.NavigationRefreshListener;
import screens.ScreenListener;
import solreMex.TimelineListener;

import java.util.ArrayList;
import java.util.List;

import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.AccountInvitation;
import media.talkative.mobify.models.History;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OrganizationDownload;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.models.Timeline;

/**
 * Final, with a private constructor, so the one instance that getInstance creates is the only one
 * that can exist.
 */
public final class EventDispatcher {

    /**
     * Created on the first getInstance call and only ever assigned while it is null, so
     * registrations stay in place for as long as the class stays loaded.
     */
    private static EventDispatcher instance;

    /**
     * Holds TaskActionListener entries. Like every list below, it starts empty and never holds
     * null or two equal entries, because each add method checks for null and calls contains before
     * adding.
     */
    private List<TaskActionListener> taskListeners = new ArrayList<>();
    /**
     * Filled by addSessionListener. Every session and task-list notify method walks it.
     */
    private List<TaskListListener> sessionListeners = new ArrayList<>();
    /**
     * Filled by addOrganizationDetailListener. The online and offline notify methods also walk it,
     * treating its entries as VisibilityListener.
     */
    private List<OrganizationDetailListener> organizationListeners = new ArrayList<>();
    private List<AccountListener> accountListeners = new ArrayList<>();
    /**
     * Field names do not always match the types they hold: this list holds ProfileListener,
     * pushListeners holds BadgeListener and dataListeners holds ScreenListener. Find a list
     * through its add and remove methods.
     */
    private List<ProfileListener> syncListeners = new ArrayList<>();
    private List<BadgeListener> pushListeners = new ArrayList<>();
    /**
     * Read by notifyBundleReceived and by hasActiveBundle, the only method that returns a
     * listener's answer.
     */
    private List<PushHandler> bundleListeners = new ArrayList<>();
    private List<SettingsListener> settingsListeners = new ArrayList<>();
    private List<AuthenticationListener> authListeners = new ArrayList<>();
    /**
     * Holds OrganizationListener entries, added through addOrganizationListener. This is a
     * different list from organizationListeners, which holds the detail listeners.
     */
    private List<OrganizationListener> invitationListeners = new ArrayList<>();
    private List<TimelineListener> timelineListeners = new ArrayList<>();
    private List<DownloadListener> downloadListeners = new ArrayList<>();
    private List<TaskListener> taskFlagListeners = new ArrayList<>();
    private List<HistoryListener> historyListeners = new ArrayList<>();
    /**
     * Holds ProfileChangeListener entries. The overloaded addProfileListener picks this list or
     * syncListeners from the argument's static type.
     */
    private List<ProfileChangeListener> profileListeners = new ArrayList<>();
    private List<RankingChangeListener> rankingListeners = new ArrayList<>();
    private List<ScreenListener> dataListeners = new ArrayList<>();
    /**
     * Holds NavigationRefreshListener entries, added through addNavigationRefreshListener.
     */
    private List<NavigationRefreshListener> updateListeners = new ArrayList<>();

    /**
     * Private so no second dispatcher can exist with its own lists that would miss registrations
     * made on the shared one.
     */
    private EventDispatcher() {
    }

    /**
     * Static synchronized, so it locks the class rather than the instance. Two threads that call
     * it first at the same time still get one object, and every later call returns the cached one.
     */
    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * Reaches each TaskActionListener through onTaskSelected. The try covers only the callback.
     * With listeners A, B and C where B throws, the trace is printed and A and C still get the
     * task. An Error is not caught and stops the loop.
     */
    public synchronized void notifyTaskCreated(final Task task) {
        // The loop walks the live list while holding the instance lock, so other threads' add and
        // remove calls wait until delivery ends. A callback that blocks holds up every other
        // dispatcher call. A callback that adds or removes on this same list re-enters the lock
        // and can make the iterator throw ConcurrentModificationException outside the try.
        for (TaskActionListener listener : taskListeners) {
            try {
                listener.onTaskSelected(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each TaskActionListener through onTaskSynced, passing the task unchanged.
     */
    public synchronized void notifyTaskUpdated(final Task task) {
        for (TaskActionListener listener : taskListeners) {
            try {
                listener.onTaskSynced(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the code and the task together to onTaskStatusChanged. Neither is checked for null
     * here.
     */
    public synchronized void notifyTaskAssigned(final String taskCode, final Task task) {
        for (TaskActionListener listener : taskListeners) {
            try {
                listener.onTaskStatusChanged(taskCode, task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the code and the task to onTaskFieldChanged, with the same per-listener exception
     * handling.
     */
    public synchronized void notifyTaskUnassigned(final String taskCode, final Task task) {
        for (TaskActionListener listener : taskListeners) {
            try {
                listener.onTaskFieldChanged(taskCode, task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each TaskActionListener through onTaskDeleted.
     */
    public synchronized void notifyTaskCompleted(final Task task) {
        for (TaskActionListener listener : taskListeners) {
            try {
                listener.onTaskDeleted(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or already registered listener is ignored, so registering twice still gives one
     * delivery per event. contains compares with the listener's equals method.
     */
    public synchronized void addSessionListener(final TaskListListener listener) {
        if (listener != null && !sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    /**
     * Removing null or a listener that was never added does nothing. Because add keeps duplicates
     * out, one remove fully unregisters a listener.
     */
    public synchronized void removeSessionListener(final TaskListListener listener) {
        if (listener != null && sessionListeners.contains(listener)) {
            sessionListeners.remove(listener);
        }
    }

    /**
     * Forwards the flag unchanged to onRefreshingChanged on each session listener.
     */
    public synchronized void notifySessionRefreshed(final boolean isLoading) {
        for (TaskListListener listener : sessionListeners) {
            try {
                listener.onRefreshingChanged(isLoading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each session listener through onRetryClicked.
     */
    public synchronized void notifySessionStarted() {
        for (TaskListListener listener : sessionListeners) {
            try {
                listener.onRetryClicked();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each session listener through onLoadFailed.
     */
    public synchronized void notifySessionEnded() {
        for (TaskListListener listener : sessionListeners) {
            try {
                listener.onLoadFailed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each session listener through onSessionSynced.
     */
    public synchronized void notifySessionSynced() {
        for (TaskListListener listener : sessionListeners) {
            try {
                listener.onSessionSynced();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each session listener through onTaskClicked with the given task.
     */
    public synchronized void notifyTaskAdded(final Task task) {
        for (TaskListListener listener : sessionListeners) {
            try {
                listener.onTaskClicked(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every listener receives the same list reference, not a copy, so a change one listener makes
     * to it is what the later listeners see.
     */
    public synchronized void notifyTasksLoaded(final List<Task> sessions) {
        for (TaskListListener listener : sessionListeners) {
            try {
                listener.onTasksLoaded(sessions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same null and duplicate rules as the other add methods. A listener added here also receives
     * the online and offline events.
     */
    public synchronized void addOrganizationDetailListener(final OrganizationDetailListener listener) {
        if (listener != null && !organizationListeners.contains(listener)) {
            organizationListeners.add(listener);
        }
    }

    /**
     * Unregistering here also stops the online and offline events for this listener, because they
     * share this list.
     */
    public synchronized void removeOrganizationDetailListener(final OrganizationDetailListener listener) {
        if (listener != null && organizationListeners.contains(listener)) {
            organizationListeners.remove(listener);
        }
    }

    /**
     * Reaches each detail listener through onOrganizationSelected.
     */
    public synchronized void notifyOrganizationUpdated(final Organization organization) {
        for (OrganizationDetailListener listener : organizationListeners) {
            try {
                listener.onOrganizationSelected(organization);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each detail listener through onCreateClicked and passes no organization.
     */
    public synchronized void notifyOrganizationsRefreshed() {
        for (OrganizationDetailListener listener : organizationListeners) {
            try {
                listener.onCreateClicked();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each detail listener through onInviteClicked.
     */
    public synchronized void notifyOrganizationsLoaded() {
        for (OrganizationDetailListener listener : organizationListeners) {
            try {
                listener.onInviteClicked();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Organization listeners are visibility listeners as well
    public synchronized void notifyOnlineChanged() {
        // Calls onHide on each entry. notifyOnline runs this same loop with the same callback.
        for (VisibilityListener listener : organizationListeners) {
            try {
                listener.onHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls onShow on each entry of the detail list. notifyOffline does the same.
     */
    public synchronized void notifyOfflineChanged() {
        for (VisibilityListener listener : organizationListeners) {
            try {
                listener.onShow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each detail listener through onOrganizationDeleted with the given organization.
     */
    public synchronized void notifyOrganizationChanged(final Organization organization) {
        for (OrganizationDetailListener listener : organizationListeners) {
            try {
                listener.onOrganizationDeleted(organization);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loop and callback as notifyOnlineChanged, so a caller that fires both makes each
     * listener's onHide run twice.
     */
    public synchronized void notifyOnline() {
        for (VisibilityListener listener : organizationListeners) {
            try {
                listener.onHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loop and onShow callback as notifyOfflineChanged.
     */
    public synchronized void notifyOffline() {
        for (VisibilityListener listener : organizationListeners) {
            try {
                listener.onShow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Account listeners follow the same null and duplicate checks, using equals.
     */
    public synchronized void addAccountListener(final AccountListener listener) {
        if (listener != null && !accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public synchronized void removeAccountListener(final AccountListener listener) {
        if (listener != null && accountListeners.contains(listener)) {
            accountListeners.remove(listener);
        }
    }

    /**
     * keySync is a boxed Boolean passed on without being unboxed, so it can reach listeners as
     * null. No NullPointerException is raised here.
     */
    public synchronized void notifyAccountUpdated(final Account account, final Boolean keySync) {
        for (AccountListener listener : accountListeners) {
            try {
                listener.onAccountUpdated(account, keySync);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each account listener through onAccountRefresh.
     */
    public synchronized void notifyAccountChanged() {
        for (AccountListener listener : accountListeners) {
            try {
                listener.onAccountRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overloaded with the ProfileChangeListener version further down. If an object implements both
     * interfaces, this call is ambiguous at compile time and the argument needs a cast to choose a
     * list.
     */
    public synchronized void addProfileListener(final ProfileListener listener) {
        if (listener != null && !syncListeners.contains(listener)) {
            syncListeners.add(listener);
        }
    }

    /**
     * Removes from syncListeners only. The ProfileChangeListener overload handles the other
     * profile list.
     */
    public synchronized void removeProfileListener(final ProfileListener listener) {
        if (listener != null && syncListeners.contains(listener)) {
            syncListeners.remove(listener);
        }
    }

    /**
     * Reaches each ProfileListener through onEditClicked.
     */
    public synchronized void notifySyncStarted() {
        for (ProfileListener listener : syncListeners) {
            try {
                listener.onEditClicked();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each ProfileListener through onSaveClicked.
     */
    public synchronized void notifySyncFinished() {
        for (ProfileListener listener : syncListeners) {
            try {
                listener.onSaveClicked();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each ProfileListener through onProfileRefresh.
     */
    public synchronized void notifySyncPaused() {
        for (ProfileListener listener : syncListeners) {
            try {
                listener.onProfileRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each ProfileListener through onCancelClicked.
     */
    public synchronized void notifySyncResumed() {
        for (ProfileListener listener : syncListeners) {
            try {
                listener.onCancelClicked();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Badge listeners go into pushListeners under the usual null and duplicate checks.
     */
    public synchronized void addPushListener(final BadgeListener listener) {
        if (listener != null && !pushListeners.contains(listener)) {
            pushListeners.add(listener);
        }
    }

    public synchronized void removePushListener(final BadgeListener listener) {
        if (listener != null && pushListeners.contains(listener)) {
            pushListeners.remove(listener);
        }
    }

    /**
     * Takes the same lock, so the answer matches the list at that moment. A listener can still
     * register or leave right after the call returns.
     */
    public synchronized boolean hasPushListeners() {
        return !pushListeners.isEmpty();
    }

    /**
     * Each listener receives the same Bundle object, so a change one listener makes is visible to
     * the next.
     */
    public synchronized void notifyBadgeReceived(final Bundle data) {
        for (BadgeListener listener : pushListeners) {
            try {
                listener.onBadgeReceived(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the Bundle to onTaskSucceededReceived on each badge listener.
     */
    public synchronized void notifyTaskSucceeded(final Bundle data) {
        for (BadgeListener listener : pushListeners) {
            try {
                listener.onTaskSucceededReceived(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the Bundle to onTaskFailedReceived on each badge listener.
     */
    public synchronized void notifyTaskFailed(final Bundle data) {
        for (BadgeListener listener : pushListeners) {
            try {
                listener.onTaskFailedReceived(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Push handlers go into bundleListeners. The order of registration is the order
     * hasActiveBundle asks them in.
     */
    public synchronized void addBundleListener(final PushHandler listener) {
        if (listener != null && !bundleListeners.contains(listener)) {
            bundleListeners.add(listener);
        }
    }

    public synchronized void removeBundleListener(final PushHandler listener) {
        if (listener != null && bundleListeners.contains(listener)) {
            bundleListeners.remove(listener);
        }
    }

    /**
     * Every handler gets the Bundle through handleBundle, whatever the earlier ones did with it.
     */
    public synchronized void notifyBundleReceived(final Bundle data) {
        for (PushHandler listener : bundleListeners) {
            try {
                listener.handleBundle(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // True as soon as one handler claims the id
    public synchronized boolean hasActiveBundle(final Long id) {
        // Stops at the first handler whose handleId returns true, so later handlers are never
        // asked. With no handlers, or none claiming the id, the result is false. There is no try
        // here, so an exception from handleId reaches the caller.
        for (PushHandler listener : bundleListeners) {
            // The id is unboxed once for each handler asked. A null id throws NullPointerException
            // only when at least one handler is registered; with an empty list the method just
            // returns false.
            if (listener.handleId(id.longValue())) return true;
        }

        return false;
    }

    /**
     * Settings listeners follow the same null and duplicate checks.
     */
    public synchronized void addSettingsListener(final SettingsListener listener) {
        if (listener != null && !settingsListeners.contains(listener)) {
            settingsListeners.add(listener);
        }
    }

    public synchronized void removeSettingsListener(final SettingsListener listener) {
        if (listener != null && settingsListeners.contains(listener)) {
            settingsListeners.remove(listener);
        }
    }

    /**
     * Reaches each settings listener through onHomeClicked.
     */
    public synchronized void notifySettingsReset() {
        for (SettingsListener listener : settingsListeners) {
            try {
                listener.onHomeClicked();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each settings listener through onTutorialDone.
     */
    public synchronized void notifySettingsApplied() {
        for (SettingsListener listener : settingsListeners) {
            try {
                listener.onTutorialDone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each settings listener through onSkip.
     */
    public synchronized void notifySettingsChanged() {
        for (SettingsListener listener : settingsListeners) {
            try {
                listener.onSkip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each settings listener through onSettingsSaved.
     */
    public synchronized void notifySettingsSaved() {
        for (SettingsListener listener : settingsListeners) {
            try {
                listener.onSettingsSaved();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Authentication listeners are kept in authListeners under the same rules.
     */
    public synchronized void addAuthenticationListener(final AuthenticationListener listener) {
        if (listener != null && !authListeners.contains(listener)) {
            authListeners.add(listener);
        }
    }

    public synchronized void removeAuthenticationListener(final AuthenticationListener listener) {
        if (listener != null && authListeners.contains(listener)) {
            authListeners.remove(listener);
        }
    }

    /**
     * Takes no argument. Each listener only learns that authentication failed, through
     * onAuthenticationFailed.
     */
    public synchronized void notifyAuthenticationFailed() {
        for (AuthenticationListener listener : authListeners) {
            try {
                listener.onAuthenticationFailed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores into invitationListeners, not organizationListeners.
     */
    public synchronized void addOrganizationListener(final OrganizationListener listener) {
        if (listener != null && !invitationListeners.contains(listener)) {
            invitationListeners.add(listener);
        }
    }

    public synchronized void removeOrganizationListener(final OrganizationListener listener) {
        if (listener != null && invitationListeners.contains(listener)) {
            invitationListeners.remove(listener);
        }
    }

    /**
     * Passes the organization and its invitation list together to onMembersLoaded. The list is
     * shared by reference across listeners.
     */
    public synchronized void notifyInvitationsLoaded(final Organization organization,
                                          final List<AccountInvitation> invitations) {
        for (OrganizationListener listener : invitationListeners) {
            try {
                listener.onMembersLoaded(organization, invitations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each OrganizationListener through onEmpty.
     */
    public synchronized void notifyInvitationsChanged() {
        for (OrganizationListener listener : invitationListeners) {
            try {
                listener.onEmpty();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the loading flag unchanged to onLoadingChanged.
     */
    public synchronized void notifyInvitationsLoading(final boolean loading) {
        for (OrganizationListener listener : invitationListeners) {
            try {
                listener.onLoadingChanged(loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each OrganizationListener through onRetry.
     */
    public synchronized void notifyInvitationsCleared() {
        for (OrganizationListener listener : invitationListeners) {
            try {
                listener.onRetry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timeline listeners follow the same null and duplicate checks.
     */
    public synchronized void addTimelineListener(final TimelineListener listener) {
        if (listener != null && !timelineListeners.contains(listener)) {
            timelineListeners.add(listener);
        }
    }

    public synchronized void removeTimelineListener(final TimelineListener listener) {
        if (listener != null && timelineListeners.contains(listener)) {
            timelineListeners.remove(listener);
        }
    }

    /**
     * Reports whether any timeline listener is registered, read under the instance lock.
     */
    public synchronized boolean hasTimelineListeners() {
        return !timelineListeners.isEmpty();
    }

    /**
     * Every listener receives the same Paginator instance, so paging state one listener changes is
     * seen by the rest.
     */
    public synchronized void notifyTimelinePageLoaded(final Paginator<Timeline> page) {
        for (TimelineListener listener : timelineListeners) {
            try {
                listener.onTimelineLoaded(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the code to onTimelineError on each timeline listener.
     */
    public synchronized void notifyTimelineChanged(final String timelineCode) {
        for (TimelineListener listener : timelineListeners) {
            try {
                listener.onTimelineError(timelineCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the flag to onTimelineRefreshing.
     */
    public synchronized void notifyTimelineLoading(final boolean loading) {
        for (TimelineListener listener : timelineListeners) {
            try {
                listener.onTimelineRefreshing(loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each timeline listener through onTimelineEmpty.
     */
    public synchronized void notifyTimelineRefreshed() {
        for (TimelineListener listener : timelineListeners) {
            try {
                listener.onTimelineEmpty();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each timeline listener through onTimelineCleared.
     */
    public synchronized void notifyTimelineCleared() {
        for (TimelineListener listener : timelineListeners) {
            try {
                listener.onTimelineCleared();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Download listeners follow the same null and duplicate checks.
     */
    public synchronized void addDownloadListener(final DownloadListener listener) {
        if (listener != null && !downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public synchronized void removeDownloadListener(final DownloadListener listener) {
        if (listener != null && downloadListeners.contains(listener)) {
            downloadListeners.remove(listener);
        }
    }

    /**
     * The same Paginator of downloads goes to each listener's onDownloadsLoaded.
     */
    public synchronized void notifyDownloadPageLoaded(final Paginator<OrganizationDownload> page) {
        for (DownloadListener listener : downloadListeners) {
            try {
                listener.onDownloadsLoaded(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each download listener through onDownloadsStarted.
     */
    public synchronized void notifyDownloadsStarted() {
        for (DownloadListener listener : downloadListeners) {
            try {
                listener.onDownloadsStarted();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each download listener through onDownloadsCleared.
     */
    public synchronized void notifyDownloadsFinished() {
        for (DownloadListener listener : downloadListeners) {
            try {
                listener.onDownloadsCleared();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the flag to onDownloadingChanged.
     */
    public synchronized void notifyDownloadsLoading(final boolean loading) {
        for (DownloadListener listener : downloadListeners) {
            try {
                listener.onDownloadingChanged(loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * TaskListener entries live in taskFlagListeners, apart from the TaskActionListener list.
     */
    public synchronized void addTaskFlagListener(final TaskListener listener) {
        if (listener != null && !taskFlagListeners.contains(listener)) {
            taskFlagListeners.add(listener);
        }
    }

    public synchronized void removeTaskFlagListener(final TaskListener listener) {
        if (listener != null && taskFlagListeners.contains(listener)) {
            taskFlagListeners.remove(listener);
        }
    }

    /**
     * Forwards the task and the alternateTiming flag together to onTaskChanged.
     */
    public synchronized void notifyTaskFlagChanged(final Task task, final boolean alternateTiming) {
        for (TaskListener listener : taskFlagListeners) {
            try {
                listener.onTaskChanged(task, alternateTiming);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the task and flag to onTaskUpdated.
     */
    public synchronized void notifyTaskFlagRemoved(final Task task, final boolean alternateTiming) {
        for (TaskListener listener : taskFlagListeners) {
            try {
                listener.onTaskUpdated(task, alternateTiming);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each TaskListener through onTasksLoaded and passes no arguments.
     */
    public synchronized void notifyTaskFlagsCleared() {
        for (TaskListener listener : taskFlagListeners) {
            try {
                listener.onTasksLoaded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each TaskListener through onTasksError.
     */
    public synchronized void notifyTaskFlagsReset() {
        for (TaskListener listener : taskFlagListeners) {
            try {
                listener.onTasksError();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * History listeners follow the same null and duplicate checks.
     */
    public synchronized void addHistoryListener(final HistoryListener listener) {
        if (listener != null && !historyListeners.contains(listener)) {
            historyListeners.add(listener);
        }
    }

    public synchronized void removeHistoryListener(final HistoryListener listener) {
        if (listener != null && historyListeners.contains(listener)) {
            historyListeners.remove(listener);
        }
    }

    /**
     * The same Paginator of history entries goes to every listener.
     */
    public synchronized void notifyHistoryPageLoaded(final Paginator<History> page) {
        for (HistoryListener listener : historyListeners) {
            try {
                listener.onHistoryLoaded(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each history listener through onHistoryError.
     */
    public synchronized void notifyHistoryUpdated() {
        for (HistoryListener listener : historyListeners) {
            try {
                listener.onHistoryError();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the flag to onHistoryRefreshing.
     */
    public synchronized void notifyHistoryLoading(final boolean loading) {
        for (HistoryListener listener : historyListeners) {
            try {
                listener.onHistoryRefreshing(loading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each history listener through onHistoryCleared.
     */
    public synchronized void notifyHistoryCleared() {
        for (HistoryListener listener : historyListeners) {
            try {
                listener.onHistoryCleared();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The ProfileChangeListener overload, which stores into profileListeners.
     */
    public synchronized void addProfileListener(final ProfileChangeListener listener) {
        if (listener != null && !profileListeners.contains(listener)) {
            profileListeners.add(listener);
        }
    }

    public synchronized void removeProfileListener(final ProfileChangeListener listener) {
        if (listener != null && profileListeners.contains(listener)) {
            profileListeners.remove(listener);
        }
    }

    /**
     * Reaches only profileListeners. ProfileListener entries in syncListeners are not called.
     */
    public synchronized void notifyProfileChanged() {
        for (ProfileChangeListener listener : profileListeners) {
            try {
                listener.onProfileChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ranking listeners follow the same null and duplicate checks.
     */
    public synchronized void addRankingChangeListener(final RankingChangeListener listener) {
        if (listener != null && !rankingListeners.contains(listener)) {
            rankingListeners.add(listener);
        }
    }

    public synchronized void removeRankingChangeListener(final RankingChangeListener listener) {
        if (listener != null && rankingListeners.contains(listener)) {
            rankingListeners.remove(listener);
        }
    }

    /**
     * Reaches each ranking listener through onRankingChanged.
     */
    public synchronized void notifyRankingChanged() {
        for (RankingChangeListener listener : rankingListeners) {
            try {
                listener.onRankingChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ScreenListener entries go into dataListeners.
     */
    public synchronized void addDataListener(final ScreenListener listener) {
        if (listener != null && !dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public synchronized void removeDataListener(final ScreenListener listener) {
        if (listener != null && dataListeners.contains(listener)) {
            dataListeners.remove(listener);
        }
    }

    /**
     * Reaches each ScreenListener through onDataCleared.
     */
    public synchronized void notifyDataCleared() {
        for (ScreenListener listener : dataListeners) {
            try {
                listener.onDataCleared();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each ScreenListener through onDataChanged.
     */
    public synchronized void notifyDataChanged() {
        for (ScreenListener listener : dataListeners) {
            try {
                listener.onDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each ScreenListener through onDataSaved.
     */
    public synchronized void notifyDataSaved() {
        for (ScreenListener listener : dataListeners) {
            try {
                listener.onDataSaved();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each ScreenListener through onDataLoaded.
     */
    public synchronized void notifyDataLoaded() {
        for (ScreenListener listener : dataListeners) {
            try {
                listener.onDataLoaded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Navigation listeners are stored in updateListeners.
     */
    public synchronized void addNavigationRefreshListener(final NavigationRefreshListener listener) {
        if (listener != null && !updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public synchronized void removeNavigationRefreshListener(final NavigationRefreshListener listener) {
        if (listener != null && updateListeners.contains(listener)) {
            updateListeners.remove(listener);
        }
    }

    /**
     * Reaches each navigation listener through onNavigationError.
     */
    public synchronized void notifyUpdateAvailable() {
        for (NavigationRefreshListener listener : updateListeners) {
            try {
                listener.onNavigationError();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reaches each navigation listener through onNavigationRefreshed.
     */
    public synchronized void notifyUpdateInstalled() {
        for (NavigationRefreshListener listener : updateListeners) {
            try {
                listener.onNavigationRefreshed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers into taskListeners, the list the five task notify methods near the top deliver to.
     */
    public synchronized void addTaskActionListener(final TaskActionListener listener) {
        if (listener != null && !taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    /**
     * Unregisters from taskListeners. Nothing else in the dispatcher holds a reference to the
     * listener afterwards.
     */
    public synchronized void removeTaskActionListener(final TaskActionListener listener) {
        if (listener != null && taskListeners.contains(listener)) {
            taskListeners.remove(listener);
        }
    }
}
