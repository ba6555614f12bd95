/*
 * Turns download lifecycle callbacks into notification changes on top of BaseDownloadListener's
 * own handling. Each override except onIntercept calls super first, then routes to one of three
 * helpers. The helpers look up the notification item for the download id in
 * DownloadNotificationManager and fall back to createNotificationItem when none is found.
 * Subclasses supply only createNotificationItem.
 */
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.NotificationItem;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

public abstract class NotificationDownloadListener
  extends BaseDownloadListener
  implements DownloadListener
{
  private void showCompleteNotification(DownloadInfo info)
  {
    // Status -3 is the only state in which a completion notification is shown; other states are
    // ignored here.
    if ((info != null) && (info.isShowNotification()) && (info.getStatus() == -3))
    {
      // A fresh item created here is used for this call only and is not registered with the
      // manager.
      NotificationItem item = (NotificationItem) DownloadNotificationManager.getInstance().getNotificationTask(info.getId());
      if (item == null) {
        item = createNotificationItem();
      }
      item.showComplete(info.getDescription(), info.getTitle());
    }
  }
  
  /**
   * A null info does nothing. The status comes from the callers below (for example -4 from
   * onCanceled, -1 from onFailed), and force is passed unchanged to item.show.
   */
  private void showNotification(int status, DownloadInfo info, BaseException exception, boolean force)
  {
    if (info == null) {
      return;
    }
    // Status -3 is excluded here because completion goes through showCompleteNotification.
    if ((info.isShowNotification()) && (status != -3))
    {
      NotificationItem item = (NotificationItem) DownloadNotificationManager.getInstance().getNotificationTask(info.getId());
      if (item == null) {
        item = createNotificationItem();
      }
      item.setTitle(info.getTitle());
      // paused downloads show the title as content
      if (status == -2) {
        item.setContent(info.getTitle());
      } else {
        item.setContent(info.getDescription());
      }
      item.show(status, exception, force);
    }
  }
  
  private void updateNotification(DownloadInfo info)
  {
    if ((info != null) && (info.isShowNotification()))
    {
      NotificationItem item = (NotificationItem) DownloadNotificationManager.getInstance().getNotificationTask(info.getId());
      // The first update for an id only creates and registers an item and returns without calling
      // update. Later calls update the registered item with the current info.
      if (item == null)
      {
        item = createNotificationItem();
        DownloadNotificationManager.getInstance().registerNotification(item);
        return;
      }
      item.update(info);
    }
  }
  
  protected abstract NotificationItem createNotificationItem();
  
  @Override
  public void onCanceled(DownloadInfo info)
  {
    super.onCanceled(info);
    showNotification(-4, info, null, false);
  }
  
  @Override
  public void onFailed(DownloadInfo info, BaseException exception)
  {
    super.onFailed(info, exception);
    showNotification(-1, info, exception, false);
  }
  
  @Override
  public void onFirstStart(DownloadInfo info)
  {
    super.onFirstStart(info);
    showNotification(2, info, null, false);
  }
  
  @Override
  public void onIntercept(DownloadInfo info)
  {
    // Silent downloads get no intercept notification, and this override does not call
    // super.onIntercept.
    if ((info != null) && (!info.isSilentDownload())) {
      showNotification(11, info, null, true);
    }
  }
  
  @Override
  public void onPause(DownloadInfo info)
  {
    super.onPause(info);
    showNotification(-2, info, null, false);
  }
  
  @Override
  public void onProgress(DownloadInfo info)
  {
    super.onProgress(info);
    updateNotification(info);
  }
  
  @Override
  public void onStart(DownloadInfo info)
  {
    super.onStart(info);
    // updateNotification runs before showNotification. On a first call it creates and registers an
    // item, and showNotification then looks the id up again.
    updateNotification(info);
    showNotification(1, info, null, true);
  }
  
  @Override
  public void onSuccessed(DownloadInfo info)
  {
    super.onSuccessed(info);
    showCompleteNotification(info);
  }
}
