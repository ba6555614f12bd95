/*
 * Plain value object implementing DownloadConfig: string, JSON and flag fields filled by
 * ConfigBuilder and read through getters. ConfigBuilder writes into one ConfigInfo created with
 * the builder, and build() returns that same object, so later builder calls still change it. After
 * build, only the URL and the download mode can change through the class's own setters.
 */
package app.model;

import app.download.model.DownloadConfig;

import org.json.JSONObject;

/**
 * Defaults: active true, v3 event false, download mode 0.
 */
public class ConfigInfo
        implements DownloadConfig {
  protected String name, url, eventTag, backupUrl, directory, etag, title, eventRefer, md5;
  /**
   * Neither JSON field has a builder setter, so both stay null unless a subclass or same-package
   * code assigns them.
   */
  protected JSONObject extraJson, resultJson;
  protected boolean active = true;
  protected boolean v3Event = false;
  protected int downloadMode;
  /**
   * transient leaves payload out of Java serialization; no builder method sets it, so it stays
   * null unless assigned directly.
   */
  protected transient Object payload;
  @Override public Object getPayload() { return payload; }
  @Override public String getBackupUrl() { return backupUrl; } @Override public String getDirectory() { return directory; }
  @Override public String getEtag() { return etag; }
  @Override public String getName() { return name; }
  @Override public String getUrl() { return url; } @Override public String getTitle() { return title; }
  @Override public int getDownloadMode() { return downloadMode; }
  @Override public boolean isActive() { return active; }
  @Override public boolean isV3Event() { return v3Event; }
  @Override public String getEventRefer() { return eventRefer; }
  @Override public String getEventTag() { return eventTag; }
  @Override public String getMd5() { return md5; }
  @Override public JSONObject getExtraJson() { return extraJson; }
  /**
   * setDownloadMode overwrites the mode, so getDownloadMode() returns the latest value.
   */
  @Override public JSONObject getResultJson() { return resultJson; } @Override public void setDownloadMode(int mode) { downloadMode = mode; }
  /**
   * Replaces the primary URL after build; backupUrl is left as it was.
   */
  @Override public void setUrl(String url) { this.url = url; }

  public static final class ConfigBuilder {
    ConfigInfo info = new ConfigInfo();

    public ConfigBuilder setTitle(String title) { info.title = title; return this; }
    public ConfigBuilder setDownloadMode(int mode) { info.downloadMode = mode; return this; }
    public ConfigBuilder setName(String name) { info.name = name; return this; }
    public ConfigBuilder setActive(boolean active) { info.active = active; return this; }
    public ConfigInfo build() { return info; }
    /**
     * Ignores its argument and only returns the builder, so calling it changes nothing in the
     * built config.
     */
    @Deprecated public ConfigBuilder setDeprecatedFlag(boolean flag) { return this; }
    public ConfigBuilder setDirectory(String dir) { info.directory = dir; return this; }
    public ConfigBuilder setMd5(String md5) { info.md5 = md5; return this; }
    public ConfigBuilder setIsV3Event(boolean v3Event) { info.v3Event = v3Event; return this; }
    public ConfigBuilder setBackupUrl(String backup) { info.backupUrl = backup; return this; }
    public ConfigBuilder setEventRefer(String eventRefer) { info.eventRefer = eventRefer; return this; }
    /**
     * Like the other deprecated method, it discards the value and returns the builder unchanged.
     */
    @Deprecated public ConfigBuilder setDeprecatedValue(String val) { return this; }
    public ConfigBuilder setUrl(String url) { info.url = url; return this; }
    public ConfigBuilder setEventTag(String eventTag) { info.eventTag = eventTag; return this; }
  }
}
