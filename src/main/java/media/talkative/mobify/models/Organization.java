/*
 * Describes an organization that Gson fills from the JSON keys in its @SerializedName annotations
 * and that Sugar ORM stores as a row. The exception is the badge list, which @Ignore keeps out of
 * the table. It also implements Serializable; because getId and setId come from SugarRecord,
 * custom writeObject and readObject carry the id after the default fields. compareTo orders
 * organizations by that id. hasChannels and hasDetails report whether optional text fields are
 * filled, and getInvitationTotal adds the two invitation counters.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import media.talkative.mobify.utilities.StringUtils;

public class Organization extends SugarRecord implements Serializable, Comparable {
    @SerializedName("active_in_organization")
    private String mActiveInOrganization;
    @SerializedName("avatar")
    private String mAvatar;
    @SerializedName("badges")
    @Ignore
    private List<Badge> mBadges = new ArrayList<>();
    @SerializedName("can_realize_task")
    private String mCanRealizeTask;
    @SerializedName("content")
    private String mContent;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("facebook")
    private String mFacebook;
    @SerializedName("instagram")
    private String mInstagram;
    /**
     * The invitation counters are primitive ints, so a missing key gives 0 and adds nothing to
     * getInvitationTotal.
     */
    @SerializedName("invitation_count")
    private int mInvitationCount;
    @SerializedName("invitation_performance")
    private int mInvitationPerformance;
    @SerializedName("invitation_second_count")
    private int mInvitationSecondCount;
    @SerializedName("invitation_url")
    private String mInvitationUrl;
    @SerializedName("joined_at")
    private String mJoinedAt;
    @SerializedName("name")
    private String mName;
    /**
     * Points are kept as the raw JSON string, not as a number.
     */
    @SerializedName("points")
    private String mPoints;
    @SerializedName("site")
    private String mSite;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("subtitle")
    private String mSubtitle;
    @SerializedName("tags")
    private String mTags;
    @SerializedName("twitter")
    private String mTwitter;
    @SerializedName("type")
    private String mType;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("youtube")
    private String mYoutube;
    @SerializedName("organizationsettings")
    private OrganizationSettings mOrganizationSettings;
    /**
     * A missing "custom_app" key leaves the primitive false.
     */
    @SerializedName("custom_app")
    private boolean mCustomApp;

    /**
     * Compares by database id and treats a null id, as on an unsaved record, as 0. With ids 5 and
     * null, Long.compare(5, 0) returns 1, so the saved one sorts after. Two unsaved organizations
     * compare as equal. Because Comparable is raw, passing an object that is not an Organization
     * throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object another) {
        long id1 = 0;
        long id2 = 0;

        if (getId() != null)
            id1 = getId();
        if (((Organization) another).getId() != null)
            id2 = ((Organization) another).getId();

        // Long.compare returns the sign without subtracting, so very large or negative ids cannot
        // overflow an int result.
        return Long.compare(id1, id2);
    }

    // The id belongs to the non-serializable base class, so it is written after the default fields
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The default fields must be read first, in the same order writeObject wrote them, because
        // the id long follows them in the stream.
        in.defaultReadObject();
        // When writeObject skipped the id, readLong runs past the end of this object's data and
        // throws. The catch leaves the id at whatever the base class holds, and the stream stays
        // usable.
        try {
            long id = in.readLong();
            setId(id);
        } catch (Exception e) {
            // no id was written
        }
    }

    /**
     * Writes the default fields, then the id only when it is non-null. An unsaved organization
     * therefore has no trailing long, and readObject copes with that by catching the failed read.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Long id = getId();
        if (id!=null){
            out.writeLong(id);
        }
    }

    public String getActiveInOrganization() {
        return mActiveInOrganization;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public List<Badge> getBadges() {
        return mBadges;
    }

    public String getCanRealizeTask() {
        return mCanRealizeTask;
    }

    public String getContent() {
        return mContent;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFacebook() {
        return mFacebook;
    }

    public String getInstagram() {
        return mInstagram;
    }

    public int getInvitationCount() {
        return mInvitationCount;
    }

    public int getInvitationPerformance() {
        return mInvitationPerformance;
    }

    public int getInvitationSecondCount() {
        return mInvitationSecondCount;
    }

    /**
     * Adds the two invitation counters, for example 3 + 2 = 5. This is plain int addition, so a
     * huge sum would wrap.
     */
    public int getInvitationTotal() {
        return mInvitationSecondCount + mInvitationCount;
    }

    public String getInvitationUrl() {
        return mInvitationUrl;
    }

    public String getJoinedAt() {
        return mJoinedAt;
    }

    public String getName() {
        return mName;
    }

    public OrganizationSettings getOrganizationSettings() {
        return mOrganizationSettings;
    }

    public String getPoints() {
        return mPoints;
    }

    public String getSite() {
        return mSite;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getTags() {
        return mTags;
    }

    public String getTwitter() {
        return mTwitter;
    }

    public String getType() {
        return mType;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getYoutube() {
        return mYoutube;
    }

    /**
     * True as soon as any of the five link fields passes StringUtils.isNotEmpty. The checks run
     * left to right and stop at the first filled one.
     */
    public boolean hasChannels() {
        return StringUtils.isNotEmpty(getFacebook())
                || StringUtils.isNotEmpty(getInstagram())
                || StringUtils.isNotEmpty(getTwitter())
                || StringUtils.isNotEmpty(getYoutube())
                || StringUtils.isNotEmpty(getSite());
    }

    /**
     * Adds content and tags to the channel test, so an organization that has channels always has
     * details too.
     */
    public boolean hasDetails() {
        return StringUtils.isNotEmpty(getContent())
                || StringUtils.isNotEmpty(getTags())
                || hasChannels();
    }

    public boolean isCustomApp() {
        return mCustomApp;
    }

    public void setActiveInOrganization(String activeInOrganization) {
        mActiveInOrganization = activeInOrganization;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public void setBadges(List<Badge> organizationBadges) {
        mBadges = organizationBadges;
    }

    public void setCanRealizeTask(String canRealizeTask) {
        mCanRealizeTask = canRealizeTask;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setCustomApp(boolean customApp) {
        mCustomApp = customApp;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setFacebook(String facebook) {
        mFacebook = facebook;
    }

    public void setInstagram(String instagram) {
        mInstagram = instagram;
    }

    public void setInvitationCount(int invitationCount) {
        mInvitationCount = invitationCount;
    }

    public void setInvitationPerformance(int invitationPerformance) {
        mInvitationPerformance = invitationPerformance;
    }

    public void setInvitationSecondCount(int invitationSecondCount) {
        mInvitationSecondCount = invitationSecondCount;
    }

    public void setInvitationUrl(String invitationUrl) {
        mInvitationUrl = invitationUrl;
    }

    public void setJoinedAt(String joinedAt) {
        mJoinedAt = joinedAt;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOrganizationSettings(OrganizationSettings organizationSettings) {
        this.mOrganizationSettings = organizationSettings;
    }

    public void setPoints(String points) {
        mPoints = points;
    }

    public void setSite(String site) {
        mSite = site;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public void setTags(String tags) {
        mTags = tags;
    }

    public void setTwitter(String twitter) {
        mTwitter = twitter;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public void setYoutube(String youtube) {
        mYoutube = youtube;
    }
}
