/*
 * Holds one task as exchanged with the server: Gson fills the fields from the JSON keys named in
 * @SerializedName, and plain getters and setters expose them. Three values are derived lazily on
 * read. The target options move between an array and a single normalized string through
 * StringUtils, and the owning Organization is looked up by id through SugarRecord and cached until
 * setOrganization replaces the id. Fields without a @SerializedName are set only through their
 * setters, and processWololoCreateSuccess merges selected values from a server reply into an
 * existing local instance.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;

import media.talkative.mobify.utilities.StringUtils;

/**
 * Implements Serializable so whole instances can go through Java serialization, which also
 * requires every non-transient field value to be serializable, including the cached Organization
 * and whatever object mTaskDetail holds.
 */
@SuppressWarnings("UnusedDeclaration")
public class Task implements Serializable {
    @SerializedName("bonus")                            @Ignore  private Long mBonus;
    @SerializedName("bonus_percent")                    @Ignore  private Long mBonusPercent;
    /**
     * One cover URL per screen density bucket, plus the plain cover further down as mCoverUrlMDPI
     * and mCoverUrl; nothing in this class chooses among them, so callers pick the bucket they
     * need.
     */
    @SerializedName("cover")                                     private String mCoverUrl;
    @SerializedName("cover_hdpi")                                private String mCoverUrlHDPI;
    @SerializedName("cover_xhdpi")                               private String mCoverUrlXHDPI;
    @SerializedName("cover_xxhdpi")                              private String mCoverUrlXXHDPI;
    @SerializedName("cover_xxxhdpi")                             private String mCoverUrlXXXHDPI;
    /**
     * Times arrive as the server's raw strings and nothing here parses them, so any comparison or
     * formatting happens in callers.
     */
    @SerializedName("created_at")                                private String mCreatedAt;
    @SerializedName("id")                                        private Long mId;
    @SerializedName("channel")                                   private String mChannel;
    @SerializedName("children_count")                            private Long mChildrenCount;
    @SerializedName("close_at")                                  private String mCloseAt;
    /**
     * Boxed Boolean and Long fields stay null when the JSON lacks the key, so callers that unbox
     * getClosed(), getNotify(), getRemoved() or the counters must check for null first.
     */
    @SerializedName("closed")                                    private Boolean mClosed;
    @SerializedName("comment_counter")                           private Long mCommentCounter;
    @SerializedName("notify")                                    private Boolean mNotify;
    @SerializedName("open_at")                                   private String mOpenAt;
    @SerializedName("organization")                              private Long mOrganization;
    @SerializedName("points")                           @Ignore  private Long mPoints;
    @SerializedName("removed")                                   private Boolean mRemoved;
    @SerializedName("title")                                     private String mTitle;
    /**
     * Typed as Object, so Gson keeps whatever JSON value arrives: a String, a Double for any
     * number, or a map or list for nested values; callers must check the runtime type before using
     * it.
     */
    @SerializedName("updated_at")                                private Object mUpdatedAt;
    @SerializedName("wololo_goal")                               private Long mWololoGoal;
    @SerializedName("wololo_max")                                private Long mWololoMax;
    @SerializedName("wololo_points")                             private Long mWololoPoints;
    @SerializedName("description")                               private String mDescription;
    @SerializedName("wololo_reward")                             private String mWololoReward;
    @SerializedName("wololo_speed_goal_time")                    private String mWololoSpeedGoalTime;
    /**
     * Coordinates are kept as strings, not numbers; any conversion to double is left to whoever
     * reads getWololoTargetLat and getWololoTargetLng.
     */
    @SerializedName("wololo_target_lat")                         private String mWololoTargetLat;
    @SerializedName("wololo_target_lng")                         private String mWololoTargetLng;
    @SerializedName("wololo_target_location")                    private String mWololoTargetLocation;
    @SerializedName("wololo_target_image")                       private String mWololoTargetImage;
    @SerializedName("wololo_target_movie")                       private String mWololoTargetMovie;
    @SerializedName("wololo_target_message")                     private String mWololoTargetMessage;
    @SerializedName("wololo_target_url")                         private String mWololoTargetUrl;
    @SerializedName("object_id")                                 private String mObjectId;
    @SerializedName("type")                                      private String mType;
    @SerializedName("mode")                                      private String mMode;
    /**
     * Primitive fields such as mCanComment, mMeCreateWololo, mMeCreateThunderclapWololo and
     * mThunderclapGoalPercent can never be null: a missing key leaves them at false or 0.0f, which
     * looks the same as the server sending false or zero.
     */
    @SerializedName("can_comment")                               private boolean mCanComment;
    @SerializedName("wololo_speed_goal")                         private Long mWololoSpeedGoal;

