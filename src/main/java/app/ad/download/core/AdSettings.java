package app.ad.download.core;

import app.download.controller.ExceptionReporter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The layer's report switches, read from the host settings, and which ads have already sent their
 * one-time report.
 */
public class AdSettings {
    private static final AdSettings INSTANCE = new AdSettings();

    private final Set<String> reported = Collections.synchronizedSet(new HashSet<>());

    public static AdSettings getInstance() {
        return INSTANCE;
    }

    /** Pause and success report the ad status on a click too; off unless "enable_status_report" is 1. */
    public boolean isStatusReportEnabled() {
        return ExceptionReporter.getSettings().optInt("enable_status_report", 0) == 1;
    }

    /** A paused or finished download reports the ad once; off unless "enable_pause_report" is 1. */
    public boolean isPauseReportEnabled() {
        return ExceptionReporter.getSettings().optInt("enable_pause_report", 0) == 1;
    }

    /** True when this ad and app were reported before; the first call records them and gives false. */
    public boolean hasReported(long adId, String appName) {
        return !reported.add(adId + "|" + appName);
    }
}
