package app.download.controller;

import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;

/**
 * One ad model with the event config and control it was clicked with, under the model's id.
 */
public class ModelBox {
    /**
     * Kept as given; nothing here checks it against the model's id.
     */
    public final long id;
    public final AdDownloadModel model;
    public final DownloadConfig eventConfig;
    public final DownloadControl controller;

    public ModelBox(long id, AdDownloadModel model, DownloadConfig eventConfig, DownloadControl controller) {
        this.id = id;
        this.model = model;
        this.eventConfig = eventConfig;
        this.controller = controller;
    }

    /** The model, its config and its control are all present. */
    public boolean isValid() {
        // The constructor checks nothing, so any of the three may be null.
        return model != null && eventConfig != null && controller != null;
    }

    /**
     * The negation of isValid(), for early-return checks.
     */
    public boolean notValid() {
        return !isValid();
    }
}
