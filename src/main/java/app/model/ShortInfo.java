/*
 * Holds the control flags for a download action behind the DownloadControl getters, filled by a
 * Builder that writes into one ShortInfo and returns that same object from build().
 * isDownloadEnabled and shouldDownloadOnClick are fixed at true whatever the fields hold. After
 * build, the link mode, the download mode and the compliance-dialog flag can still change through
 * the interface setters.
 */
package app.model;

import app.download.model.DownloadControl;

/**
 * Defaults: new activity, compliance dialog, ah and am on; back dialog, auto download on card
 * show and fixed download path off; link and download modes start at 0.
 */
public class ShortInfo implements DownloadControl {
  protected boolean enableBackDialog, allowMobile, autoDownloadOnCardShow, downloadPathFixed;
  protected Object extra; protected int downloadMode = 0, linkMode;
  protected boolean enableNewActivity = true;
  protected boolean enableShowComplianceDialog = true;
  protected boolean enableAh = true;
  protected boolean enableAm = true;

  @Override public int getLinkMode() { return linkMode; }
  @Override public int getDownloadMode() { return downloadMode; } @Override public boolean isEnableBackDialog() { return enableBackDialog; }
  @Override public boolean isEnableNewActivity() { return enableNewActivity; }
  @Override public boolean isAutoDownloadOnCardShow() { return autoDownloadOnCardShow; }
  @Override public boolean isEnableShowComplianceDialog() { return enableShowComplianceDialog; }
  @Override public boolean isEnableAh() { return enableAh; }
  @Override public boolean isEnableAm() { return enableAm; }
  @Override public boolean isDownloadPathFixed() { return downloadPathFixed; }
  /**
   * Constant true; no field or builder option turns it off.
   */
  @Override public boolean isDownloadEnabled() { return true; }
  @Override public boolean shouldDownloadOnClick() { return true; }
  /**
   * These setters let the link and download modes and the dialog flag change after build().
   */
  @Override public void setLinkMode(int mode) { linkMode = mode; }
  /**
   * Writes downloadMode, so getDownloadMode() reflects it, e.g. setAutoOpen(2) followed by
   * getDownloadMode() returns 2.
   */
  @Override public void setAutoOpen(int mode) { downloadMode = mode; }
  /**
   * Changes the same flag that isEnableShowComplianceDialog reads, overriding the builder's value.
   */
  @Override public void setEnableShowDialog(boolean flag) { enableShowComplianceDialog = flag; }

  public static final class Builder {
    /**
     * A single instance shared by the builder and every build() result, so setters called after
     * build() still affect the object already returned.
     */
    ShortInfo mConfig = new ShortInfo();

    public Builder setEnableNewActivity(boolean flag) { mConfig.enableNewActivity = flag; return this; }
    public Builder setDownloadMode(int mode) { mConfig.downloadMode = mode; return this; }
    @Deprecated public Builder setExtra(Object extra) { mConfig.extra = extra; return this; }
    public Builder setDownloadPathFixed(boolean fixed) { mConfig.downloadPathFixed = fixed; return this; }
    public ShortInfo build() { return mConfig; }
    public Builder setEnableBackDialog(boolean enable) { mConfig.enableBackDialog = enable; return this; }
    public Builder setLinkMode(int mode) { mConfig.linkMode = mode; return this; }
    /**
     * Ignores its argument and returns the builder without touching mConfig.
     */
    @Deprecated public Builder setLegacyMode(boolean legacy) { return this; }
    public Builder setAllowMobile(boolean allow) { mConfig.allowMobile = allow; return this; }
    public Builder setEnableAh(boolean flag) { mConfig.enableAh = flag; return this; }
    public Builder setEnableAm(boolean flag) { mConfig.enableAm = flag; return this; }
    public Builder setEnableShowComplianceDialog(boolean flag) { mConfig.enableShowComplianceDialog = flag; return this; }
  }
}
