/*
 * Declares three hooks that take an Android context: one decides whether to act on an event for a
 * process id and listener, one handles a Uri with the download model, config and control, and one
 * builds a Dialog.
 */
package app.callback;

import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;
import app.download.model.DownloadEventListener;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

public interface DownloadHandler {
	public boolean shouldHandleEvent(Context context, long processId, String name, DownloadEventListener listener, int eventType);
	public boolean handleUri(Context context, Uri uri, AdDownloadModel model, DownloadConfig config, DownloadControl control);
	public Dialog createDialog(Context context, String processId, boolean flag, AdDownloadModel model, DownloadConfig config, DownloadControl control, DownloadEventListener listener, int eventType);
}
