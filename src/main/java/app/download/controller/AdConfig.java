package app.download.controller;

/**
 * The install state found for a model's app when it binds.
 */
public interface AdConfig {
    /** The state code: 0 not installed, 1 installed, 2 installed below the version asked for. */
    int getPolicy();

    /** Installed: the app counts as downloaded whether a record is found or not. */
    boolean isForced();
}
