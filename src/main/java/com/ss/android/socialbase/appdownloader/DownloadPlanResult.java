/*
 * Holds the outcome of a download plan in five public fields and converts it to and from JSON.
 * fromJson returns null for empty input and otherwise fills the fields with optString. toJson
 * builds a fresh object through putToJson, which writes the same five keys.
 */
package com.ss.android.socialbase.appdownloader;

import android.text.TextUtils;

import org.json.JSONObject;

public class DownloadPlanResult {
    public String devicePlans;
    public String realDevicePlan;
    /**
     * -1 stands for no error code, and stays when error_code is missing, empty or not an integer.
     */
    public int errorCode = -1;
    public String ahPlanType;
    public String errorMsg;

    public static DownloadPlanResult fromJson(String planResult) {
        if (TextUtils.isEmpty(planResult)) {
            return null;
        }

        DownloadPlanResult result = new DownloadPlanResult();
        // If parsing fails, the fields set before the failure are kept and the rest keep their
        // defaults.
        try {
            JSONObject json = new JSONObject(planResult);
            result.devicePlans = json.optString("device_plans", null);
            result.realDevicePlan = json.optString("real_device_plan", null);
            result.errorMsg = json.optString("error_msg", null);
            result.ahPlanType = json.optString("ah_plan_type", null);
            // Read as a string, so a numeric 5 in the JSON becomes "5" and parses back to 5.
            String errorCodeStr = json.optString("error_code");
            if (TextUtils.isEmpty(errorCodeStr)) {
                result.errorCode = -1;
            } else {
                result.errorCode = Integer.parseInt(errorCodeStr);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public void putToJson(JSONObject json) {
        if (json == null) return;

        try {
            // A null field removes its key, so fromJson reads it back as null.
            json.put("ah_plan_type", ahPlanType);
            // Stored as a string, so -1 becomes "-1" and round-trips through fromJson.
            json.put("error_code", String.valueOf(errorCode));
            json.put("error_msg", errorMsg);
            json.put("real_device_plan", realDevicePlan);
            json.put("device_plans", devicePlans);
        } catch (Throwable e) {

        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        putToJson(json);
        return json;
    }
}
