/*
 * A serializable Gson model of a contact entry. It holds a message list, a description, three file
 * fields, a link, coordinates, an organization id, an owner, timestamps and a closed flag. It is
 * not a Sugar record, so this class does no local storage. The constructor gives it an empty
 * message list, which the getter and setter then expose directly.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Contact implements Serializable {
    /**
     * This is a primitive boolean, so a missing key reads as false, which means open.
     */
    @SerializedName("closed")
    private boolean mClosed;
    @SerializedName("contactmessage_set")
    private ArrayList<Message> mContactMessages;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("file")
    private String mFile;
    @SerializedName("file1")
    private String mFile1;
    @SerializedName("file2")
    private String mFile2;
    @SerializedName("id")
    private Long mId;
    /**
     * Latitude and longitude are primitive doubles, so absent coordinates read as 0.0 and cannot
     * be told apart from a real zero.
     */
    @SerializedName("lat")
    private double mLat;
    @SerializedName("link")
    private String mLink;
    @SerializedName("lng")
    private double mLng;
    /**
     * The organization id is read from the JSON key organization.
     */
    @SerializedName("organization")
    private Long mOrganizationId;
    @SerializedName("owner")
    private AccountOwner mOwner;
    @SerializedName("updated_at")
    private String mUpdateAt;

    /**
     * Gson uses a no-argument constructor when one exists, so the list starts empty and stays
     * empty if the key is missing from the JSON.
     */
    public Contact() {
        this.mContactMessages = new ArrayList<>();
    }

    /**
     * Returns the live list, so adding to it changes this contact.
     */
    public ArrayList<Message> getmContactMessages() {
        return this.mContactMessages;
    }

    public String getmCreatedAt() {
        return this.mCreatedAt;
    }

    public String getmDescription() {
        return this.mDescription;
    }

    public String getmFile() {
        return this.mFile;
    }

    public String getmFile1() {
        return this.mFile1;
    }

    public String getmFile2() {
        return this.mFile2;
    }

    public Long getmId() {
        return this.mId;
    }

    public double getmLat() {
        return this.mLat;
    }

    public String getmLink() {
        return this.mLink;
    }

    public double getmLng() {
        return this.mLng;
    }

    public Long getmOrganizationId() {
        return this.mOrganizationId;
    }

    public AccountOwner getmOwner() {
        return this.mOwner;
    }

    public String getmUpdateAt() {
        return this.mUpdateAt;
    }

    public boolean ismClosed() {
        return this.mClosed;
    }

    public void setmClosed(boolean mClosed) {
        this.mClosed = mClosed;
    }

    /**
     * Replaces the list reference; passing null removes the empty list the constructor set up.
     */
    public void setmContactMessages(ArrayList<Message> mContactMessages) {
        this.mContactMessages = mContactMessages;
    }

    public void setmCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setmFile(String mFile) {
        this.mFile = mFile;
    }

    public void setmFile1(String mFile1) {
        this.mFile1 = mFile1;
    }

    public void setmFile2(String mFile2) {
        this.mFile2 = mFile2;
    }

    public void setmId(Long mId) {
        this.mId = mId;
    }

    public void setmLat(double mLat) {
        this.mLat = mLat;
    }

    public void setmLink(String mLink) {
        this.mLink = mLink;
    }

    public void setmLng(double mLng) {
        this.mLng = mLng;
    }

    public void setmOrganizationId(Long mOrganizationId) {
        this.mOrganizationId = mOrganizationId;
    }

    public void setmOwner(AccountOwner mOwner) {
        this.mOwner = mOwner;
    }

    public void setmUpdateAt(String mUpdateAt) {
        this.mUpdateAt = mUpdateAt;
    }
}
