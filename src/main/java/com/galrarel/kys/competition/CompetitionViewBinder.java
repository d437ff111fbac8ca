/*
 * Binds each ranked entry below the user's own row in CompetitionFragment's list. Rows at adapter
 * positions 1 to 3 get medal images and later rows show the entry's number, while the other fields
 * are filled as in CompetitionSelfViewBinder. Each holder keeps the model it last bound, so a tap
 * on the row opens CompetitionDetailActivity for that entry with the type from setUserType, and a
 * tap on the like icon hands the model to the OnLikeListener, which the fragment answers with
 * performLike.
 */
package com.galrarel.kys.competition;

import android.content.Context;
import android.content.Intent;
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

public class CompetitionViewBinder extends ItemViewBinder<CompetitionModel, CompetitionViewBinder.ViewHolder> {

    /**
     * Forwarded to the detail screen; it is read when a row is tapped, not when it is bound.
     */
    private String userType;
    /**
     * Optional: like taps do nothing while it is null.
     */
    private OnLikeListener onLikeListener;
    private int[] levels = {
            R.drawable.level_0,
            R.drawable.level_1,
            R.drawable.level_2,
            R.drawable.level_3,
            R.drawable.level_4,
    };

    /**
     * CompetitionFragment answers by calling the server and then changing this same model in
     * place.
     */
    public interface OnLikeListener {
        void onLike(CompetitionModel model);
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_competition, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CompetitionModel item) {
        Context context = holder.itemView.getContext();

        // Light cyan for the current user's own entry; the white branch resets the background a
        // recycled view keeps.
        if (UserInfo.getUid(context).equals(item.getUid())) {
            holder.itemView.setBackgroundColor(Color.rgb(208, 248, 252));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        ImageUtils.setAvatar(context, item.getAvatar(), holder.ivCover);

        // 位置 0 是自己，前三名显示奖牌图标
        int position = getPosition(holder);
        // Medals follow the adapter position, not the entry's number: position 0 is the self row
        // drawn by the other binder, so positions 1, 2 and 3 get ic_rank1, ic_rank2 and ic_rank3.
        if (position <= 3) {
            holder.tvIndex.setVisibility(View.INVISIBLE);
            holder.ivIndex.setVisibility(View.VISIBLE);
            if (position == 1) {
                holder.ivIndex.setImageResource(R.drawable.ic_rank1);
            } else if (position == 2) {
                holder.ivIndex.setImageResource(R.drawable.ic_rank2);
            } else {
                holder.ivIndex.setImageResource(R.drawable.ic_rank3);
            }
        } else {
            // Both visibilities are set in each branch because a recycled holder may last have
            // shown the other kind; from position 4 on the number is zero-padded to at least two
            // digits, e.g. 9 shows as 09.
            holder.ivIndex.setVisibility(View.INVISIBLE);
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(String.format(Locale.getDefault(), "%1$02d", item.getNumber()));
        }

        // Gender 1 shows the man icon; any other value shows the woman icon.
        holder.ivGender.setImageResource(item.getGender() == 1 ? R.drawable.ic_man : R.drawable.ic_woman);

        holder.tvName.setText(item.getTruename());

        // The level must be 0 to 4, since it indexes levels directly.
        holder.ivLevel.setImageResource(levels[item.getLevel()]);
        // One decimal place in the device locale, e.g. 12.34 shows as 12.3.
        holder.tvScore.setText(String.format(Locale.getDefault(), "%1$.1f", item.getValue()));

        holder.ivLike.setImageResource(item.is_like() ? R.drawable.ic_like_1 : R.drawable.ic_like_0);
        holder.tvLikeCount.setText(String.format(Locale.getDefault(), "%1$d", item.getLike_number()));

        // The click listeners are created once in the constructor and read this field at tap time,
        // so they act on whichever model the recycled holder shows now.
        holder.model = item;
    }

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

            // The avatar travels under the extra key avater, so a reader of this intent must use
            // that spelling.
            itemView.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, CompetitionDetailActivity.class);
                intent.putExtra("uid", model.getUid());
                intent.putExtra("name", model.getTruename());
                intent.putExtra("avater", model.getAvatar());
                intent.putExtra("user_type", userType);
                context.startActivity(intent);
            });
            // Only forwards the model; the like icon and count change after the listener's server
            // call succeeds and the adapter rebinds.
            ivLike.setOnClickListener(v -> {
                if (onLikeListener != null) {
                    onLikeListener.onLike(model);
                }
            });
        }
    }

}
