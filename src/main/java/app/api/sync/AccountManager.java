/*
 * Runs account operations against the server and mirrors each result into Sugar ORM records and
 * the "LoginPersistence" shared preferences. Each public action takes an ActionCallback. It calls
 * onStart first, then onSuccess or onError, and follows either one with onFinished. Every action
 * except changePassword needs the login held by MobifyApplication; without it, the action fails
 * with a null message and sends no request. saveLogin is the shared persistence step:
 * changePassword runs it on the Login the server returns, and it writes the whole login graph plus
 * the per-channel flags and the organization flag.
 */
package app.api.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.events.EventDispatcher;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.models.Task;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Lazily created singleton; the only static state is the instance itself.
 */
public class AccountManager {
    private static AccountManager instance;

    private AccountManager() {

    }

    /**
     * Being synchronized means two threads calling this at the same time cannot each create their
     * own instance.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null)
            instance = new AccountManager();

        return instance;
    }

    /**
     * Sends id, key and new_password as one JSON body to resetPassword and needs no current login.
     * On success the returned Login is persisted through saveLogin before onSuccess fires, so
     * listeners can already read the stored login.
     */
    public void changePassword(String id, String key, String newPassword, final ActionCallback callback) {

        callback.onStart();

        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("key", key);
        json.addProperty("new_password", newPassword);
        Call<Login> call = MobifyApplication.getInstance().getCenturionInterface().resetPassword(json);
        new Executor<Login>().execAsync(call, new APICallbackImpl<Login>() {
            @Override
            public void onSuccess(Login login) {
                // saveLogin does nothing when the login, its account or its profile is null, yet
                // onSuccess still fires afterwards.
                saveLogin(login);

                callback.onSuccess();
                callback.onFinished();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
                callback.onFinished();
            }
        });

    }

    /**
     * Sends the data map as is with the current token. On success it copies the server's profile
     * fields onto the profile already attached to the stored login, so that object and its record
     * are what get updated.
     */
    public void updateProfile(Map<String, Object> data, final ActionCallback callback) {

        callback.onStart();
        final Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {

            Call<Profile> call = MobifyApplication.getInstance().getCenturionInterface().updateProfile(login.getToken(), data);
            new Executor<Profile>().execAsync(call, new APICallbackImpl<Profile>() {
                @Override
                public void onSuccess(Profile profile) {
                    // The response is not saved directly. Every listed field is copied onto the
                    // existing profile, and any field not listed here keeps its stored value.
                    Profile accountProfile = login.getAccount().getProfile();
                    accountProfile.setName(profile.getName());
                    accountProfile.setPhone(profile.getPhone());
                    accountProfile.setBornAt(profile.getBornAt());
                    accountProfile.setGender(profile.getGender());
                    accountProfile.setAddrCep(profile.getAddrCep());
                    accountProfile.setAvatar(profile.getAvatar());
                    accountProfile.setAddrStreet(profile.getAddrStreet());
                    accountProfile.setAddrNumber(profile.getAddrNumber());
                    accountProfile.setAddrDistrict(profile.getAddrDistrict());
                    accountProfile.setAddrComplement(profile.getAddrComplement());
                    accountProfile.setAddrCity(profile.getAddrCity());
                    accountProfile.setAddrState(profile.getAddrState());
                    accountProfile.setCPF(profile.getCPF());
                    accountProfile.setErg(profile.getErg());
                    accountProfile.setArea(profile.getArea());
                    accountProfile.setSesiSenai(profile.getSesiSenai());
                    accountProfile.setOffice(profile.getOffice());
                    accountProfile.save();
                    // The event fires after save(), so listeners that reload the profile from the
                    // database see the new values.
                    EventDispatcher.getInstance().notifyProfileChanged();

                    callback.onSuccess();
                    callback.onFinished();
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                    callback.onFinished();
                }
            });
        } else {
            // There is no login, so the action fails with a null message and no request is made.
            callback.onError(null);
            callback.onFinished();
        }


    }

    /**
     * Fetches the account from the server. On success it copies the points and merges the
     * settings. On failure it credits the given task's points locally, so task must be non-null on
     * that path.
     */
    public void syncAccount(final Task task, final ActionCallback callback) {

        callback.onStart();
        final Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {

            Call<Account> call = MobifyApplication.getInstance().getCenturionInterface().getAccount(login.getToken());
            new Executor<Account>().execAsync(call, new APICallbackImpl<Account>() {
                @Override
                public void onSuccess(Account obj) {
                    login.getAccount().setPoints(obj.getPoints());

                    // When the server sends no settings, the stored settings are left as they are.
                    if (obj.getSettings() != null) {
                        if (login.getAccount().getSettings() != null) {
                            // Giving the fetched settings the stored row's id makes save()
                            // overwrite that row in place instead of inserting a second settings
                            // record.
                            obj.getSettings().setId(login.getAccount().getSettings().getId());
                            obj.getSettings().save();

                        } else {
                            // No stored settings yet: the record is saved first so it has an id
                            // before the account is linked to it and saved below.
                            obj.getSettings().save();
                            login.getAccount().setSettings(obj.getSettings());
                        }

                    }

                    // The account is saved before the login that refers to it.
                    login.getAccount().save();
                    login.save();

                    callback.onSuccess();
                    callback.onFinished();
                }

                @Override
                public void onError(String message) {

                    // Credit the task's points locally when the account can't be fetched
                    login.getAccount().setPoints(login.getAccount().getPoints().intValue() + task.getWololoPoints().intValue());
                    // For example, with 120 stored points and a task worth 30, the account is
                    // saved with 150. Both getPoints() and getWololoPoints() must be non-null
                    // here, or intValue() throws.
                    login.getAccount().save();
                    login.save();

                    callback.onError(message);
                    callback.onFinished();
                }
            });
        } else {
            callback.onError(null);
            callback.onFinished();
        }
    }