    @SerializedName("wololo_target_options")            @Ignore  private String[] mWololoTargetOptions;
    private String mWololoTargetOptionsNormalized;

    @SerializedName("me_create_wololo")                          private boolean mMeCreateWololo;

    @SerializedName("me_create_thunderclap_wololo")                      private boolean mMeCreateThunderclapWololo;
    @SerializedName("thunderclap_goal_percent")                          private float mThunderclapGoalPercent;


    @SerializedName("wololo_target_id")                                 private String mWololoTargetId;
    @SerializedName("short_wololo_target_url")                          private String mWololoTargetShortUrl;

    @SerializedName("cover_mdpi")   private String mCoverUrlMDPI;

    public String getcoverUrlMDPI() { return mCoverUrlMDPI; }
    public void setCoverUrlMDPI(String coverUrlMDPI){mCoverUrlMDPI = coverUrlMDPI;}

    public String getmObjectId() {
        return mObjectId;
    }

    public void setmObjectId(String mObjectId) {
        this.mObjectId = mObjectId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }


    public String getMode() {
        return mMode;
    }

    public void setMode(String mMode) {
        this.mMode = mMode;
    }


    public boolean isCanComment() {
        return mCanComment;
    }

    public void setCanComment(boolean mCanComment) {
        this.mCanComment = mCanComment;
    }


    public String getmWololoTargetShortUrl() {
        return mWololoTargetShortUrl;
    }

    public void setmWololoTargetShortUrl(String mWololoTargetShortUrl) {
        this.mWololoTargetShortUrl = mWololoTargetShortUrl;
    }


    @Ignore private Object  mTaskDetail;

    @Ignore private String mLocalWololoTargetImage;
    @Ignore private String mLocalWololoTargetMovie;

    @Ignore private boolean mIsPending;

    /**
     * Cache for getOrganizationObj, derived from mOrganization rather than read from JSON.
     */
    @Ignore private Organization mOrganizationObj;

    public Long getBonus() { return mBonus; }
    public String getCoverUrl() { return mCoverUrl; }
    public String getCoverUrlHDPI() { return mCoverUrlHDPI; }
    public String getCoverUrlXHDPI() { return mCoverUrlXHDPI; }
    public String getCoverUrlXXHDPI() { return mCoverUrlXXHDPI; }
    public String getCoverUrlXXXHDPI() { return mCoverUrlXXXHDPI;}
    public String getCreatedAt() { return mCreatedAt; }
    public Long getId() { return mId; }
    public String getChannel() { return mChannel; }
    public Long getChildrenCount() { return mChildrenCount; }
    public String getCloseAt() { return mCloseAt; }
    public Boolean getClosed() { return mClosed; }
    public Long getCommentCounter() { return mCommentCounter; }
    public Boolean getNotify() { return mNotify; }
    public String getOpenAt() { return mOpenAt; }
    public Long getOrganization() { return mOrganization; }
    public Long getPoints() { return mPoints; }
    public Boolean getRemoved() { return mRemoved; }
    public String getTitle() { return mTitle; }
    public Object getUpdatedAt() { return mUpdatedAt; }
    public Long getWololoGoal() { return mWololoGoal; }
    public Long getWololoMax() { return mWololoMax; }
    public String getDescription() { return mDescription; }
    public String getWololoReward() { return mWololoReward; }
    public String getWololoSpeedGoalTime() { return mWololoSpeedGoalTime; }
    public String getWololoTargetLat() {return mWololoTargetLat;}
    public String getWololoTargetLng() {return mWololoTargetLng;}
    public String getWololoTargetLocation() {return mWololoTargetLocation;}
    public String getWololoTargetImage() { return mWololoTargetImage; }
    public String getLocalWololoTargetImage() { return mLocalWololoTargetImage; }
    public String getLocalWololoTargetMovie() { return mLocalWololoTargetMovie; }
    public String getWololoTargetMessage() { return mWololoTargetMessage; }
    public Long getBonusPercent() {return mBonusPercent;}
    public Object getmTaskDetail() {return mTaskDetail;}
    public Long getWololoPoints() {return mWololoPoints;}
    public String getWololoTargetUrl() { return mWololoTargetUrl; }
    public String getWololoTargetMovie() { return mWololoTargetMovie; }
    /**
     * Unlike most numeric fields this one has both a getter and a setter placed together here; it
     * is a boxed Long, so it may be null when the server omits it.
     */
    public void setWololoSpeedGoal(Long wololoSpeedGoal){mWololoSpeedGoal = wololoSpeedGoal;}
    public Long getWololoSpeedGoal(){return mWololoSpeedGoal;}
    public boolean isMeCreateWololo() {return mMeCreateWololo;}

