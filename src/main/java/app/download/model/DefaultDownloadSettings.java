package app.download.model;

/**
 * Fixed answers: compliance dialog, new activity, ah and am on; no back dialog, no auto download
 * on card show and no fixed path; downloads enabled and started on click.
 */
@Deprecated
public class DefaultDownloadSettings implements DownloadControl {
    
    @Override
    public int getLinkMode() {
        return 0;
    }
    
    @Override
    public boolean isEnableShowComplianceDialog() {
        return true;
    }
    
    @Override
    public void setEnableShowDialog(boolean enable) {}
    
    @Override
    public boolean isEnableBackDialog() {
        return false;
    }
    
    @Override
    public boolean isEnableNewActivity() {
        return true;
    }
    
    @Override
    public boolean isAutoDownloadOnCardShow() {
        return false;
    }
    
    @Override
    public int getDownloadMode() {
        return 0;
    }

    /**
     * The setters discard their values, so getLinkMode and getDownloadMode always return 0.
     */
    @Override
    public void setAutoOpen(int mode) {}

    @Override
    public void setLinkMode(int mode) {

    }

    @Override
    public boolean isEnableAh() {
        return true;
    }
    
    @Override
    public boolean isDownloadPathFixed() {
        return false;
    }

    @Override
    public boolean isEnableAm() {
        return true;
    }

    @Override
    public boolean isDownloadEnabled() {
        return true;
    }

    @Override
    public boolean shouldDownloadOnClick() {
        return true;
    }
}
