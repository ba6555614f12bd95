package app.model;

import app.download.model.DownloadControl;

/**
 * Defaults: notify, autoRetry, verifyHash and checkSize on; foreground, silent and resumable off;
 * counts start at 0.
 */
public class ShortInfo implements DownloadControl {
  protected boolean foreground, allowMobile, silent, resumable;
  protected Object extra; protected int threadCount = 0, retryCount;
  protected boolean notify = true;
  protected boolean autoRetry = true;
  protected boolean verifyHash = true;
  protected boolean checkSize = true;

  @Override public int getRetryCount() { return retryCount; }
  @Override public int getThreadCount() { return threadCount; } @Override public boolean isForeground() { return foreground; }
  @Override public boolean isNotify() { return notify; }
  @Override public boolean isSilent() { return silent; }
  @Override public boolean isAutoRetry() { return autoRetry; }
  @Override public boolean isVerifyHash() { return verifyHash; }
  @Override public boolean isCheckSize() { return checkSize; }
  @Override public boolean isResumable() { return resumable; }
  /**
   * These setters let the retry and thread counts change after build().
   */
  @Override public void setRetryCount(int count) { retryCount = count; }
  @Override public void setThreadCount(int threads) { threadCount = threads; }
  @Override public void setAutoRetry(boolean flag) { autoRetry = flag; }

  /**
   * build() returns the builder's single instance, so setters called afterwards still change it;
   * use one Builder per config.
   */
  public static final class Builder {
    ShortInfo mConfig = new ShortInfo();

    public Builder setNotify(boolean flag) { mConfig.notify = flag; return this; }
    public Builder setThreadCount(int count) { mConfig.threadCount = count; return this; }
    @Deprecated public Builder setExtra(Object obj) { mConfig.extra = obj; return this; }
    public Builder setResumable(boolean resume) { mConfig.resumable = resume; return this; }
    public ShortInfo build() { return mConfig; }
    public Builder setForeground(boolean foreground) { mConfig.foreground = foreground; return this; }
    public Builder setRetryCount(int r) { mConfig.retryCount = r; return this; }
    /**
     * Ignores its argument and changes nothing.
     */
    @Deprecated public Builder setLegacyMode(boolean legacy) { return this; }
    public Builder setAllowMobile(boolean allow) { mConfig.allowMobile = allow; return this; }
    public Builder setVerifyHash(boolean flag) { mConfig.verifyHash = flag; return this; }
    public Builder setCheckSize(boolean flag) { mConfig.checkSize = flag; return this; }
  }
}
