package app.model;

import app.download.model.DownloadConfig;

import org.json.JSONObject;

/**
 * Defaults: active true, completed false, status 0.
 */
public class ConfigInfo
        implements DownloadConfig {
  protected String name, url, tag, backupUrl, directory, etag, title, description, md5;
  protected JSONObject extraJson, resultJson;
  protected boolean active = true;
  protected boolean completed = false;
  protected int status;
  /**
   * Transient, so Java serialization skips the payload.
   */
  protected transient Object payload;
  @Override public Object getPayload() { return payload; }
  @Override public String getBackupUrl() { return backupUrl; } @Override public String getDirectory() { return directory; }
  @Override public String getEtag() { return etag; }
  @Override public String getName() { return name; }
  @Override public String getUrl() { return url; } @Override public String getTitle() { return title; }
  @Override public int getStatus() { return status; }
  @Override public boolean isActive() { return active; }
  @Override public boolean isCompleted() { return completed; }
  @Override public String getDescription() { return description; }
  @Override public String getTag() { return tag; }
  @Override public String getMd5() { return md5; }
  @Override public JSONObject getExtraJson() { return extraJson; }
  /**
   * onProgress overwrites status, so getStatus() returns the latest reported value.
   */
  @Override public JSONObject getResultJson() { return resultJson; } @Override public void onProgress(int p) { status = p; }
  /**
   * The URL can be replaced after building.
   */
  @Override public void setUrl(String u) { url = u; }

  /**
   * build() hands out the builder's own instance; later setter calls, or a second build(), affect
   * the same object.
   */
  public static final class ConfigBuilder {
    ConfigInfo info = new ConfigInfo();

    public ConfigBuilder setTitle(String t) { info.title = t; return this; }
    public ConfigBuilder setStatus(int s) { info.status = s; return this; }
    public ConfigBuilder setName(String n) { info.name = n; return this; }
    public ConfigBuilder setActive(boolean a) { info.active = a; return this; }
    public ConfigInfo build() { return info; }
    /**
     * The deprecated setters here ignore their arguments.
     */
    @Deprecated public ConfigBuilder setDeprecatedFlag(boolean flag) { return this; }
    public ConfigBuilder setDirectory(String dir) { info.directory = dir; return this; }
    public ConfigBuilder setMd5(String m) { info.md5 = m; return this; }
    public ConfigBuilder setCompleted(boolean c) { info.completed = c; return this; }
    public ConfigBuilder setBackupUrl(String backup) { info.backupUrl = backup; return this; }
    public ConfigBuilder setDescription(String d) { info.description = d; return this; }
    @Deprecated public ConfigBuilder setDeprecatedValue(String val) { return this; }
    public ConfigBuilder setUrl(String u) { info.url = u; return this; }
    public ConfigBuilder setTag(String t) { info.tag = t; return this; }
  }
}
