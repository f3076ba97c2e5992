/*
 * A selectable user entry that travels between Android components as a Parcelable. Its five String
 * fields are written and read in one fixed order.
 */
package com.zalralor.aoe.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class PickUser implements Parcelable {

    public String id;
    public String nickName;
    public String avatar;
    public String easemobId;
    public String initialLetter;

    /**
     * Reads fields back in exactly the order writeToParcel wrote them: id, nickName, avatar,
     * easemobId, initialLetter. A new field must take the same slot in both methods, or every
     * later field shifts.
     */
    public static final Creator<PickUser> CREATOR = new Creator<PickUser>() {
        @Override
        public PickUser createFromParcel(Parcel in) {
            PickUser pickUser = new PickUser();
            pickUser.id = in.readString();
            pickUser.nickName = in.readString();
            pickUser.avatar = in.readString();
            pickUser.easemobId = in.readString();
            pickUser.initialLetter = in.readString();
            return pickUser ;
        }

        @Override
        public PickUser[] newArray(int size) {
            return new PickUser[size];
        }
    } ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(easemobId);
        dest.writeString(initialLetter);
    }
}
