/*
 * A serializable Gson holder for an owner's id, name and two avatar values, used by Contact, with
 * plain getters and setters.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountOwner implements Serializable {

    @SerializedName("avatar")
    private String mAvatar;
    /**
     * avatar_128x0 is its own JSON key, and this field is filled independently of avatar.
     */
    @SerializedName("avatar_128x0")
    private String mAvatar128;
    @SerializedName("id")
    private Long mId;
    @SerializedName("name")
    private String mName;


    public String getAvatar() {
        return mAvatar;
    }

    public String getAvatar128() {
        return mAvatar128;
    }

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    public void setAvatar128(String avatar128) {
        this.mAvatar128 = avatar128;
    }

    public void setId(Long id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

}
