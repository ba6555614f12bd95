package app.download.callback;

import org.json.JSONObject;

/** Supplies a JSON representation of the object. */
public interface JsonProvider {
    /**
     * AdDownloadModel declares the same method but does not extend this interface.
     */
    JSONObject toJson();
}
