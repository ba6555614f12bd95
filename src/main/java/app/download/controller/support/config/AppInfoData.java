package app.download.controller.support.config;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The app information the compliance screens show for an ad.
 */
public class AppInfoData {

    /**
     * Every string field stays null until it is set.
     */
    public static class AppInfoEntry {
        /** The ad's model id, under which its download runs. */
        public long appId;
        public String appName;
        public String versionName;
        public String developerName;
        public String policyUrl;
        public String iconUrl;
        /** Permission name and description. */
        public List<Pair<String, String>> permissions = new ArrayList<>();
    }
}
