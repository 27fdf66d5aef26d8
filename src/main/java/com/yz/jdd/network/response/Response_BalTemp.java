/*
 * Carries a string flag, a balance string and a list of Template items, and can be passed between
 * Android components as a Parcelable. The constructor and writeToParcel form one pair that must
 * handle the fields in the same order, and CREATOR connects the two when a parcel is rebuilt.
 */
package com.yz.jdd.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.yz.jdd.base.entity.Template;

import java.util.List;

public class Response_BalTemp implements Parcelable {

    /**
     * isFrist : false
     * balance : 0
     * itemList : [{"id":"149019147838002","name":"微信","station":"6"},{"id":"149019276443914","name":"支付宝","station":"7"}]
     */

    private String isFrist;
    private String balance;
    private List<Template> itemList;

    /**
     * Reads isFrist, then balance, then the typed Template list, matching the write order exactly.
     * If either side is reordered, the values land in the wrong fields.
     */
    protected Response_BalTemp(Parcel in) {
        isFrist = in.readString();
        balance = in.readString();
        itemList = in.createTypedArrayList(Template.CREATOR);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate an array of
     * that size whose slots are all null.
     */
    public static final Creator<Response_BalTemp> CREATOR = new Creator<Response_BalTemp>() {
        @Override
        public Response_BalTemp createFromParcel(Parcel in) {
            return new Response_BalTemp(in);
        }

        @Override
        public Response_BalTemp[] newArray(int size) {
            return new Response_BalTemp[size];
        }
    };

    public String getBalance() {
        return balance;
    }

    public String getIsFrist() {
        return isFrist;
    }

    public List<Template> getItemList() {
        return itemList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay identical to the read order in the Parcel constructor.
        dest.writeString(isFrist);
        dest.writeString(balance);
        dest.writeTypedList(itemList);
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors or other special objects.
        return 0;
    }
}
