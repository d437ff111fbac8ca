/*
 * Handles touches on a text view whose text holds ClickableSpan or ClickableImageSpan spans. On
 * press it finds the span under the finger, selects its range and tints it, using a background
 * span for text links or a foreground span for image spans. On release over a span it calls that
 * span's onClick and clears the tint and selection. A press elsewhere marks the touch as passed to
 * the view. Every event is finally handed to Touch so the text can still scroll.
 */
package com.galrarel.kys.ui.widget.likeview;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galrarel.kys.R;

/**
 * 动态文件的的滑动方法
 */
public class MomentMovementMethod extends BaseMovementMethod {

	/*气泡或者textview默认的颜色，即按下textview时候显示什么方法，没按下textview时候显示什么颜色*/
	private static final int DEFAULT_COLOR_ID = R.color.transparent;
	
	/*文字部分的默认色*/
	private static final int DEFAULT_CLICKABLEA_COLOR_ID = R.color.text_gray;
	
	/**
	 * Becomes false after a press lands on a span and true after a press lands elsewhere; callers
	 * read it through isPassToTv.
	 */
	private boolean isPassToTv = true;
	
	/**
	 * The highlight spans added on press, kept so they can later be removed from the buffer.
	 */
	private BackgroundColorSpan mBgSpan;
	private ForegroundColorSpan mFgSpan;
	
	//气泡或者textview默认的颜色，即按下textview时候显示什么方法，没按下textview时候显示什么颜色
	private int textViewBgColor;
	
	//文字部分的颜色
	private int clickableSpanBgClor;
	
	private Context context;
	
	
	/**
	 * Takes both colours as ready values rather than resource ids.
	 */
	public MomentMovementMethod(int clickableSpanBgClor, int textViewBgColor) {
        this.textViewBgColor = textViewBgColor;
        this.clickableSpanBgClor = clickableSpanBgClor;
    }

    public MomentMovementMethod(Context context) {
    	this.context = context;
        this.textViewBgColor = context.getResources().getColor(DEFAULT_COLOR_ID);
        this.clickableSpanBgClor = context.getResources().getColor(DEFAULT_CLICKABLEA_COLOR_ID);
    }
    public MomentMovementMethod(Context context,int clickableSpanBgClor) {
    	this.context = context;
    	this.clickableSpanBgClor = clickableSpanBgClor;
    	this.textViewBgColor = context.getResources().getColor(DEFAULT_COLOR_ID);
    }


	public boolean isPassToTv() {
		return isPassToTv;
	}

	private void setPassToTv(boolean isPassToTv) {
		this.isPassToTv = isPassToTv;
	}


	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		
		
		//气泡出现时
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN){
			
			/*获取单击的X,Y坐标*/
			x -= widget.getTotalPaddingLeft();
			// Turns view coordinates into layout coordinates; for example, x 50 with 10 px total
			// left padding and scrollX 0 gives 40.
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();
			
			/*获取直接点击到的layout，和点击到的字符的偏移量*/
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			
			// Finds the spans covering the character at off; a text link wins over an image span
			// when both are found, and only the first of each is used.
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			ClickableImageSpan[] imageSpans = buffer.getSpans(off, off, ClickableImageSpan.class);
			
			//如果点击到的气泡是链接
			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					link[0].onClick(widget);
					
					//取消气泡的颜色选中效果
					if (mBgSpan != null) {
						buffer.removeSpan(mBgSpan);
					}
					Selection.removeSelection(buffer);
					widget.setBackgroundColor(textViewBgColor);
				}else {
					/*是否向下传递*/
					setPassToTv(false);
					/*设置背景颜色*/
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					mBgSpan = new BackgroundColorSpan(clickableSpanBgClor);
					buffer.setSpan(mBgSpan, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else if (imageSpans.length != 0 ) {
				if (action == MotionEvent.ACTION_UP) {
					imageSpans[0].onClick(widget);
					//取消气泡的颜色选中效果
					if (mFgSpan != null) {
						buffer.removeSpan(mFgSpan);
					}
					Selection.removeSelection(buffer);
					widget.setBackgroundColor(textViewBgColor);
				}else {
					/*是否向下传递*/
					setPassToTv(false);
					/*设置前景颜色*/
					Selection.setSelection(buffer, buffer.getSpanStart(imageSpans[0]), buffer.getSpanEnd(imageSpans[0]));
					mFgSpan = new ForegroundColorSpan(clickableSpanBgClor);
					// Image spans are highlighted with a foreground colour. It is removed on
					// the following UP or any other action.
					buffer.setSpan(mFgSpan, buffer.getSpanStart(imageSpans[0]), buffer.getSpanEnd(imageSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else if (action == MotionEvent.ACTION_DOWN) {
				
				/*向下传递*/
				setPassToTv(true);
				/*设置textview的背景颜色*/
				widget.setBackgroundColor(textViewBgColor);
			}else if (mFgSpan != null) {
				// A release away from any span drops only the image highlight.
				buffer.removeSpan(mFgSpan);
			}
			
		}else {
			if (mBgSpan != null) {
				buffer.removeSpan(mBgSpan);
			}
			if (mFgSpan != null) {
				buffer.removeSpan(mFgSpan);
			}
			/*当气泡消失后，设置textview的背景颜色*/
			widget.setBackgroundColor(textViewBgColor);
		}
		// Always delegated so the text can still scroll, and its result is returned as this
		// method's result.
		return Touch.onTouchEvent(widget, buffer, event);
	}
}
