/*
 * Pairs an Account with a token string, filled by Gson from the JSON keys "account" and "token"
 * and persisted through SugarRecord.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

public class Login extends SugarRecord {
    @SerializedName("account")
    @Expose
    private Account mAccount;
    @SerializedName("token")
    @Expose
    private String mToken;

    /**
     * @return The account
     */
    public Account getAccount() {
        return mAccount;
    }

    /**
     * @param account The account
     */
    public void setAccount(Account account) {
        mAccount = account;
    }

    /**
     * @return The token
     */
    public String getToken() {
        return mToken;
    }

    /**
     * @param token The token
     */
    public void setToken(String token) {
        mToken = token;
    }

}
