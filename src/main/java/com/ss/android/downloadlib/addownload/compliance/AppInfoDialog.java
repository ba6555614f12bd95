/*
 * Shows a dialog with an app's name, version, developer and icon, links to its detail and privacy
 * pages, and buttons to give up or download. The constructor looks the entry up by info id.
 * onCreate dismisses at once when none is found; otherwise it sets up a title-less transparent
 * window, reads appId and binds the views. Ending the dialog goes through the overridden dismiss,
 * which also finishes the host activity passed in. Before opening either sub-page, the dialog
 * hands that activity to DownloadController so the detail page can finish it after a download
 * starts.
 */
package com.ss.android.downloadlib.addownload.compliance;

import app.download.core.AdConfigUtils;
import app.download.controller.support.config.AppInfoData.AppInfoEntry;
import app.download.controller.ExceptionReporter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fdsed.tizdzz.R;
import com.ss.android.downloadlib.guide.install.ClipImageView;
import com.ss.android.socialbase.appdownloader.AppInstallUtils;

/**
 * 展示应用信息弹窗
 */
public class AppInfoDialog extends Dialog {
    private final long infoId;
    /**
     * Null when no entry exists for infoId. onCreate checks this before any view code reads it.
     */
    private final AppInfoEntry appInfo;
    /**
     * The host activity, which is finished whenever the dialog is dismissed and is handed to
     * DownloadController before sub-pages open.
     */
    private Activity activity;
    private LinearLayout downloadLayout;
    private TextView giveUp;
    private TextView appDetail;
    private TextView appPrivacy;
    private ClipImageView appIcon;
    private TextView appName;
    private TextView appDeveloper;
    private TextView appVersion;
    private long appId;

    public AppInfoDialog(@NonNull Activity context, long infoId) {
        super(context);
        this.activity = context;
        this.infoId = infoId;
        this.appInfo = AppInfoManager.getInstance().get(infoId);
    }

    private void initViews() {
        appName = findViewById(R.id.tv_app_name);
        appVersion = findViewById(R.id.tv_app_version);
        appDeveloper = findViewById(R.id.tv_app_developer);
        appDetail = findViewById(R.id.tv_app_detail);
        appPrivacy = findViewById(R.id.tv_app_privacy);
        giveUp = findViewById(R.id.tv_give_up);
        appIcon = findViewById(R.id.iv_app_icon);
        downloadLayout = findViewById(R.id.ll_download);

        // Missing fields fall back to "--", and a missing developer falls back to a notice that
        // the app info is still being completed, so no label is left blank.
        appName.setText(AdConfigUtils.valueOrDefault(appInfo.appName, "--"));
        appVersion.setText("版本号：" + AdConfigUtils.valueOrDefault(appInfo.versionName, "--"));
        appDeveloper.setText("开发者：" + AdConfigUtils.valueOrDefault(appInfo.developerName, "应用信息正在完善中"));
        // An 8 dp corner radius, converted to pixels for the current screen density.
        appIcon.setRoundRadius(AdConfigUtils.dpToPx(ExceptionReporter.getContext(), 8.0F));
        appIcon.setBackgroundColor(Color.parseColor("#EBEBEB"));
        // The icon loads asynchronously by info id. A null bitmap leaves the grey background in
        // place and reports error code 8 with appId.
        ImageLoader.getInstance().loadIcon(infoId, new ImageLoader.IconCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    appIcon.setImageBitmap(bitmap);
                } else {
                    AppEventTracker.reportError(8, appId);
                }
            }
        });

        appDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored so that AppDetailInfoActivity can finish this host activity after the
                // user downloads from there.
                DownloadController.getInstance().setActivity(activity);
                AppDetailInfoActivity.start(activity, infoId);
                AppEventTracker.sendEvent("lp_app_dialog_click_detail", appId);
            }
        });
        appPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored here as well, so the host is known to DownloadController whichever
                // sub-page opens.
                DownloadController.getInstance().setActivity(activity);
                AppPrivacyPolicyActivity.start(activity, infoId);
                AppEventTracker.sendEvent("lp_app_dialog_click_privacy", appId);
            }
        });
        giveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppEventTracker.sendEvent("lp_app_dialog_click_giveup", appId);
            }
        });
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventTracker.sendEvent("lp_app_dialog_click_download", appId);
                // The download is started first; dismiss then closes the dialog and finishes the
                // host activity.
                DownloadController.getInstance().startDownload(appId);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs for give up, download and the null-entry case in onCreate, so each of those also
        // ends the host activity.
        AppInstallUtils.finishActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appInfo == null) {
            // With no entry the dialog closes before its layout is set, and the dismiss override
            // finishes the host activity too.
            this.dismiss();
            return;
        }

        // Must come before setContentView, because Android requires window features to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ttdownloader_dialog_appinfo);

        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.ttdownloader_bg_transparent);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // appId is set before initViews, so the listeners and the icon error report use the
        // entry's id rather than 0.
        appId = appInfo.appId;
        initViews();
        AppEventTracker.sendShowEvent("lp_app_dialog_show", appId);
        // Cancel fires on the back key or an outside touch, both enabled above, and reports a
        // separate cancel event.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppEventTracker.sendEvent("lp_app_dialog_cancel", appId);
            }
        });
    }
}
