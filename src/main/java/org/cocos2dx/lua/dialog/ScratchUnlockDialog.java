/*
 * Unlock prompt that tells the player how many more scratches are needed, with an optional native
 * ad beneath. The remaining count is 40 minus the scratches already done. It is shown in a title
 * whose number is highlighted in yellow bold.
 */
package org.cocos2dx.lua.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.cocos2dx.lua.Tool.UiUtil;

import scratch.lucky.money.free.real.big.win.R;

public class ScratchUnlockDialog extends VideoLoadingDialog {

    private int unScratchCount;

    public ScratchUnlockDialog(Context context, int unScratchCount) {
        super(context);
        this.unScratchCount = unScratchCount;
    }

    @Override
    protected void initView(View view) {
        View parent = view.findViewById(R.id.parent);

        // Screen width minus 44 dp, less a further 40 dp inside NativeAdDialog.setWidth.
        setWidth(getContext().getResources().getDisplayMetrics().widthPixels - UiUtil.dp2px(getContext(), 44));
        int adHeight = bindNativeAd(view);
        if (adView != null) {
            ViewGroup root = (ViewGroup) parent;
            root.addView(adView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
            params.height = adHeight;
            // The 80 dp top margin leaves room for the 100 dp title view above the ad.
            params.setMargins(UiUtil.dp2px(getContext(), 16), UiUtil.dp2px(getContext(), 80), UiUtil.dp2px(getContext(), 16), UiUtil.dp2px(getContext(), 16));
            adView.setLayoutParams(params);
        }
        parent.setBackground(getBackground(-1, -1, UiUtil.dp2px(getContext(), 16)));

        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView textView = view.findViewById(R.id.tv_title);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
        params.height = UiUtil.dp2px(getContext(), 100);
        textView.setLayoutParams(params);
        // For example, 25 scratches done gives a count of 15. Values above 40 give a negative
        // number.
        textView.setText(getTitle(40 - unScratchCount));
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    private CharSequence getTitle(int count) {
        String title = String.format(getContext().getString(R.string.play_unlock), String.valueOf(count));
        SpannableStringBuilder sb = new SpannableStringBuilder(title);
        System.out.println(sb.toString());
        // The span starts at character 10 of the formatted string, so the play_unlock text must
        // place the number there. For count 15 the span covers characters 10 to 12.
        sb.setSpan(new ForegroundColorSpan(0xFFFFEC00), 10, 10 + String.valueOf(count).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 10, 10 + String.valueOf(count).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
