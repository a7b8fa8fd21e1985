/*
 * Holds one account's entry in a ranking, decoded from JSON by Gson and persisted through Sugar
 * ORM as a SugarRecord. The class only stores and returns values, and Serializable lets an entry
 * be passed whole between components.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

import java.io.Serializable;

public class OtherRankingAccount extends SugarRecord implements Serializable
{
    @SerializedName("account")
    private String mAccount;

    @SerializedName("avatar")
    private String mAvatar;

    @SerializedName("avatar_128x0")
    private String mAvatar128X0;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("name")
    private String mName;

    /**
     * pk is the identifier carried in the JSON and is separate from the id that SugarRecord
     * assigns to the local row, so the two need not match.
     */
    @SerializedName("pk")
    private Long   mPk;

    /**
     * The numeric fields are boxed Longs, so a missing key yields null, and unboxing the getter's
     * result into a long then throws NullPointerException.
     */
    @SerializedName("points")
    private Long   mPoints;

    @SerializedName("position")
    private Long   mPosition;

    @SerializedName("ranking")
    private String mRanking;

    @SerializedName("rescued")
    private Boolean mRescued;

    /**
     * Gson builds this nested object from the reward JSON object; it stays null when the key is
     * absent or null.
     */
    @SerializedName("reward")
    private Reward mReward;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    public String getAccount()
    {
        return mAccount;
    }

    public String getAvatar()
    {
        return mAvatar;
    }

    public String getAvatar128X0()
    {
        return mAvatar128X0;
    }

    public String getCreatedAt()
    {
        return mCreatedAt;
    }

    public String getName()
    {
        return mName;
    }

    public Long getPk()
    {
        return mPk;
    }

    public Long getPoints()
    {
        return mPoints;
    }

    public Long getPosition()
    {
        return mPosition;
    }

    public String getRanking()
    {
        return mRanking;
    }

    public Boolean getRescued()
    {
        return mRescued;
    }

    public Reward getReward()
    {
        return mReward;
    }

    public String getUpdatedAt()
    {
        return mUpdatedAt;
    }

    public void setAccount(String account)
    {
        mAccount = account;
    }

    public void setAvatar(String avatar)
    {
        mAvatar = avatar;
    }

    public void setAvatar128X0(String avatar128X0)
    {
        mAvatar128X0 = avatar128X0;
    }

    public void setCreatedAt(String createdAt)
    {
        mCreatedAt = createdAt;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setPk(Long pk)
    {
        mPk = pk;
    }

    public void setPoints(Long points)
    {
        mPoints = points;
    }

    public void setPosition(Long position)
    {
        mPosition = position;
    }

    public void setRanking(String ranking)
    {
        mRanking = ranking;
    }

    public void setRescued(Boolean rescued)
    {
        mRescued = rescued;
    }

    public void setReward(Reward reward)
    {
        mReward = reward;
    }

    public void setUpdatedAt(String updatedAt)
    {
        mUpdatedAt = updatedAt;
    }
}
