/*
 * A text view that shows names as one run of clickable spans, separated by commas and optionally
 * led by a like icon. setDatas stores the list and calls notifyDataSetChanged, which rebuilds the
 * whole text. The rebuild installs a MomentMovementMethod so taps reach the spans and highlight
 * them. A tap on a name reports its list index to the OnItemClickListener.
 */
package com.galrarel.kys.ui.widget.likeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.kys.R;

import java.util.List;

public class LikeView extends AppCompatTextView {
	
	/**
	 * Name text colour; itemSelectorColor is the highlight behind a pressed name. Both come from
	 * the LikeView attributes and stay 0 with the one-argument constructor, since that constructor
	 * skips initAttrs.
	 */
	private int itemColor;
	private int itemSelectorColor;
	private List<String> datas;
	private OnItemClickListener onItemClickListener;
	private boolean showIcon = true;
	
	
	public LikeView(Context context) {
		super(context);
		
	}
	
	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}
	
	public LikeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}
	
	@SuppressWarnings("deprecation")
	private void initAttrs(AttributeSet attrs){
		
		// Attributes are read by position in the LikeView styleable, falling back to the item_like
		// colours.
		TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LikeView, 0, 0);	
		try {
			itemColor = ta.getColor(0, getResources().getColor(R.color.item_like));
			itemSelectorColor = ta.getColor(1, getResources().getColor(R.color.item_like_selector));
		} finally {
			ta.recycle();
		}
		
	}

	public boolean isShowIcon() {
		return showIcon;
	}

	/**
	 * Takes effect only at the next rebuild through setDatas or notifyDataSetChanged.
	 */
	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public List<String> getDatas() {
		return datas;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	/**
	 * A null or empty list clears the text. Null names are skipped but keep their indices, so
	 * clicks still report positions in the original list.
	 */
	public void notifyDataSetChanged(){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		//显示text的话
		if (datas != null && datas.size() > 0) {
			if (showIcon) {
				builder.append(setIconSpan());
			}
			for (int i = 0; i < datas.size(); i++) {
				String userName = datas.get(i);
				if (userName != null) {
					builder.append(setClickableSpan(userName,i));
					// A separator follows each name except at the last index, so three names give
					// a, b, c.
					if(i != datas.size()-1) {
						builder.append(", ");
					}
				}
			}
		} 
		
		
		this.setText(builder);
		
		
		// Replaced on every rebuild; without a movement method the view would not deliver taps to
		// the ClickableSpans.
		MomentMovementMethod mmMethod = new MomentMovementMethod(getContext(),itemSelectorColor);
		this.setMovementMethod(mmMethod);
		
	}

	private SpannableString setIconSpan() {
		// Two spaces: the image covers only the first, and the second separates the icon from the
		// first name.
		SpannableString iconIV = new SpannableString("  ");
		iconIV.setSpan(new ImageSpan(getContext(), R.drawable.ic_like_2, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return iconIV;
	}

	@NonNull
	private SpannableString setClickableSpan(String userName, final int position) {
		SpannableString likeSS = new SpannableString(userName);
		likeSS.setSpan(new SpannableClickable(itemColor) {
			
			/**
			 * 文字的单击事件
			 */
			@Override
			public void onClick(View widget) {
				if (onItemClickListener != null) {
					onItemClickListener.onClick(position);
				}
			}
		}, 0, likeSS.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//SPAN_EXCLUSIVE_EXCLUSIVE是让首尾都不扩充
		return likeSS;
	}
	
	
	
	/**
	 * 点击事件的接口
	 */
	public interface OnItemClickListener{
		public void onClick(int position);
	}

}
