/*
 * Shows a no-title dialog with a title, two name/value rows and an extra line of text. The views
 * are looked up once during construction. Each setter writes one of them and returns the dialog,
 * so calls can be chained before show().
 */
package com.galrarel.kys.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galrarel.kys.R;

public class HomeKcalDialog extends Dialog {

  private TextView tvTitle;
  private TextView tvItemName1;
  private TextView tvItemValue1;
  private TextView tvItemName2;
  private TextView tvItemValue2;
  private TextView tvExtract;

  public HomeKcalDialog(Context context) {
    super(context);
    this.init();
  }

  private void init() {
    // Must come before setContentView, because the window rejects feature requests once content is
    // set.
    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.dialog_home_kcal);
    tvTitle = (TextView) findViewById(R.id.tv_title);
    tvItemName1 = (TextView) findViewById(R.id.tv_item_name1);
    tvItemValue1 = (TextView) findViewById(R.id.tv_item_value1);
    tvItemName2 = (TextView) findViewById(R.id.tv_item_name2);
    tvItemValue2 = (TextView) findViewById(R.id.tv_item_value2);
    tvExtract = (TextView) findViewById(R.id.tv_extract);
  }

  /**
   * Overloads rather than overrides Dialog.setTitle(CharSequence), so only a String-typed argument
   * reaches tvTitle.
   */
  public HomeKcalDialog setTitle(String title) {
    tvTitle.setText(title);
    return this;
  }

  public HomeKcalDialog setItem1(String name, String value) {
    tvItemName1.setText(name);
    tvItemValue1.setText(value);
    return this;
  }

  public HomeKcalDialog setItem2(String name, String value) {
    tvItemName2.setText(name);
    tvItemValue2.setText(value);
    return this;
  }

  public HomeKcalDialog setExtract(String extract) {
    tvExtract.setText(extract);
    return this;
  }

  public static HomeKcalDialog create(Context context) {
    return new HomeKcalDialog(context);
  }
}
