/*
 * A badge awarded to an account, mapped by Gson and stored by Sugar ORM. The organization is kept
 * as a string id and resolved lazily to an Organization through findById. The result is cached in
 * an @Ignore field, and setOrganization clears that cache so the next lookup uses the new id.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;

public class Badge extends SugarRecord implements Serializable {

    @SerializedName("account")
    private String mAccount;
    /**
     * BadgeType is itself a Sugar record and is Serializable, so a Badge can be serialized
     * together with its type.
     */
    @SerializedName("type")
    private BadgeType mBadgeType;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("organization")
    private String mOrganization;
    @Ignore
    private Organization mOrganizationObj;

    public String getAccount() {
        return mAccount;
    }

    public BadgeType getBadgeType() {
        return mBadgeType;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public Organization getOrganizationObj(){
        if(mOrganizationObj == null && mOrganization != null){
            // The string is parsed as a number, so "12" looks up Organization 12, and a
            // non-numeric value throws NumberFormatException. If no such row exists, the result is
            // null and the lookup runs again on the next call.
            mOrganizationObj = SugarRecord.findById(Organization.class, Long.valueOf(mOrganization));
        }
        return mOrganizationObj;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public void setBadgeType(BadgeType badgeType) {
        this.mBadgeType = badgeType;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public void setOrganization(String organization) {
        this.mOrganization = organization;
        // Clearing the cache stops getOrganizationObj from returning the organization for the old
        // id.
        mOrganizationObj = null;
    }

}
