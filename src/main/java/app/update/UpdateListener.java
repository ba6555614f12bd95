/*
 * Base class for update event callbacks, covering the check, per-channel work, downloads and each
 * package update; every method is an empty no-op, so subclasses override only the events they
 * need.
 */
package app.update;

import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import java.util.List;
import java.util.Map;

public abstract class UpdateListener {

	public void onStart() {
	}

	public void onUpdateStart(UpdatePackage pack) {
	}

	public void onUpdateSuccess(UpdatePackage pack) {
	}

	public void onUpdateFailed(UpdatePackage pack, Throwable throwable) {
	}

	/**
	 * Progress is reported only as a channel name and a version number, with no byte counts.
	 */
	public void onDownloadProgress(String channel, long version) {
	}

	public void onChannelStart(String channel) {
	}

	public void onChannelFailed(String channel, Throwable e) {
	}

	public void onCheckFailed(Map<String, List<Pair<String, Long>>> channels, Throwable e) {
	}


	public void onCheckSuccess(Map<String, List<Pair<String, Long>>> channels, Map<String, List<UpdatePackage>> updatePackages) {

	}

	public void onCleanChannel(String channel) {

	}

	public void onDownloadSuccess(UpdatePackage updatePackage) {

	}

	public void onDownloadFailed(UpdatePackage pack, Throwable throwable) {

	}
}