    public float getThunderclapGoalPercent() {
        return mThunderclapGoalPercent;
    }

    public void setThunderclapGoalPercent(float mThunderclapGoalPercent) {
        this.mThunderclapGoalPercent = mThunderclapGoalPercent;
    }

    public String getmWololoTargetId() {
        return mWololoTargetId;
    }

    public void setmWololoTargetId(String mWololoTargetId) {
        this.mWololoTargetId = mWololoTargetId;
    }

    public boolean isMeCreateThunderclapWololo() {
        return mMeCreateThunderclapWololo;
    }
    /**
     * Builds the array by splitting the normalized string only while the array is null and a
     * string exists; the result is stored, so later calls return that same array without splitting
     * again. With both forms null it returns null.
     */
    public String[] getWololoTargetOptions() {
        if (mWololoTargetOptions == null && mWololoTargetOptionsNormalized != null) {
            mWololoTargetOptions = StringUtils.split(mWololoTargetOptionsNormalized);
        }
        return mWololoTargetOptions;
    }

    /**
     * Mirror of getWololoTargetOptions: joins the array into one string only while the string is
     * null and an array exists, then keeps returning the stored string.
     */
    public String getWololoTargetOptionsNormalized() {
        if (mWololoTargetOptionsNormalized == null && mWololoTargetOptions != null) {
            mWololoTargetOptionsNormalized = StringUtils.join(mWololoTargetOptions);
        }
        return mWololoTargetOptionsNormalized;
    }

    public boolean isPending() { return mIsPending; }

    /**
     * On first call looks the organization up by the mOrganization id through SugarRecord.findById
     * and caches it; with a null id it returns null without a query, and if the lookup yields null
     * the cache stays empty so the next call queries again.
     */
    public Organization getOrganizationObj() {
        if (mOrganizationObj == null && mOrganization != null) {
            mOrganizationObj = SugarRecord.findById(Organization.class, mOrganization);
        }
        return mOrganizationObj;
    }

