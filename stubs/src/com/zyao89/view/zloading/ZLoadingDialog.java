// Stand-in for ZLoading's com.zyao89.view.zloading.ZLoadingDialog (not served): a builder over a
// plain Dialog that shows a ZLoadingView above the hint text. The setters chain.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds one Dialog in the constructor, and each setter changes it in place and returns this.
 * setLoadingBuilder ignores its type in this stub, unlike ZLoading, where the Z_TYPE given picks
 * which loading animation the dialog draws.
 */
public class ZLoadingDialog {
    private final Dialog dialog;
    private final ZLoadingView loadingView;
    private final TextView hintView;

    public ZLoadingDialog(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (120 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xF0FFFFFF);
        bg.setCornerRadius(10 * dp);
        box.setBackground(bg);
        loadingView = new ZLoadingView(context);
        box.addView(loadingView, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
        hintView = new TextView(context);
        hintView.setTextColor(Color.BLACK);
        hintView.setTextSize(14f);
        hintView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (12 * dp);
        box.addView(hintView, lp);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        // ROTATE_CIRCLE is the only kind, and the spinner always draws it.
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        loadingView.setColor(color);
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintView.setText(text);
        hintView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hintView.setTextColor(color);
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
