/*
 * Shows an app's permission list inside the compliance flow and lets the user start the app's
 * download from there. start() passes the info id as an intent extra. onCreate looks the entry up
 * through loadAppInfo and builds views only when it is found; otherwise it finishes at once.
 * initViews shows either the permission RecyclerView or an empty-state text, and the inner adapter
 * reads the permissions field that loadAppInfo fills. The close button and the back key report the
 * same close event. Downloading also finishes the activity held by DownloadController, which
 * AppInfoDialog stores before it opens this page.
 */
package com.ss.android.downloadlib.addownload.compliance;

import app.download.controller.support.config.AppInfoData.AppInfoEntry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fdsed.tizdzz.R;
import com.ss.android.socialbase.appdownloader.AppInstallUtils;

import java.util.List;

/**
 * 合规弹窗中，应用详情页
 */
public class AppDetailInfoActivity extends Activity {
    private ImageView backButton;
    private LinearLayout downloadButton;
    private TextView emptyView;
    private RecyclerView permissionList;
    /**
     * Filled by loadAppInfo, and each pair is shown as a title above its description.
     */
    private List<Pair<String, String>> permissions;
    private long infoId;
    private long appId;

    public static void start(Activity activity, long infoId) {
        Intent intent = new Intent(activity, AppDetailInfoActivity.class);
        // The "app_info_id" key must match the one read in loadAppInfo.
        intent.putExtra("app_info_id", infoId);
        activity.startActivity(intent);
    }

    /**
     * 读取应用信息，绑定数据
     */
    private boolean loadAppInfo() {
        // A missing extra yields 0, which is then looked up like any other id. A null entry makes
        // onCreate finish the activity.
        infoId = getIntent().getLongExtra("app_info_id", 0);
        AppInfoEntry info = AppInfoManager.getInstance().findAppInfo(infoId);
        if (info == null) {
            return false;
        }
        appId = info.appId;
        permissions = info.permissions;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttdownloader_activity_app_detail_info);
        // Views are bound only after the data loads, because initViews and the adapter read
        // permissions and appId.
        if (this.loadAppInfo()) {
            this.initViews();
        } else {
            AppInstallUtils.finishActivity(this);
        }
    }

    /**
     * 设置页面视图内容
     */
    private void initViews() {
        backButton = findViewById(R.id.iv_detail_back);
        emptyView = findViewById(R.id.tv_empty);
        permissionList = findViewById(R.id.permission_list);
        downloadButton = findViewById(R.id.ll_download);

        // An empty list hides the RecyclerView and shows the empty text, so no adapter is attached
        // in that case.
        if (permissions.isEmpty()) {
            permissionList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            permissionList.setLayoutManager(layoutManager);
            permissionList.setAdapter(new PermissionAdapter());
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventTracker.sendEvent("lp_app_detail_click_close", appId);
                finish();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEventTracker.sendEvent("lp_app_detail_click_download", appId);
                DownloadController.getInstance().startDownload(appId);
                // Closes this page and then the activity held by DownloadController, which
                // AppInfoDialog set before opening this page, so both screens close once the
                // download starts.
                AppInstallUtils.finishActivity(AppDetailInfoActivity.this);
                AppInstallUtils.finishActivity(DownloadController.getInstance().getActivity());
            }
        });
    }

    /**
     * 权限列表：每项显示权限名称和说明
     */
    private class PermissionAdapter extends RecyclerView.Adapter<PermissionHolder> {

        @Override
        public PermissionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Item views are built in code rather than inflated. PermissionHolder adds its two
            // text views into this vertical layout.
            LinearLayout itemView = new LinearLayout(parent.getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PermissionHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PermissionHolder holder, int position) {
            // The position indexes straight into permissions, matching getItemCount, so position 0
            // shows the first pair.
            Pair<String, String> permission = permissions.get(position);
            holder.title.setText(permission.first);
            holder.description.setText(permission.second);
        }

        @Override
        public int getItemCount() {
            return permissions.size();
        }
    }

    private static class PermissionHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        PermissionHolder(LinearLayout itemView) {
            super(itemView);
            title = new TextView(itemView.getContext());
            description = new TextView(itemView.getContext());
            itemView.addView(title);
            itemView.addView(description);
        }
    }

    /**
     * 返回时上报埋点
     */
    @Override
    public void onBackPressed() {
        // Reports the same event as the back button, so both ways of leaving are counted alike.
        AppEventTracker.sendEvent("lp_app_detail_click_close", appId);
        super.onBackPressed();
    }
}
