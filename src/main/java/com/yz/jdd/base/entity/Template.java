/*
 * Parcelable recharge template with three string fields: an id, a recharge amount and a donate
 * amount. Amounts stay as text. writeToParcel and the Parcel constructor must agree on field
 * order, and CREATOR is what Android uses to rebuild instances from a Parcel, singly or as arrays.
 */
package com.yz.jdd.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Template implements Parcelable {
    private String templateId;
    private String rechargeAmount;
    private String donateAmount;


    public String getDonateAmount() {
        return donateAmount;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setDonateAmount(String donateAmount) {
        this.donateAmount = donateAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is templateId, rechargeAmount, donateAmount. The Parcel constructor reads in
        // the same sequence, so reordering either side swaps values.
        dest.writeString(this.templateId);
        dest.writeString(this.rechargeAmount);
        dest.writeString(this.donateAmount);
    }

    public Template() {
    }

    /**
     * Each readString matches one writeString above, and null strings round-trip as null.
     */
    protected Template(Parcel in) {
        this.templateId = in.readString();
        this.rechargeAmount = in.readString();
        this.donateAmount = in.readString();
    }

    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel source) {
            return new Template(source);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
