package app.core.base.model;

/**
 * One reported ad event, kept while the install of its app is awaited.
 */
public class AdInfo {
    private final String adKey;
    private final String source;
    private final String siteSet;
    private final String status;
    private final String type;
    private final String bundle;
    private final String adDisplayType;
    private final String descAd;
    private final String material;
    private final String scheme;
    private final String downloadUrl;
    private final String h5Local;
    private final String adAppName;
    private final String adAppBundle;
    private final String adAppVersion;
    private final String adAppCompany;
    private final String uuid;
    private String time;

    public AdInfo(String adKey, String source, String siteSet, String status, String type, String bundle,
            String adDisplayType, String descAd, String material, String scheme, String downloadUrl,
            String h5Local, String adAppName, String adAppBundle, String adAppVersion, String adAppCompany,
            String uuid, String time) {
        this.adKey = adKey;
        this.source = source;
        this.siteSet = siteSet;
        this.status = status;
        this.type = type;
        this.bundle = bundle;
        this.adDisplayType = adDisplayType;
        this.descAd = descAd;
        this.material = material;
        this.scheme = scheme;
        this.downloadUrl = downloadUrl;
        this.h5Local = h5Local;
        this.adAppName = adAppName;
        this.adAppBundle = adAppBundle;
        this.adAppVersion = adAppVersion;
        this.adAppCompany = adAppCompany;
        this.uuid = uuid;
        this.time = time;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getSource() {
        return source;
    }

    public String getSiteSet() {
        return siteSet;
    }

    public String getType() {
        return type;
    }

    public String getBundle() {
        return bundle;
    }

    public String getAdDisplayType() {
        return adDisplayType;
    }

    public String getDescAd() {
        return descAd;
    }

    public String getMaterial() {
        return material;
    }

    public String getScheme() {
        return scheme;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getH5Local() {
        return h5Local;
    }

    public String getAdAppName() {
        return adAppName;
    }

    public String getAdAppBundle() {
        return adAppBundle;
    }

    public String getAdAppVersion() {
        return adAppVersion;
    }

    public String getAdAppCompany() {
        return adAppCompany;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
