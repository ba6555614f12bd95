/*
 * Shows one list of feedback categories handed in through arguments. newInstance stores the list.
 * onCreateView finds the list, empty layout and alert views. onActivityCreated fills the list once
 * both the views and the host activity exist. The adapter takes its option and extra from the
 * host, which must be FeedbackIssueCategoriesActivity.
 */
package com.dratetia.module.feedback.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.module.feedback.FeedbackIds;
import com.dratetia.module.feedback.FeedbackIssueCategoriesActivity;
import com.dratetia.module.feedback.FeedbackLayouts;
import com.dratetia.module.feedback.FeedbackStrings;
import com.dratetia.module.feedback.adapter.FeedbackCategoryAdapter;
import com.dratetia.module.feedback.TipType;
import com.dratetia.module.feedback.model.FeedbackTypeModel;

import java.util.ArrayList;
import java.util.List;

public class FeedbackCategoryFragment extends BaseFragment {

    /**
     * The list is stored as a parcelable array under "extraCategory", the same key setupCategories
     * reads back.
     */
    public static FeedbackCategoryFragment newInstance(ArrayList<FeedbackTypeModel> headMenu) {
        FeedbackCategoryFragment fragment = new FeedbackCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extraCategory", headMenu);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private PageAlertView alertView;
    private List<FeedbackTypeModel> categories;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because setup needs the host activity for the
        // category option and extra.
        setupCategories();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(FeedbackLayouts.categoryFragment, container, false);
        recyclerView = root.findViewById(FeedbackIds.recyclerView);
        emptyLayout = root.findViewById(FeedbackIds.emptyLayout);
        alertView = root.findViewById(FeedbackIds.alertView);
        return root;
    }

    private void setupCategories() {
        if (getArguments() != null) {
            alertView.hideAlert();
            categories = getArguments().getParcelableArrayList("extraCategory");
            FeedbackCategoryAdapter adapter = new FeedbackCategoryAdapter(getContext(), categories);
            // The cast throws ClassCastException if this fragment is placed in any other activity.
            adapter.setCategoryOption(((FeedbackIssueCategoriesActivity) getActivity()).getCategoryOption());
            adapter.setCategoryExtra(((FeedbackIssueCategoriesActivity) getActivity()).getCategoryExtra());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        } else {
            // newInstance always sets arguments, so this branch is reached only by a fragment
            // created another way; it hides the empty layout and shows the no-data alert instead
            // of a list.
            emptyLayout.setVisibility(View.GONE);
            alertView.showAlert(getString(FeedbackStrings.categoryEmpty), TipType.noData);
        }
    }
}
