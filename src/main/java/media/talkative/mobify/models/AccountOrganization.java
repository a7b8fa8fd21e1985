/*
 * A Sugar ORM record that links an account to an organization and stores points and a status for
 * that pair. All four fields carry @Expose, so a Gson instance that requires @Expose still maps
 * every one of them.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

public class AccountOrganization extends SugarRecord {

    /**
     * The account and the organization are stored as plain strings rather than as related records,
     * so nothing here loads the linked objects.
     */
    @SerializedName("account")
    @Expose
    private String mAccount;
    @SerializedName("organization")
    @Expose
    private String mOrganization;
    /**
     * Integer rather than int, so a missing points value stays null instead of becoming 0.
     */
    @SerializedName("points")
    @Expose
    private Integer mPoints;
    @SerializedName("status")
    @Expose
    private String mStatus;

    public String getmAccount() {
        return mAccount;
    }

    public String getmOrganization() {
        return mOrganization;
    }

    public Integer getmPoints() {
        return mPoints;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmAccount(String mAccount) {
        this.mAccount = mAccount;
    }

    public void setmOrganization(String mOrganization) {
        this.mOrganization = mOrganization;
    }

    public void setmPoints(Integer mPoints) {
        this.mPoints = mPoints;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

}
