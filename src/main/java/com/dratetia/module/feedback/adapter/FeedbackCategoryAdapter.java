/*
 * Binds a list of FeedbackTypeModel to RecyclerView rows. Each row is inflated from the category
 * item layout, its holder looks up the name TextView once, and binding sets that view's text to
 * the name of the category at that position.
 */
package com.dratetia.module.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.module.feedback.FeedbackIds;
import com.dratetia.module.feedback.FeedbackLayouts;
import com.dratetia.module.feedback.model.FeedbackTypeModel;

import java.util.List;

/**
 * One row per feedback category, showing its name.
 */
public class FeedbackCategoryAdapter extends RecyclerView.Adapter<FeedbackCategoryAdapter.Holder> {

    private final LayoutInflater inflater;

    /**
     * Holds the caller's list by reference, without copying it; a null list gives zero rows.
     */
    private final List<FeedbackTypeModel> categories;

    /** The option and extra info the screen was opened with. */
    private String categoryOption;

    private String categoryExtra;

    public FeedbackCategoryAdapter(Context context, List<FeedbackTypeModel> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    public void setCategoryOption(String categoryOption) {
        this.categoryOption = categoryOption;
    }

    public void setCategoryExtra(String categoryExtra) {
        this.categoryExtra = categoryExtra;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        return new Holder(inflater.inflate(FeedbackLayouts.categoryItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // RecyclerView only binds positions below getItemCount, so get stays within the list.
        holder.name.setText(categories.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {

        final TextView name;

        Holder(View itemView) {
            super(itemView);
            // Found once for each holder, so rebinding a recycled row skips the view search.
            name = itemView.findViewById(FeedbackIds.categoryName);
        }
    }
}
