/*
 * Holds a user's profile as exchanged in JSON, with Gson mapping each field to its key and
 * SugarRecord letting Sugar ORM store it locally. Every field carries @Expose, so serialization
 * gives the same result whether or not the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation. The methods are plain accessors with no validation or
 * formatting. Unlike the other two models, it does not implement Serializable, so an instance
 * cannot be put into a Bundle as a Serializable extra.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

public class Profile extends SugarRecord {
    @Expose
    @SerializedName("name")
    private String mName;
    @Expose
    @SerializedName("gender")
    private String mGender;
    @Expose
    @SerializedName("born_at")
    private String mBornAt;
    /**
     * The "avatar" key fills mFullAvatar while "avatar_128x0" fills mAvatar. So getAvatar returns
     * the 128x0 value and getFullAvatar returns the plain one, and swapping these names would
     * change which value every caller receives.
     */
    @Expose
    @SerializedName("avatar")
    private String mFullAvatar;
    @Expose
    @SerializedName("avatar_128x0")
    private String mAvatar;
    /**
     * This field keeps its underscore name with no m prefix, so Sugar ORM derives its column from
     * that name, and its getter and setter follow the same spelling.
     */
    @Expose
    @SerializedName("avatar_filename")
    private String avatar_filename;
    /**
     * Identifiers and address parts such as cpf and addr_cep are kept as Strings, which preserves
     * leading zeros and any punctuation exactly as received.
     */
    @Expose
    @SerializedName("cpf")
    private String mCPF;
    @Expose
    @SerializedName("erg")
    private String mErg;
    @Expose
    @SerializedName("sesi_senai")
    private String mSesiSenai;
    @Expose
    @SerializedName("area")
    private String mArea;
    @Expose
    @SerializedName("sector")
    private String mSector;
    @Expose
    @SerializedName("office")
    private String mOffice;
    @Expose
    @SerializedName("email")
    private String mEmail;
    @Expose
    @SerializedName("phone")
    private String mPhone;
    @Expose
    @SerializedName("addr_cep")
    private String mAddrCep;
    @Expose
    @SerializedName("addr_street")
    private String mAddrStreet;
    @Expose
    @SerializedName("addr_number")
    private String mAddrNumber;
    @Expose
    @SerializedName("addr_complement")
    private String mAddrComplement;
    @Expose
    @SerializedName("addr_district")
    private String mAddrDistrict;
    @Expose
    @SerializedName("addr_city")
    private String mAddrCity;
    @Expose
    @SerializedName("addr_state")
    private String mAddrState;
    @Expose
    @SerializedName("country")
    private String mCountry;
    /**
     * A primitive boolean, so a missing twofa key reads as false. The code in mTwofaCode is held
     * separately, and nothing here ties the two together.
     */
    @Expose
    @SerializedName("twofa")
    private boolean mTwofa;
    @Expose
    @SerializedName("twofacode")
    private String mTwofaCode;
    /**
     * updated_at, like born_at, remains raw text, and no date parsing happens here.
     */
    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    public String getAddrCep() {
        return mAddrCep;
    }

    public String getAddrCity() {
        return mAddrCity;
    }

    public String getAddrComplement() {
        return mAddrComplement;
    }

    public String getAddrDistrict() {
        return mAddrDistrict;
    }

    public String getAddrNumber() {
        return mAddrNumber;
    }

    public String getAddrState() {
        return mAddrState;
    }

    public String getAddrStreet() {
        return mAddrStreet;
    }

    public String getArea() {
        return mArea;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getAvatar_filename() {
        return avatar_filename;
    }

    public String getBornAt() {
        return mBornAt;
    }

    public String getCPF() {
        return mCPF;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getErg() {
        return mErg;
    }

    public String getFullAvatar() {
        return mFullAvatar;
    }

    public String getGender() {
        return mGender;
    }

    public String getName() {
        return mName;
    }

    public String getOffice() {
        return mOffice;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getSector() {
        return mSector;
    }

    public String getSesiSenai() {
        return mSesiSenai;
    }

    public String getTwofaCode() {
        return mTwofaCode;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Named with the is prefix, unlike the get-prefixed boolean getters in the other models, but
     * it is still a direct read of the field.
     */
    public boolean isTwofa() {
        return mTwofa;
    }

    public void setAddrCep(String mAddrCep) {
        // Each parameter shares its field's name, so the this. prefix is what makes the assignment
        // reach the field. Without it, the parameter would be assigned to itself and the field
        // would never change.
        this.mAddrCep = mAddrCep;
    }

    public void setAddrCity(String mAddrCity) {
        this.mAddrCity = mAddrCity;
    }

    public void setAddrComplement(String mAddrComplement) {
        this.mAddrComplement = mAddrComplement;
    }

    public void setAddrDistrict(String mAddrDistrict) {
        this.mAddrDistrict = mAddrDistrict;
    }

    public void setAddrNumber(String mAddrNumber) {
        this.mAddrNumber = mAddrNumber;
    }

    public void setAddrState(String mAddrState) {
        this.mAddrState = mAddrState;
    }

    public void setAddrStreet(String mAddrStreet) {
        this.mAddrStreet = mAddrStreet;
    }

    public void setArea(String mArea) {
        this.mArea = mArea;
    }

    /**
     * Sets the 128x0 value; the plain "avatar" value has its own setter, setFullAvatar.
     */
    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public void setAvatar_filename(String avatar_filename) {
        this.avatar_filename = avatar_filename;
    }

    public void setBornAt(String mBornAt) {
        this.mBornAt = mBornAt;
    }

    public void setCPF(String mCPF) {
        this.mCPF = mCPF;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setErg(String mErg) {
        this.mErg = mErg;
    }

    public void setFullAvatar(String mFullAvatar) {
        this.mFullAvatar = mFullAvatar;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setOffice(String mOffice) {
        this.mOffice = mOffice;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public void setSector(String mSector) {
        this.mSector = mSector;
    }

    public void setSesiSenai(String mSesiSenai) {
        this.mSesiSenai = mSesiSenai;
    }

    /**
     * Like every setter here, this changes only memory; the stored row is updated when
     * SugarRecord's save() is called.
     */
    public void setTwofa(boolean mTwofa) {
        this.mTwofa = mTwofa;
    }

    public void setTwofaCode(String mTwofaCode) {
        this.mTwofaCode = mTwofaCode;
    }

    public void setUpdatedAt(String mUpdatedAt) {
        this.mUpdatedAt = mUpdatedAt;
    }
}
