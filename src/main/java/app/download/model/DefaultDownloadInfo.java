package app.download.model;

import org.json.JSONObject;

/**
 * @deprecated Configuration whose optional values are left empty.
 */
@Deprecated
public class DefaultDownloadInfo implements DownloadConfig {
    
    /**
     * Fields are assigned only in the builder constructor; no method changes them after
     * construction.
     */
    private String url;
    private boolean hidden;
    private String title;
    private String mimeType;
    private String extra;
    private String fileName;
    private String filePath;
    private String userAgent;
    /**
     * With the no-arg constructor this stays false and every string field stays null.
     */
    private boolean resumable;
    private String etag;
    /**
     * Held as given, with no type check, so callers must cast it themselves.
     */
    private Object tag;
    
    @Override
    public String getUserAgent() {
        return userAgent;
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * Always null, because setLabel discards its argument, so a label never round-trips.
     */
    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }
    
    @Override
    public String getFileName() {
        return fileName;
    }
    
    @Override
    public String getExtra() {
        return extra;
    }
    
    @Override
    public String getEtag() {
        return etag;
    }
    
    @Override
    public Object getTag() {
        return tag;
    }
    
    /**
     * Always 0; setProgress has no effect, so progress cannot be tracked through this object.
     */
    @Override
    public int getProgress() {
        return 0;
    }
    
    @Override
    public boolean isHidden() {
        return hidden;
    }
    
    @Override
    public boolean isResumable() {
        return resumable;
    }
    
    @Override
    public void setProgress(int progress) {
    }
    
    @Override
    public void setLabel(String label) {
    
    }
    
    /**
     * Both JSON accessors return null rather than an empty object, so callers must null-check
     * them.
     */
    @Override
    public JSONObject getExtraJson() {
        return null;
    }
    
    @Override
    public JSONObject getParamsJson() {
        return null;
    }
    
    /**
     * Leaves every field at its default: null for references, false for booleans.
     */
    public DefaultDownloadInfo() {
    }
    
    // Private constructor - used by Builder to create instance
    private DefaultDownloadInfo(DownloadInfoBuilder builder) {
        this.title = builder.title;
        this.hidden = builder.hidden;
        this.url = builder.url;
        this.filePath = builder.filePath;
        this.mimeType = builder.mimeType;
        this.fileName = builder.fileName;
        this.extra = builder.extra;
        String note = builder.note;
        String name = builder.name;
        this.etag = builder.etag;
        String cookie = builder.cookie;
        this.tag = builder.tag;
        this.resumable = builder.resumable;
        boolean flagOne = builder.flagOne;
        boolean flagTwo = builder.flagTwo;
        String tempPath = builder.tempPath;
        this.userAgent = builder.userAgent;
    }
    
    /**
     * Builder for {@link DefaultDownloadInfo}
     */
    public static final class DownloadInfoBuilder {
        
        private String title;
        private boolean hidden;
        private String url;
        private String filePath;
        private String mimeType;
        private String fileName;
        private String extra;
        private String note;
        private String name;
        private String etag;
        private String cookie;
        private Object tag;
        private boolean resumable;
        private boolean flagOne;
        private boolean flagTwo;
        private String tempPath;
        private String userAgent;
        
        public DownloadInfoBuilder() {
        }
        
        /**
         * Build the DownloadInfo instance
         * @return DownloadInfo instance
         */
        public DefaultDownloadInfo build() {
            // Each call creates a new instance holding the builder's current values; later builds
            // do not affect earlier ones.
            return new DefaultDownloadInfo(this);
        }
    }
}
