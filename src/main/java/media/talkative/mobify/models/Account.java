/*
 * Account data that Gson maps from JSON and Sugar ORM stores locally. The external-account and
 * organization lists are marked @Ignore, so they are not columns of the account table. Their
 * getters instead query the local database on first access and cache the result in the field, with
 * null meaning "not loaded yet". getProfileInBackground fetches the profile through the API, saves
 * it, attaches it to this account, saves the account, and then notifies the caller.
 */
package media.talkative.mobify.models;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.utilities.ThemeDrawables;

import retrofit2.Call;

public class Account extends SugarRecord {

    /**
     * Invoked only after a successful fetch, once the profile and the account have both been
     * saved.
     */
    public interface ProfileCallback{
        void onSuccess(Profile profile);
    }

    @SerializedName("date_joined")
    @Expose
    private String mDateJoined;
    @SerializedName("days_access")
    private Integer mDayAccess;
    @SerializedName("externalaccount_set")
    @Expose
    @Ignore
    private List<ExternalAccount> mExternalAccount = null;
    @SerializedName("is_active")
    @Expose
    private Boolean mIsActive;
    @SerializedName("organization_is_active_set")
    @Expose
    @Ignore
    private List<Organization> mOrganization = null;
    @SerializedName("points")
    @Expose
    private Integer mPoints;
    @SerializedName("points_access")
    private Integer mPointsAccess;
    @SerializedName("profile")
    @Expose
    private Profile mProfile;
    @SerializedName("settings")
    private Settings mSettings;

    public String getDateJoined() {
        return mDateJoined;
    }

    public Integer getDayAccess() {
        return mDayAccess;
    }

    public List<ExternalAccount> getExternalaccountSet() {
        // Loads the rows whose m_account column equals this record's id. Before the account is
        // saved, getId() is null and the query argument becomes the text "null". Any result, even
        // an empty list, is cached.
        if (mExternalAccount == null){ // Lazy Loading
            mExternalAccount = SugarRecord.find(ExternalAccount.class, "m_account = ?", String.valueOf(getId()));
        }
        return mExternalAccount;
    }

    public Boolean getIsActive() {
        return mIsActive;
    }

    public List<Organization> getOrganizationSet() {

        // There are three cases. If a current organization id is set, only that active
        // organization is loaded. Otherwise, if the build restricts organizations, only the
        // configured organization is loaded. Otherwise every active organization with m_custom_app
        // equal to 0 is loaded. All three results are sorted by m_name.
        if (mOrganization == null){ // Lazy Loading


            Long organizationId = ThemeDrawables.Companion.getCurrentOrganizationId(MobifyApplication.getInstance());

            if(organizationId != null){
                // With a current organization id of 7, for example, this matches at most the
                // single active row whose id is 7.
                mOrganization = SugarRecord.find(Organization.class, "m_status=? and id=?", new String[]{"active", String.valueOf( organizationId )}, null, "m_name ASC", null);
            }else{

                if(MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization)){

                    // The restricted id comes from an integer resource, so which organization is
                    // shown is fixed at build time.
                    mOrganization = SugarRecord.find(Organization.class, "m_status=? and id=?", new String[]{"active", String.valueOf( MobifyApplication.getInstance().getResources().getInteger(R.integer.restrictedOrganizationId ))}, null, "m_name ASC", null);

                }else{

                    mOrganization = SugarRecord.find(Organization.class, "m_status=? and m_custom_app=0", new String[]{"active"}, null, "m_name ASC", null);

                }

            }


        }

        // The cached list is not refreshed when the current organization changes later;
        // setmOrganization(null) forces a new query on the next call.
        return mOrganization;
    }

    public Integer getPoints() {
        return mPoints;
    }

    public Integer getPointsAccess() {
        return mPointsAccess;
    }

    public Profile getProfile() {
        return mProfile;
    }

    /**
     * id is passed straight to the API's getProfile call. The result arrives asynchronously
     * through the Executor, so this method returns before the profile is set.
     */
    public void getProfileInBackground(String id, final ProfileCallback profileCallback) {

        Call<Profile> callProfile = MobifyApplication.getInstance().getCenturionInterface().getProfile(id);

        Executor<Profile> profileExecutor = new Executor<>();
        profileExecutor.execAsync(callProfile, new APICallbackImpl<Profile>() {
            @Override
            public void onSuccess(Profile data) {

                // The profile is saved before it is attached, and the account is saved after it,
                // so both local records reflect the fetched data.
                data.update();
                setProfile( data );
                Account.this.update();
                Log.println(Log.DEBUG, "centurion", "perfil recebido com sucesso");

                // profileCallback is optional; passing null still saves the profile.
                if(profileCallback != null){

                    profileCallback.onSuccess(data);

                }
            }

            @Override
            public void onError(String message) {
                // On failure the message is only logged. The callback is not invoked, and the
                // account's profile is left unchanged.
                Log.println(Log.DEBUG, "centurion", "erro ao receber o perfil");
            }
        });

    }

    public Settings getSettings() {
        return mSettings;
    }

    public void setDateJoined(String dateJoined) {
        this.mDateJoined = dateJoined;
    }

    public void setDayAccess(Integer dayAccess) {
        this.mDayAccess = dayAccess;
    }

    public void setExternalaccountSet(List<ExternalAccount> externalaccountSet) {
        this.mExternalAccount = externalaccountSet;
    }

    public void setIsActive(Boolean isActive) {
        this.mIsActive = isActive;
    }

    public void setPoints(Integer points) {
        this.mPoints = points;
    }

    public void setPointsAccess(Integer pointsAccess) {
        this.mPointsAccess = pointsAccess;
    }

    public void setProfile(Profile profile) {
        this.mProfile = profile;
    }

    public void setSettings(Settings settings) {
        this.mSettings = settings;
    }

    /**
     * Replaces the cached organization list; passing null makes getOrganizationSet query the
     * database again.
     */
    public void setmOrganization(List<Organization> mOrganization) {
        this.mOrganization = mOrganization;
    }
}
