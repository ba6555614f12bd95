package com.bykv.vk.openvk.preload.geckox.statistic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics of one channel's update in one pipeline: the patch stages, then the full-package
 * stages. Times are SystemClock.uptimeMillis values.
 */
public class OooO00o {

    @SerializedName("access_key")
    public String OooO00o;
    @SerializedName("group_name")
    public String OooO0O0;
    @SerializedName("channel")
    public String OooO0OO;
    @SerializedName("network")
    public String OooOOOo;
    @SerializedName("patch_id")
    public long OooOOo0;
    @SerializedName("package_id")
    public long OooOOo;

    @SerializedName("patch_url")
    public String OooO0Oo;
    @SerializedName("patch_download_start")
    public long OooO0o;
    @SerializedName("patch_download_end")
    public long OooO0oO;
    @SerializedName("patch_download_fails")
    public List<StatisticModel.PackageStatisticModel.DownloadFailRecords> OooO0o0 = new ArrayList<>();
    @SerializedName("patch_download_ok")
    public boolean OooO0oo;
    @SerializedName("patch_apply_ok")
    public boolean OooO;
    @SerializedName("patch_apply_time")
    public long OooOO0o;
    @SerializedName("patch_apply_msg")
    public String OooOOoo;
    @SerializedName("patch_merge_ok")
    public boolean OooOO0;
    @SerializedName("patch_verify_time")
    public long OooOOO0;
    @SerializedName("patch_merge_time")
    public long OooOOO;
    @SerializedName("patch_merge_msg")
    public String OooOo00;
    @SerializedName("patch_check_ok")
    public boolean OooOO0O;
    @SerializedName("patch_check_time")
    public long OooOOOO;
    @SerializedName("patch_check_msg")
    public String OooOo0;

    @SerializedName("full_url")
    public String OooOo0O;
    @SerializedName("full_download_start")
    public long OooOo;
    @SerializedName("full_download_end")
    public long OooOoO0;
    @SerializedName("full_download_fails")
    public List<StatisticModel.PackageStatisticModel.DownloadFailRecords> OooOo0o = new ArrayList<>();
    @SerializedName("full_download_ok")
    public boolean OooOoo0;
    @SerializedName("full_apply_ok")
    public boolean OooOoo;
    @SerializedName("full_apply_time")
    public long OooOoO;
    @SerializedName("full_apply_msg")
    public String OooOooo;
    @SerializedName("full_verify_ok")
    public boolean OooOooO;
    @SerializedName("full_verify_time")
    public long OooOoOO;
    @SerializedName("full_verify_msg")
    public String Oooo000;
}
