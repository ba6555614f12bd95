/*
 * Immutable HTTP header name and value pair that can be passed through a Parcel; headers sort by
 * name, while equality and hashing use both name and value.
 */
package com.ss.android.socialbase.downloader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * HTTP 头实体
 */
public class HttpHeader implements Parcelable, Comparable {

    public static final Creator<HttpHeader> CREATOR = new Creator<HttpHeader>() {
        @Override
        public HttpHeader createFromParcel(Parcel in) {
            return new HttpHeader(in);
        }

        @Override
        public HttpHeader[] newArray(int size) {
            return new HttpHeader[size];
        }
    };
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Orders by name only, using String.compareTo with the result reduced to -1, 0 or 1; equal or
     * both-null names give 0 whatever the values, so two headers can compare as 0 without being
     * equal. Any object that is not an HttpHeader, including null, makes this header sort after
     * it.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof HttpHeader) {
            if (!TextUtils.equals(this.name, ((HttpHeader) o).getName())) {
                // A null name sorts before any non-null name.
                if (this.name == null) {
                    return -1;
                }
                if (((HttpHeader) o).getName() == null) {
                    return 1;
                }
                int order = this.name.compareTo(((HttpHeader) o).getName());
                if (order > 0) {
                    return 1;
                } else if (order < 0) {
                    return -1;
                }
                return 0;
            } else {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpHeader that = (HttpHeader) o;

        // TextUtils.equals treats two nulls as equal, which matches hashCode mapping a null field
        // to 0.
        return TextUtils.equals(name, that.name) && TextUtils.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HttpHeader{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the name first, then the value; the Parcel constructor reads them back in that
        // order.
        dest.writeString(name);
        dest.writeString(value);
    }

    protected HttpHeader(Parcel in) {
        name = in.readString();
        value = in.readString();
    }
}
