package com.dratetia.module.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feedback category as the server lists it.
 */
public class FeedbackTypeModel implements Parcelable {

    private String id;

    private String name;

    protected FeedbackTypeModel(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedbackTypeModel> CREATOR = new Creator<FeedbackTypeModel>() {
        @Override
        public FeedbackTypeModel createFromParcel(Parcel in) {
            return new FeedbackTypeModel(in);
        }

        @Override
        public FeedbackTypeModel[] newArray(int size) {
            return new FeedbackTypeModel[size];
        }
    };
}