    /**
     * Uploads the file at imagePath as a multipart "avatar" part with an empty field map. On
     * success it stores the avatar URL the server returns, or the local file URI when the server
     * returns none.
     */
    public void uploadAvatar(final String imagePath, final ActionCallback callback) {

        callback.onStart();
        final Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {

            HashMap<String, Object> fields = new HashMap<>();
            final File file = new File(imagePath);

            // The media type is always image/png, whatever the file's real format or extension.
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part avatarPart = MultipartBody.Part.createFormData("avatar", file.getName(), requestFile);

            Call<Profile> call = MobifyApplication.getInstance().getCenturionInterface().uploadProfile(login.getToken(),fields, avatarPart);
            new Executor<Profile>().execAsync(call, new APICallbackImpl<Profile>() {
                @Override
                public void onSuccess(Profile profile) {
                    login.getAccount().getProfile().setAvatar(profile.getAvatar());

                    if (login.getAccount().getProfile().getAvatar() == null) {
                        login.getAccount().getProfile().setAvatar("file://" + file.getPath());
                    }

                    login.getAccount().getProfile().save();
                    EventDispatcher.getInstance().notifyProfileChanged();

                    callback.onSuccess();
                    callback.onFinished();
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                    callback.onFinished();
                }
            });

        } else {
            callback.onError(null);
            callback.onFinished();
        }
    }

    /**
     * Persists the login graph only when the login, its account and its profile are all non-null;
     * otherwise it does nothing. The steps run in this order: external accounts, channel flags,
     * organizations, profile, settings, account, login, and finally the login_id and
     * has_organization preferences.
     */
    public void saveLogin(Login login) {

        if (login != null && login.getAccount() != null && login.getAccount().getProfile() != null) {

            // Saves the external accounts
            SugarRecord.saveInTx(login.getAccount().getExternalaccountSet());

            // TaskManager clears these same channel flags in this preference file when a channel's
            // token turns out to be invalid.
            SharedPreferences prefs = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // Flags are only ever set to true here, and types not listed are ignored. A null type
            // would throw NullPointerException from the string switch.
            for (ExternalAccount extAcc : login.getAccount().getExternalaccountSet()) {

                switch (extAcc.getType()) {
                    case "facebook":
                        edit.putBoolean("fb_logged", true);
                        break;

                    case "twitter":
                        edit.putBoolean("twitter_logged", true);
                        break;

                    case "linkedin":
                        edit.putBoolean("li_logged", true);
                        break;

                    case "instagram":
                        edit.putBoolean("insta_logged", true);
                        break;
                }
            }
            edit.apply();

            // True only when the organization set is non-null and has at least one entry.
            boolean hasOrganization = (login.getAccount().getOrganizationSet() != null && !login.getAccount().getOrganizationSet().isEmpty());

            if (hasOrganization) {
                // In restricted mode, only the organization whose id matches
                // restrictedOrganizationId is saved and counted. For example, with ids 3 and 7 and
                // a restricted id of 7, only 7 is saved and the flag stays true. With a restricted
                // id of 5, nothing is saved and the flag becomes false.
                if (MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization)) {
                    // Only the restricted organization counts
                    hasOrganization = false;
                    for (Organization organization : login.getAccount().getOrganizationSet()) {
                        if (organization.getId() == (long) MobifyApplication.getInstance().getResources().getInteger(R.integer.restrictedOrganizationId)) {
                            hasOrganization = true;
                            // The organization's settings are saved before the organization that
                            // refers to them.
                            organization.getOrganizationSettings().save();
                            organization.save();
                            break;
                        }
                    }
                } else {
                    // Without the restriction, every organization and its settings are saved.
                    for (Organization organization : login.getAccount().getOrganizationSet()) {
                        organization.getOrganizationSettings().save();
                        organization.save();
                    }
                }
            }

            // The profile and settings are saved before the account, and the account before the
            // login, so each record is written after the records it points to.
            login.getAccount().getProfile().save();

            if (login.getAccount().getSettings() != null) {
                login.getAccount().getSettings().save();
            }

            login.getAccount().save();
            login.save();

            // Save logged account id
            prefs.edit().putLong("login_id", login.getId()).apply();

            // Both keys are written after login.save(), so login_id holds the id of the saved
            // record. has_organization stores the result after restricted filtering, which can be
            // false even when the account has organizations.
            prefs.edit().putBoolean("has_organization", hasOrganization).apply();
        }

    }


    /**
     * Contract for callers: onStart comes first, then onSuccess or onError, then onFinished. The
     * error message is null when no login exists.
     */
    public interface ActionCallback {
        void onStart();
        void onSuccess();
        void onError(String message);
        void onFinished();
    }
}
