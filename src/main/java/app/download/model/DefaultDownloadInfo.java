/*
 * Implements DownloadConfig as a value holder whose fields are set once at construction, either
 * left at their defaults by the public constructor or copied from a DownloadInfoBuilder when
 * build() is called. Getters return those fields unchanged, and no method writes a field
 * afterwards.
 */
package app.download.model;

import org.json.JSONObject;

/**
 * @deprecated Configuration whose optional values are left empty.
 */
@Deprecated
public class DefaultDownloadInfo implements DownloadConfig {
    
    private String url;
    private boolean active;
    private String title;
    private String md5;
    private String eventRefer;
    private String name;
    private String directory;
    private String backupUrl;
    private boolean v3Event;
    private String etag;
    private Object payload;
    
    @Override
    public String getBackupUrl() {
        return backupUrl;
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
    public String getDirectory() {
        return directory;
    }

    /**
     * Always null: this default config carries no event tag.
     */
    @Override
    public String getEventTag() {
        return null;
    }

    @Override
    public String getMd5() {
        return md5;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getEventRefer() {
        return eventRefer;
    }
    
    @Override
    public String getEtag() {
        return etag;
    }
    
    @Override
    public Object getPayload() {
        return payload;
    }
    
    /**
     * Always 0, the direct mode; setDownloadMode has no effect.
     */
    @Override
    public int getDownloadMode() {
        return 0;
    }
    
    @Override
    public boolean isActive() {
        return active;
    }
    
    @Override
    public boolean isV3Event() {
        return v3Event;
    }
    
    @Override
    public void setDownloadMode(int mode) {
    }
    
    /**
     * Discards its argument, so getUrl keeps returning the url copied from the builder, or null
     * for a default-constructed instance.
     */
    @Override
    public void setUrl(String url) {
    
    }
    
    /**
     * Always null, like getResultJson below, regardless of how the instance was built.
     */
    @Override
    public JSONObject getExtraJson() {
        return null;
    }
    
    @Override
    public JSONObject getResultJson() {
        return null;
    }
    
    /**
     * Leaves every string field and the payload null and both active and v3Event false, so every
     * getter backed by a field returns null or false.
     */
    public DefaultDownloadInfo() {
    }
    
    // Private constructor - used by Builder to create instance
    private DefaultDownloadInfo(DownloadInfoBuilder builder) {
        this.title = builder.title;
        this.active = builder.active;
        this.url = builder.url;
        this.directory = builder.directory;
        this.md5 = builder.md5;
        // The builder's fileName, not its name field, becomes this object's name, so getName
        // reports the file name.
        this.name = builder.fileName;
        this.eventRefer = builder.eventRefer;
        this.etag = builder.etag;
        this.payload = builder.payload;
        this.v3Event = builder.v3Event;
        this.backupUrl = builder.backupUrl;
    }
    
    /**
     * Builder for {@link DefaultDownloadInfo}
     */
    public static final class DownloadInfoBuilder {
        
        private String title;
        private boolean active;
        private String url;
        private String directory;
        private String md5;
        private String fileName;
        private String eventRefer;
        private String note;
        private String name;
        private String etag;
        private String cookie;
        private Object payload;
        private boolean v3Event;
        private boolean flagOne;
        private boolean flagTwo;
        private String tempPath;
        private String backupUrl;
        
        public DownloadInfoBuilder() {
        }
        
        /**
         * Build the DefaultDownloadInfo instance
         * @return DefaultDownloadInfo instance
         */
        public DefaultDownloadInfo build() {
            // Each call creates a separate instance holding the values the builder has at that
            // moment.
            return new DefaultDownloadInfo(this);
        }
    }
}
