/*
 * A ClickableSpan that draws its text in one fixed colour with no underline or shadow. Subclasses
 * supply onClick, which also satisfies View.OnClickListener.
 */
package com.galrarel.kys.ui.widget.likeview;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galrarel.kys.R;

public abstract class SpannableClickable extends ClickableSpan implements View.OnClickListener{
	
	//文字部分的默认显示颜色
	private int DEFAULT_COLOR_ID = R.color.white;
	private int textColor;
	
	public SpannableClickable(int textColor) {
		this.textColor = textColor;
	}
	
	/**
	 * Uses the DEFAULT_COLOR_ID resource colour as the text colour.
	 */
	public SpannableClickable(Context context) {
		this.textColor = context.getResources().getColor(DEFAULT_COLOR_ID);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(textColor);
		ds.setUnderlineText(false);
		ds.clearShadowLayer();
	}

}
