/*
 * Builds a full-width white container that holds one text view and fills that view from an HTML
 * string passed to setPrivacyText. The text view shows at most three lines and ends with an
 * ellipsis. The constructor runs init, so the child view exists before any text can be set. If
 * parsing or display throws, the error is reported and a fixed English consent sentence is shown
 * instead.
 */
package com.bytedance.sdk.openadsdk.privacy;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.widget.AdSourceContinuation;
import com.bytedance.sdk.openadsdk.core.widget.ContainerLayout;
import com.bytedance.sdk.openadsdk.report.ExceptionReporter;
import com.bytedance.sdk.openadsdk.utils.ViewIds;

/**
 * <p>
 * 隐私文本
 */
public class PrivacyTextView extends ContainerLayout {

    private Context context;
    private AdSourceContinuation textView;

    public PrivacyTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the container spans the parent's width and
        // takes its height from the text.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        setId(ViewIds.privacyLayout);
        setBackgroundColor(Color.WHITE);
        // Being clickable, the container consumes taps itself.
        setClickable(true);
        setFocusable(true);
        FrameLayout.LayoutParams wrapContent = new FrameLayout.LayoutParams(-1, -2);
        wrapContent.gravity = Gravity.CENTER;
        textView = new AdSourceContinuation(context);
        textView.setLayoutParams(wrapContent);
        // An alpha of 0xA6 out of 0xFF gives black text at about 65% opacity.
        textView.setTextColor(Color.argb(0xA6, 0, 0, 0));
        textView.setTextSize(16);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView);
    }

    public void setPrivacyText(String keyNameToValue) {
        try {
            // Null or empty input changes nothing, so any earlier text stays shown.
            if (textView != null && !TextUtils.isEmpty(keyNameToValue)) {
                Spanned spanned = Html.fromHtml(keyNameToValue, Html.FROM_HTML_MODE_COMPACT);
                textView.setText(spanned);
            }
        } catch (Exception e) {
            ExceptionReporter.report(e, "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE4AQrixS4CqFArts", "cs8PtwyofciNZtZEgwS0", "SOs5pRG1f8aDU+NYlAU=", 66);
            e.getMessage();
            textView.setText("You agree to the Terms of Use and Privacy Policy.");
        }
    }
}
