/*
 * A Sugar ORM record holding a city name and the id of its state. It has no Gson annotations, so
 * only Sugar's default field mapping applies.
 */
package media.talkative.mobify.models;

import com.orm.SugarRecord;

public class City extends SugarRecord {
    private String mName;
    /**
     * The state is stored as a plain id, not as a related record, and nothing here loads the
     * state.
     */
    private Long mStateId;



    public String getmName() {
        return mName;
    }

    public Long getmStateId() {
        return mStateId;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmStateId(Long mStateId) {
        this.mStateId = mStateId;
    }
}
