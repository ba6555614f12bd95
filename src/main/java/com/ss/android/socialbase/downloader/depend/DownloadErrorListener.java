/*
 * Deprecated callback contract that receives a download's info, the exception raised and an int
 * code.
 */
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

@Deprecated
public abstract interface DownloadErrorListener
{
  public abstract void onError(DownloadInfo info, BaseException exception, int code);
}
