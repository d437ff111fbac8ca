/*
 * Turns each NewsModel into an item_news row showing cover, title and description. Tapping a row
 * opens NewsDetailActivity with that article's id.
 */
package com.galrarel.kys.news;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.galrarel.kys.model.NewsModel;
import com.galrarel.kys.utils.ImageUtils;

import me.drakeet.multitype.ItemViewBinder;

public class NewsViewBinder extends ItemViewBinder<NewsModel, NewsViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The row is inflated against the parent without attaching it, because RecyclerView adds
        // the row itself.
        View root = inflater.inflate(R.layout.item_news, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NewsModel newsModel) {
        ImageUtils.setNewsCover(newsModel.getBanner(), holder.ivCover);
        holder.tvInfoTitle.setText(newsModel.getTitle());
        holder.tvInfoDesc.setText(newsModel.getDesc());
        // The click listener is set once per holder, so it reads this field to find whichever item
        // is currently bound after the row is recycled.
        holder.model = newsModel;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCover;
        TextView tvInfoTitle;
        TextView tvInfoDesc;
        NewsModel model;

        ViewHolder(View view) {
            super(view);

            ivCover = (ImageView) view.findViewById(R.id.iv_cover);
            tvInfoTitle = (TextView) view.findViewById(R.id.tv_news_title);
            tvInfoDesc = (TextView) view.findViewById(R.id.tv_news_desc);

            // Sends the bound model's id under "article_id"; onBindViewHolder sets the model
            // before the row can be shown.
            view.setOnClickListener((v) -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("article_id",model.getId());
                context.startActivity(intent);
            });
        }
    }
}
