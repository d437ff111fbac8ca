/*
 * Binds the first row of the ranking list, the current user's own entry, which CompetitionFragment
 * builds locally and routes here through its linker. It fills the same view fields as
 * CompetitionViewBinder from its own item_competition_self layout, but hides the rank and level
 * views and attaches no click handling.
 */
package com.galrarel.kys.competition;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.kys.R;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.model.CompetitionModel;
import com.galrarel.kys.utils.ImageUtils;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class CompetitionSelfViewBinder extends ItemViewBinder<CompetitionModel, CompetitionSelfViewBinder.ViewHolder> {

    /**
     * Level badges indexed directly by the model's level, so a level must be 0 to 4.
     */
    private int[] levels = {
            R.drawable.level_0,
            R.drawable.level_1,
            R.drawable.level_2,
            R.drawable.level_3,
            R.drawable.level_4,
    };

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_competition_self, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CompetitionModel item) {
        Context context = holder.itemView.getContext();

        // Light cyan when the row's uid matches the stored user uid; the white branch is needed
        // because a recycled view keeps its previous background.
        if (UserInfo.getUid(context).equals(item.getUid())) {
            holder.itemView.setBackgroundColor(Color.rgb(208, 248, 252));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        ImageUtils.setAvatar(context, item.getAvatar(), holder.ivCover);

        // INVISIBLE rather than GONE keeps the space of the rank views in the layout.
        holder.ivIndex.setVisibility(View.INVISIBLE);
        holder.tvIndex.setVisibility(View.INVISIBLE);
        // Zero-padded to at least two digits, e.g. 7 shows as 07 and 123 as 123, though the text
        // stays hidden.
        holder.tvIndex.setText(String.format(Locale.getDefault(), "%1$02d", item.getNumber()));

        // Gender 1 shows the man icon; any other value, including 0, shows the woman icon.
        holder.ivGender.setImageResource(item.getGender() == 1 ? R.drawable.ic_man : R.drawable.ic_woman);

        holder.tvName.setText(item.getTruename());

        // The image is still set before being hidden, so the 0 to 4 level range applies to this
        // row too.
        holder.ivLevel.setImageResource(levels[item.getLevel()]);
        holder.ivLevel.setVisibility(View.INVISIBLE);
        // One decimal place in the device locale, e.g. 12.34 shows as 12.3, or 12,3 where the
        // locale uses a comma.
        holder.tvScore.setText(String.format(Locale.getDefault(), "%1$.1f", item.getValue()));

        holder.ivLike.setImageResource(item.is_like() ? R.drawable.ic_like_1 : R.drawable.ic_like_0);
        holder.tvLikeCount.setText(String.format(Locale.getDefault(), "%1$d", item.getLike_number()));

        holder.model = item;
    }

    /**
     * Looks up the child views of the inflated row once, so each bind only sets their content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CompetitionModel model;
        ImageView ivIndex;
        TextView tvIndex;
        ImageView ivCover;
        ImageView ivGender;
        TextView tvName;
        ImageView ivLevel;
        TextView tvScore;
        TextView tvLikeCount;
        ImageView ivLike;

        ViewHolder(View itemView) {
            super(itemView);

            ivIndex = itemView.findViewById(R.id.iv_index);
            tvIndex = itemView.findViewById(R.id.tv_index);
            ivCover = itemView.findViewById(R.id.iv_cover);
            ivGender = itemView.findViewById(R.id.iv_gender);
            tvName = itemView.findViewById(R.id.tv_name);
            ivLevel = itemView.findViewById(R.id.iv_level);
            tvScore = itemView.findViewById(R.id.tv_score);
            tvLikeCount = itemView.findViewById(R.id.tv_like_count);
            ivLike = itemView.findViewById(R.id.iv_like);
        }
    }
}
