/*
 * Download error carrying an integer code, a message and a free-text description, and able to
 * cross process boundaries as an Android Parcel. The code-and-message constructor prefixes
 * "[d-ex]:" to both the Exception message and errorMsg. The Throwable constructor uses the cause's
 * stack trace text as that message. A parcel round trip restores only the three fields, not the
 * cause or the Exception message.
 */
package com.ss.android.socialbase.downloader.exception;

import downloader.ipc.adapter.DownloadFileUtils;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseException extends Exception implements Parcelable {

    //错误编码
    private int errorCode;
    //错误信息
    private String errorMsg;
    //错误描述
    private String description = "";

    /**
     * Leaves code 0, message null and description empty.
     */
    public BaseException() {

    }


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Must read in the same order writeToParcel writes: int, then message, then description.
     */
    public void readFromParcel(Parcel source) {
        errorCode = source.readInt();
        errorMsg = source.readString();
        description = source.readString();
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Leaves out the description.
     */
    @Override
    public String toString() {
        return "BaseException{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(description);
    }

    /**
     * Example: (404, "timeout") stores errorMsg "[d-ex]:timeout".
     */
    public BaseException(int errorCode, String errorMsg) {
        super("[d-ex]:" + errorMsg);
        this.errorMsg = "[d-ex]:" + errorMsg;
        this.errorCode = errorCode;
    }

    public BaseException(int errorCode, Throwable throwable) {
        // Stores the cause's stack trace as text and chains it as the cause.
        this(errorCode, DownloadFileUtils.getStackTraceString(throwable));
        initCause(throwable);
    }

    /**
     * The implicit super() leaves getMessage() null after unparceling.
     */
    protected BaseException(Parcel in) {
        this.readFromParcel(in);
    }

    public static final Creator<BaseException> CREATOR = new Creator<BaseException>() {
        @Override
        public BaseException createFromParcel(Parcel source) {
            return new BaseException(source);
        }

        @Override
        public BaseException[] newArray(int size) {
            return new BaseException[size];
        }
    };
}
