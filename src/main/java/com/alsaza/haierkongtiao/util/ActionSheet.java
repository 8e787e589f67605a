/*
 * Shows a bottom menu from a fragment with no layout of its own. Builder.show packs the titles and
 * the outside-tap flag into arguments, sets the listener and adds the fragment. onCreateView then
 * builds the view tree and places it over the activity's content. A click on an other button
 * reports its index; every accepted click then calls dismiss, which removes the fragment.
 * onDestroyView detaches the view and reports onDismiss with whether the menu was cancelled.
 */
package com.alsaza.haierkongtiao.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alsaza.haierkt.R;

/**
 * 从底部弹出的选择菜单：半透明背景上一列按钮和取消按钮，样式取自当前主题的ActionSheet属性
 * (调用前先setTheme(R.style.ActionSheetStyleIOS7))。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

    private ActionSheetListener mListener;
    private ViewGroup mGroup;
    private View mView;
    private View mBg;
    private View mCancelButton;
    private boolean mDismissed;
    /**
     * Stays true unless an other button is clicked, so closing by backdrop or cancel button
     * reports a cancel.
     */
    private boolean mIsCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //菜单加在Activity的内容区上层，不占用Fragment的容器
        mView = createView();
        // The activity's content frame is the parent, so the menu covers the whole screen and must
        // be removed by hand in onDestroyView.
        mGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        mGroup.addView(mView);
        // The base implementation returns null, so the fragment itself has no view in any
        // container; its whole UI is mView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View createView() {
        Context context = getActivity();
        String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
        // Reads all ActionSheet attributes from the style referenced by the theme's
        // actionSheetStyle; attributes left unset fall back to the defaults passed at each read
        // below.
        TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet,
                R.attr.actionSheetStyle, 0);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // A clickable panel consumes its own taps, so they don't reach the backdrop's click
        // handler and dismiss the menu.
        panel.setClickable(true);
        panel.setBackground(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
        int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
        panel.setPadding(padding, padding, padding, padding);

        int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);
        for (int i = 0; i < titles.length; i++) {
            // Example: with three titles the buttons get the top, middle and bottom backgrounds;
            // with one title, the single background.
            Button button = createButton(a, titles[i], getOtherButtonBackground(titles.length, i),
                    R.styleable.ActionSheet_otherButtonTextColor);
            // The tag holds the position that onClick passes to onOtherButtonClick.
            button.setTag(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Spacing goes only between buttons, never above the first.
            if (i > 0) {
                params.topMargin = spacing;
            }
            panel.addView(button, params);
        }
        mCancelButton = createButton(a, getArguments().getString(ARG_CANCEL_BUTTON_TITLE),
                R.styleable.ActionSheet_cancelButtonBackground, R.styleable.ActionSheet_cancelButtonTextColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, 0);
        panel.addView(mCancelButton, params);
        // Returns the TypedArray for reuse; every attribute read must come before this line.
        a.recycle();

        mBg = new View(context);
        // Alpha 136 out of 255 dims the screen behind the menu with semi-transparent black.
        mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        mBg.setOnClickListener(this);

        FrameLayout parent = new FrameLayout(context);
        parent.addView(mBg, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Gravity.BOTTOM pins the panel to the lower edge, over the full-screen backdrop.
        parent.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return parent;
    }

    private Button createButton(TypedArray a, String title, int backgroundIndex, int textColorIndex) {
        Button button = new Button(getActivity());
        button.setBackground(a.getDrawable(backgroundIndex));
        button.setText(title);
        // Colour and size fall back to the button's own when the theme leaves them unset; the size
        // unit is pixels because getDimension already returns pixels.
        button.setTextColor(a.getColor(textColorIndex, button.getCurrentTextColor()));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, button.getTextSize()));
        button.setOnClickListener(this);
        return button;
    }

    //按钮在列中的位置决定背景：只有一个、最上、中间、最下
    private int getOtherButtonBackground(int count, int index) {
        if (count == 1) {
            return R.styleable.ActionSheet_otherButtonSingleBackground;
        } else if (index == 0) {
            return R.styleable.ActionSheet_otherButtonTopBackground;
        } else if (index == count - 1) {
            return R.styleable.ActionSheet_otherButtonBottomBackground;
        }
        return R.styleable.ActionSheet_otherButtonMiddleBackground;
    }

    @Override
    public void onClick(View v) {
        // Backdrop taps do nothing unless setCancelableOnTouchOutside(true) was called; the
        // Builder field defaults to false.
        if (v == mBg && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
            return;
        }
        // Any other clicked view is one of the other buttons.
        if (v != mBg && v != mCancelButton) {
            mIsCancel = false;
            mListener.onOtherButtonClick(this, (Integer) v.getTag());
        }
        dismiss();
    }

    public void dismiss() {
        // Prevents removing the fragment twice, e.g. after two quick taps before the transaction
        // has run.
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroyView() {
        // Undoes the addView from onCreateView, since the fragment manager only handles views in
        // the fragment's own container.
        mGroup.removeView(mView);
        // When a button was chosen, this follows onOtherButtonClick, with isCancel false.
        mListener.onDismiss(this, mIsCancel);
        super.onDestroyView();
    }

    public static class Builder {

        private Context mContext;
        private FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        private Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            // Fragment.instantiate creates the instance and attaches args, which is where
            // createView reads the titles and onClick reads the outside-tap flag.
            ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), args);
            // The listener is held only in this field, not in the arguments.
            actionSheet.mListener = mListener;
            // Added without a container id; onCreateView puts the view on the activity content
            // instead.
            mFragmentManager.beginTransaction().add(actionSheet, "actionSheet").commit();
            return actionSheet;
        }
    }

    public interface ActionSheetListener {

        /**
         * isCancel is false only after an other button was clicked.
         */
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
