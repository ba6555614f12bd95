package app.download.model;

/**
 * Per-click control flags of an ad download: link mode (1 direct, 2 market, 4 first click only),
 * download mode, the dialogs and the download switches.
 */
public interface DownloadControl {

    int getLinkMode();

    int getDownloadMode();

    boolean isEnableBackDialog();

    boolean isEnableNewActivity();

    boolean isAutoDownloadOnCardShow();

    boolean isEnableShowComplianceDialog();

    boolean isEnableAh();

    boolean isEnableAm();

    boolean isDownloadPathFixed();

    boolean isDownloadEnabled();

    boolean shouldDownloadOnClick();

    /**
     * Takes the link mode values listed on the type: 1 direct, 2 market, 4 first click only.
     */
    void setLinkMode(int mode);

    void setAutoOpen(int mode);

    void setEnableShowDialog(boolean enable);
}
