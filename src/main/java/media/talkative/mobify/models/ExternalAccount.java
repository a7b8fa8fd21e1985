package media.talkative.mobify.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

/**
 * Linked external account record, filled from JSON by Gson and stored locally by Sugar ORM.
 */
public class ExternalAccount extends SugarRecord {
    /**
     * The JSON keys in these annotations must match the server payload; renaming a field is
     * harmless but changing a key string breaks parsing.
     */
    @SerializedName("account")
    @Expose
    private Long mAccount;
    /**
     * Stored as plain text in the local database alongside the other fields.
     */
    @SerializedName("authorization")
    @Expose
    private String mAuthorization;
    /**
     * Timestamps are kept as the raw strings received and are never parsed here.
     */
    @SerializedName("created_at")
    @Expose
    private String mCreatedAt;
    @SerializedName("external_id")
    @Expose
    private String mExternalId;
    @SerializedName("type")
    @Expose
    private String mType;
    @SerializedName("updated_at")
    @Expose
    private String mUpdatedAt;

    /**
     * @return The account
     */
    public Long getAccount() {
        return mAccount;
    }

    /**
     * @param account The account
     */
    public void setAccount(Long account) {
        mAccount = account;
    }

    /**
     * @return The authorization
     */
    public String getAuthorization() {
        return mAuthorization;
    }

    /**
     * @param authorization The authorization
     */
    public void setAuthorization(String authorization) {
        mAuthorization = authorization;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * @param createdAt The created_at
     */
    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    /**
     * @return The externalId
     */
    public String getExternalId() {
        return mExternalId;
    }

    /**
     * @param externalId The external_id
     */
    public void setExternalId(String externalId) {
        mExternalId = externalId;
    }

    /**
     * @return The type
     */
    public String getType() {
        return mType;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * @return The updatedAt
     */
    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * @param updatedAt The updated_at
     */
    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

}
