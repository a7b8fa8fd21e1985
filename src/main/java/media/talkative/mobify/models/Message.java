/*
 * Plain data holder for a message that Gson builds from JSON, each field taking the key named in
 * its @SerializedName, with getters and setters passing values through unchanged. It implements
 * Serializable so a whole Message can go through Java serialization, which also serializes the
 * nested owner.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {
    @SerializedName("contact")
    private String mContact;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("description")
    private String mDescription;

    /**
     * The three file fields map to three separate keys, and each stays null when its key is
     * absent.
     */
    @SerializedName("file")
    private String mFile;

    @SerializedName("file1")
    private String mFile1;

    @SerializedName("file2")
    private String mFile2;

    /**
     * The id is a boxed Long, so a missing "id" key leaves it null, and unboxing the result of
     * getmId would then throw.
     */
    @SerializedName("id")
    private Long mId;

    /**
     * lat and lng are primitive doubles, so a missing key yields 0.0 rather than null, which
     * cannot be told apart from a real zero coordinate.
     */
    @SerializedName("lat")
    private double mLat;

    @SerializedName("link")
    private String mLink;

    @SerializedName("lng")
    private double mLng;

    /**
     * Serializing a Message whose owner is non-null requires AccountOwner to be Serializable as
     * well, or writing throws NotSerializableException.
     */
    @SerializedName("owner")
    private AccountOwner mOwner;

    public String getmContact() {
        return mContact;
    }

    public String getmCreatedAt() {
        return mCreatedAt;
    }

    public String getmDescription() {
        return mDescription;
    }

    public String getmFile() {
        return mFile;
    }

    public String getmFile1() {
        return mFile1;
    }

    public String getmFile2() {
        return mFile2;
    }

    public Long getmId() {
        return mId;
    }

    public double getmLat() {
        return mLat;
    }

    public String getmLink() {
        return mLink;
    }

    public double getmLng() {
        return mLng;
    }

    public AccountOwner getmOwner() {
        return mOwner;
    }

    public void setmContact(String mContact) {
        this.mContact = mContact;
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

    public void setmOwner(AccountOwner mOwner) {
        this.mOwner = mOwner;
    }
}
