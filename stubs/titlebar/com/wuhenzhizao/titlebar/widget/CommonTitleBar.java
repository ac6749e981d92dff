// Stand-in for wuhenzhizao's CommonTitleBar: a title bar with a left button, a centre text or custom view and a right text, button or custom view.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wuhenzhizao.titlebar.R;

/**
 * Builds all children once in the constructor from XML attributes. The left image button is hidden
 * when no image is given. One right view is chosen: a custom layout first, then an image, then
 * text. The centre is a custom layout or text, and a match-parent centre layout is placed between
 * the left button and the right view, otherwise centred. The left button, the right view and a
 * centre custom view report clicks to whatever listener is set when the click happens, always with
 * a null extra. Unlike the library, this stub has no left text, left custom view or centre search
 * box.
 */
public class CommonTitleBar extends RelativeLayout {
    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_TEXT = 3;
    public static final int ACTION_RIGHT_BUTTON = 4;
    public static final int ACTION_CENTER_CUSTOM_VIEW = 5;
    public static final int ACTION_RIGHT_CUSTOM_VIEW = 6;

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private final ImageButton leftImageButton;
    private final TextView centerTextView;
    private final TextView rightTextView;
    private final ImageButton rightImageButton;
    private View centerCustomView;
    private View rightCustomView;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        int leftImage = a.getResourceId(R.styleable.CommonTitleBar_leftImageResource, 0);
        String centerText = a.getString(R.styleable.CommonTitleBar_centerText);
        String rightText = a.getString(R.styleable.CommonTitleBar_rightText);
        int rightImage = a.getResourceId(R.styleable.CommonTitleBar_rightImageResource, 0);
        int centerLayout = a.getResourceId(R.styleable.CommonTitleBar_centerCustomView, 0);
        int rightLayout = a.getResourceId(R.styleable.CommonTitleBar_rightCustomView, 0);
        a.recycle();

        leftImageButton = new ImageButton(context);
        leftImageButton.setId(View.generateViewId());
        leftImageButton.setBackground(null);
        leftImageButton.setPadding(dp(12), 0, dp(12), 0);
        if (leftImage != 0) {
            leftImageButton.setImageResource(leftImage);
        } else {
            leftImageButton.setVisibility(GONE);
        }
        addView(leftImageButton, rule(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, ALIGN_PARENT_START));
        report(leftImageButton, ACTION_LEFT_BUTTON);

        rightTextView = text(context, rightText, 15);
        rightTextView.setPadding(dp(12), 0, dp(12), 0);
        rightImageButton = new ImageButton(context);
        rightImageButton.setId(View.generateViewId());
        rightImageButton.setBackground(null);
        rightImageButton.setPadding(dp(12), 0, dp(12), 0);
        View right;
        if (rightLayout != 0) {
            rightCustomView = LayoutInflater.from(context).inflate(rightLayout, this, false);
            if (rightCustomView.getId() == NO_ID) {
                rightCustomView.setId(View.generateViewId());
            }
            right = rightCustomView;
            report(rightCustomView, ACTION_RIGHT_CUSTOM_VIEW);
        } else if (rightImage != 0) {
            rightImageButton.setImageResource(rightImage);
            right = rightImageButton;
            report(rightImageButton, ACTION_RIGHT_BUTTON);
        } else {
            right = rightTextView;
            report(rightTextView, ACTION_RIGHT_TEXT);
        }
        ViewGroup.LayoutParams rp = right.getLayoutParams();
        LayoutParams rightParams = rule(rp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : rp.width,
                rp == null ? ViewGroup.LayoutParams.MATCH_PARENT : rp.height, ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(right, rightParams);

        centerTextView = text(context, centerText, 17);
        if (centerLayout != 0) {
            centerCustomView = LayoutInflater.from(context).inflate(centerLayout, this, false);
            ViewGroup.LayoutParams cp = centerCustomView.getLayoutParams();
            LayoutParams centerParams = new LayoutParams(cp.width, cp.height);
            if (cp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                centerParams.addRule(END_OF, leftImageButton.getId());
                centerParams.addRule(START_OF, right.getId());
                centerParams.addRule(CENTER_VERTICAL);
            } else {
                centerParams.addRule(CENTER_IN_PARENT);
            }
            addView(centerCustomView, centerParams);
            report(centerCustomView, ACTION_CENTER_CUSTOM_VIEW);
        } else {
            addView(centerTextView, rule(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, CENTER_IN_PARENT));
        }
    }

    /** The bar is 44dp high unless its layout gives an exact height, so its match-parent children cannot stretch it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(44), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public View getCenterCustomView() {
        return centerCustomView;
    }

    public View getRightCustomView() {
        return rightCustomView;
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    private void report(View view, final int action) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(v, action, null);
                }
            }
        });
    }

    private TextView text(Context context, String text, int sp) {
        TextView view = new TextView(context);
        view.setId(View.generateViewId());
        view.setGravity(android.view.Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setSingleLine(true);
        view.setText(text);
        return view;
    }

    private static LayoutParams rule(int width, int height, int verb) {
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(verb);
        return params;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
