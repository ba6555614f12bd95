/*
 * Holds one channel's update statistics as public fields that Gson writes under the names in their
 * SerializedName annotations, so renaming a Java field keeps the JSON keys while changing an
 * annotation changes them. The fields form three groups: identity (access key, group, channel,
 * network, patch and package ids), the patch path (URL, download span and failures, then apply,
 * merge and check results) and the full-package path (URL, download span and failures, then apply
 * and verify results).
 */
package com.bykv.vk.openvk.preload.geckox.statistic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics of one channel's update in one pipeline: the patch stages, then the full-package
 * stages. Times are SystemClock.uptimeMillis values.
 */
public class ChannelStatistics {

    @SerializedName("access_key")
    public String accessKey;
    @SerializedName("group_name")
    public String groupName;
    @SerializedName("channel")
    public String channel;
    @SerializedName("network")
    public String network;
    @SerializedName("patch_id")
    public long patchId;
    @SerializedName("package_id")
    public long packageId;

    @SerializedName("patch_url")
    public String patchUrl;
    /**
     * Start and end are uptime stamps in milliseconds, so their difference is the download time,
     * e.g. 1200 and 1950 give 750.
     */
    @SerializedName("patch_download_start")
    public long patchDownloadStart;
    @SerializedName("patch_download_end")
    public long patchDownloadEnd;
    /**
     * Starts empty so that failures can be appended without a null check, and an untouched list is
     * written as [].
     */
    @SerializedName("patch_download_fails")
    public List<StatisticModel.PackageStatisticModel.DownloadFailRecords> patchDownloadFails = new ArrayList<>();
    @SerializedName("patch_download_ok")
    public boolean patchDownloadOk;
    @SerializedName("patch_apply_ok")
    public boolean patchApplyOk;
    @SerializedName("patch_apply_time")
    public long patchApplyTime;
    @SerializedName("patch_apply_msg")
    public String patchApplyMsg;
    @SerializedName("patch_merge_ok")
    public boolean patchMergeOk;
    @SerializedName("patch_verify_time")
    public long patchVerifyTime;
    @SerializedName("patch_merge_time")
    public long patchMergeTime;
    @SerializedName("patch_merge_msg")
    public String patchMergeMsg;
    @SerializedName("patch_check_ok")
    public boolean patchCheckOk;
    @SerializedName("patch_check_time")
    public long patchCheckTime;
    @SerializedName("patch_check_msg")
    public String patchCheckMsg;

    @SerializedName("full_url")
    public String fullUrl;
    /**
     * Read together with fullDownloadEnd in the same way as the patch stamps.
     */
    @SerializedName("full_download_start")
    public long fullDownloadStart;
    @SerializedName("full_download_end")
    public long fullDownloadEnd;
    /**
     * Also starts empty, for the same reason as patchDownloadFails.
     */
    @SerializedName("full_download_fails")
    public List<StatisticModel.PackageStatisticModel.DownloadFailRecords> fullDownloadFails = new ArrayList<>();
    @SerializedName("full_download_ok")
    public boolean fullDownloadOk;
    @SerializedName("full_apply_ok")
    public boolean fullApplyOk;
    @SerializedName("full_apply_time")
    public long fullApplyTime;
    @SerializedName("full_apply_msg")
    public String fullApplyMsg;
    @SerializedName("full_verify_ok")
    public boolean fullVerifyOk;
    @SerializedName("full_verify_time")
    public long fullVerifyTime;
    @SerializedName("full_verify_msg")
    public String fullVerifyMsg;
}