    // Setters
    public void setBonus(Long bonus) { mBonus = bonus; }
    public void setCoverUrl(String coverUrl) { mCoverUrl = coverUrl; }
    public void setCoverUrlHDPI(String coverHdpi) { mCoverUrlHDPI = coverHdpi; }
    public void setCoverUrlXHDPI(String coverHdpi) { mCoverUrlXHDPI = coverHdpi; }
    public void setCoverUrlXXHDPI(String coverHdpi) { mCoverUrlXXHDPI = coverHdpi; }
    public void setCoverUrlXXXHDPI(String coverHdpi) { mCoverUrlXXXHDPI = coverHdpi; }
    public void setCreatedAt(String createdAt) { mCreatedAt = createdAt; }
    public void setId(Long id) { mId = id; }
    public void setChannel(String channel) { mChannel = channel; }
    public void setChildrenCount(Long childrenCount) { mChildrenCount = childrenCount; }
    public void setCloseAt(String closeAt) { mCloseAt = closeAt; }
    public void setClosed(Boolean closed) { mClosed = closed; }
    public void setCommentCounter(Long commentCounter) { mCommentCounter = commentCounter; }
    public void setNotify(Boolean notify) { mNotify = notify; }
    public void setOpenAt(String openAt) { mOpenAt = openAt; }
    /**
     * Clearing mOrganizationObj here keeps getOrganizationObj consistent: without it the object
     * loaded for the previous id would still be returned after the id changes.
     */
    public void setOrganization(Long organization) { mOrganization = organization; mOrganizationObj = null; }
    public void setPoints(Long points) { mPoints = points; }
    public void setRemoved(Boolean removed) { mRemoved = removed; }
    public void setTitle(String title) { mTitle = title; }
    public void setUpdatedAt(Object updatedAt) { mUpdatedAt = updatedAt; }
    public void setWololoGoal(Long wololoGoal) { mWololoGoal = wololoGoal; }
    public void setWololoMax(Long wololoMax) { mWololoMax = wololoMax; }
    public void setDescription(String description) { mDescription = description; }
    public void setWololoReward(String wololoReward) { mWololoReward = wololoReward; }
    public void setWololoSpeedGoalTime(String wololoSpeedGoalTime) { mWololoSpeedGoalTime = wololoSpeedGoalTime; }
    public void setWololoTargetLat(String wololoTargetLat) { mWololoTargetLat = wololoTargetLat; }
    public void setWololoTargetLng(String wololoTargetLng) { mWololoTargetLng = wololoTargetLng; }
    public void setWololoTargetLocation(String wololoTargetLocation) { mWololoTargetLocation = wololoTargetLocation; }
    public void setWololoTargetImage(String wololoTargetImage) { mWololoTargetImage = wololoTargetImage; }
    public void setLocalWololoTargetImage(String wololoTargetImage) { mLocalWololoTargetImage = wololoTargetImage; }
    public void setLocalWololoTargetMovie(String wololoTargetMovie) { mLocalWololoTargetMovie = wololoTargetMovie; }
    public void setWololoTargetMessage(String wololoTargetMessage) { mWololoTargetMessage = wololoTargetMessage; }
    public void setBonusPercent(Long bonusPercent) {mBonusPercent = bonusPercent;}
    public void setmTaskDetail(Object taskDetail) {mTaskDetail=taskDetail;}
    public void setWololoPoints(Long wololoPoints) {mWololoPoints = wololoPoints;}
    public void setWololoTargetUrl(String url) { mWololoTargetUrl = url; }
    public void setWololoTargetMovie(String url) { mWololoTargetMovie = url; }
    /**
     * Each options setter stores only the form it is given; the other form is derived from it on
     * read only while that other field is still null.
     */
    public void setWololoTargetOptions(String[] options) { mWololoTargetOptions = options; }
    public void setWololoTargetOptionsNormalized(String options) { mWololoTargetOptionsNormalized = options; }
    public void setMeCreateWololo(boolean meCreateWololo){ mMeCreateWololo = meCreateWololo;}
    public void setMeCreateThunderclapWololo(boolean meCreateThunderClapWololo) { mMeCreateThunderclapWololo = meCreateThunderClapWololo; }
    /**
     * The pending flag is purely local: it has no JSON key and this setter is the only place in
     * the class that changes it.
     */
    public void setIsPending(boolean isPending) { mIsPending = isPending; }

    // Processors
    public void processWololoCreateSuccess(Task serverTask) {
        // Copies only bonus, bonus percent and points from the server's Task onto this one,
        // leaving every other field as it was; a value the server omitted arrives as null and
        // overwrites the local one, and serverTask itself must not be null.
        setBonus(serverTask.getBonus());
        setBonusPercent(serverTask.getBonusPercent());
        setPoints(serverTask.getPoints());
    }
}
