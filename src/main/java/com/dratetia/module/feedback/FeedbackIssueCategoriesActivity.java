/*
 * On create, shows a loading tips dialog and asks FeedbackApi for the issue categories. The
 * Retrofit callback runs on the main thread, as ApiClient sets it up; on a response it dismisses
 * the dialog and puts a FeedbackCategoryFragment into the container, built from the categories or
 * empty when the reply has none. On a network failure it shows a network error and an empty
 * fragment.
 */
package com.dratetia.module.feedback;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.net.http.client.ApiClient;

import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.base.fragment.FeedbackCategoryFragment;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.module.feedback.model.ResultList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The feedback entry screen: asks the server for the issue categories and lists them.
 * The intent may carry "categoryOption" and "categoryExtra" for the list.
 */
public class FeedbackIssueCategoriesActivity extends FeedbackBaseActivity {

    @Override
    protected int getLayoutId() {
        return FeedbackLayouts.categoriesActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(FeedbackStrings.categoriesTitle));
        tipsDialog.showMessage(null);
        ApiClient.create(FeedbackApi.class).getCategories().enqueue(new Callback<ResultList<FeedbackTypeModel>>() {
            @Override
            public void onResponse(Call<ResultList<FeedbackTypeModel>> call, Response<ResultList<FeedbackTypeModel>> response) {
                // The reply can arrive after the screen has gone, and touching the dialog or
                // fragments then would act on a dead activity, so the callback returns early.
                if (!isAlive()) {
                    return;
                }
                tipsDialog.dismiss();
                // A missing body, null data and an empty list all lead to the no-argument
                // fragment; otherwise the list is copied into an ArrayList for newInstance.
                List<FeedbackTypeModel> categories = response.body() == null ? null : response.body().getData();
                showCategories(categories == null || categories.isEmpty()
                        ? new FeedbackCategoryFragment()
                        : FeedbackCategoryFragment.newInstance(new ArrayList<>(categories)));
            }

            @Override
            public void onFailure(Call<ResultList<FeedbackTypeModel>> call, Throwable t) {
                if (isAlive()) {
                    tipsDialog.showNetworkError();
                    showCategories(new FeedbackCategoryFragment());
                }
            }
        });
    }

    private void showCategories(Fragment fragment) {
        // commitAllowingStateLoss lets the swap go through even after the state has been saved,
        // where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(FeedbackIds.container, fragment).commitAllowingStateLoss();
    }

    public String getCategoryOption() {
        return getIntent().getStringExtra("categoryOption");
    }

    public String getCategoryExtra() {
        return getIntent().getStringExtra("categoryExtra");
    }

    @Override
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        filter.addAction("receiver_finish_activity");
        return true;
    }
}
