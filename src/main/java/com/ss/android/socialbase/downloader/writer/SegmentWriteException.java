package com.ss.android.socialbase.downloader.writer;

import com.ss.android.socialbase.downloader.exception.BaseException;

/**
 * A failure writing one segment. The writer loop rethrows it even after a cancel or pause.
 */
class SegmentWriteException extends BaseException {
}
