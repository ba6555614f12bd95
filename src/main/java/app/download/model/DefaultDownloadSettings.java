package app.download.model;

/**
 * Fixed answers: visible, notifying, resume and retry on; never auto-install, silent or Wi-Fi
 * only.
 */
@Deprecated
public class DefaultDownloadSettings implements DownloadControl {
    
    @Override
    public int getCount() {
        return 0;
    }
    
    @Override
    public boolean isVisible() {
        return true;
    }
    
    @Override
    public void setEnabled(boolean enable) {}
    
    @Override
    public boolean isAutoInstall() {
        return false;
    }
    
    @Override
    public boolean isShowNotification() {
        return true;
    }
    
    @Override
    public boolean isSilent() {
        return false;
    }
    
    @Override
    public int getAmount() {
        return 0;
    }

    /**
     * The setters discard their values, so getCount and getAmount always return 0.
     */
    @Override
    public void setAmount(int amount) {}

    @Override
    public void setCount(int count) {

    }

    @Override
    public boolean isResumeEnabled() {
        return true;
    }
    
    @Override
    public boolean isWifiOnly() {
        return false;
    }

    @Override
    public boolean isRetryEnabled() {
        return true;
    }
}
