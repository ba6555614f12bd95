package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DurationResolver;

public class RetryIntervalTable implements DurationResolver {

	private final long[] delays;

	public RetryIntervalTable(String delayList){
		delays = parseDelays(delayList);
	}

	// Parses a comma-separated list of delays; null when empty or malformed
	private long[] parseDelays(String delayList) {
		if (TextUtils.isEmpty(delayList)){
			return null;
		}
		try {
			String[] parsed = delayList.split(",");
			if (parsed.length == 0){
				return null;
			}
			long[] items = new long[parsed.length];
			for (int i = 0; i < parsed.length; i++) {
				items[i] = Long.parseLong(parsed[i]);
			}
			return items;
		}catch (Throwable throwable){
			throwable.printStackTrace();
			return null;
		}
	}

	// The 1-based retry is clamped to the table's range
	@Override
	public long computeDuration(int retry, int maxRetries) {
		if (delays != null && delays.length > 0) {
			// For the table [1,2,4], retry 0 or 1 gives 1, retry 3 gives 4, and retry 9 gives 4.
			// maxRetries is not used.
			int idx = retry - 1;
			if (idx < 0) {
				idx = 0;
			}
			if (idx > delays.length - 1) {
				idx = delays.length - 1;
			}
			return delays[idx];
		}
		// With no table, every retry has zero delay.
		return 0;
	}
}
