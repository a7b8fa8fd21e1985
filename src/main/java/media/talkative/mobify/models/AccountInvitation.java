/*
 * A serializable Gson model of an invitation. It holds the invited account and its parent as owner
 * objects, together with the organization, status, creation time, points and a performance
 * percentage. It only stores values and does no lookups or checks.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountInvitation implements Serializable {

    /**
     * The account and the parent share the AccountInvitationOwner type, so both carry an id, a
     * name and avatars.
     */
    @SerializedName("account")
    private AccountInvitationOwner mAccount;
    @SerializedName("created_at")
    private String mCreatedAt;
    /**
     * The organization is kept as a raw string, not resolved to an Organization record.
     */
    @SerializedName("organization")
    private String mOrganization;
    @SerializedName("parent")
    private AccountInvitationOwner mParent;
    /**
     * This is a primitive double, so a missing key leaves 0.0, which cannot be told apart from a
     * real zero; the same holds for points with 0.
     */
    @SerializedName("performance_percent")
    private double mPerformancePercent;
    @SerializedName("points")
    private int mPoints;
    /**
     * The status is kept as the raw string from the JSON.
     */
    @SerializedName("status")
    private String mStatus;

    public AccountInvitationOwner getAccount() {
        return mAccount;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public AccountInvitationOwner getParent() {
        return mParent;
    }

    public double getPerformancePercent() {
        return mPerformancePercent;
    }

    public int getPoints() {
        return mPoints;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setAccount(AccountInvitationOwner account) {
        this.mAccount = account;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public void setOrganization(String organization) {
        this.mOrganization = organization;
    }

    public void setParent(AccountInvitationOwner parent) {
        this.mParent = parent;
    }

    public void setPerformancePercent(double performancePercent) {
        this.mPerformancePercent = performancePercent;
    }

    public void setPoints(int points) {
        this.mPoints = points;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

}
