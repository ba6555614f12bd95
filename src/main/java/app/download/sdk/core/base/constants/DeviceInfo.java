package app.download.sdk.core.base.constants;

import org.json.JSONObject;

/**
 * The device brand the engine reports, and the empty settings object it falls back to.
 */
public class DeviceInfo {

    /**
     * Static and mutable: null until something sets it.
     */
    public static String brand;

    public static String brandUpper;

    /**
     * One shared instance: anything put into it is seen by every caller.
     */
    public static final JSONObject emptyJson = new JSONObject();
}
