/*
 * Persists two strings, a name and mUF, as a SugarRecord row, with accessors that read and write
 * them directly.
 */
package media.talkative.mobify.models;

import com.orm.SugarRecord;

public class State extends SugarRecord {

    private String mName;
    private String mUF;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmUF() {
        return mUF;
    }

    public void setmUF(String mUF) {
        this.mUF = mUF;
    }

}
