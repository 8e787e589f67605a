/*
 * GridView that measures tall enough to show all its rows, for use inside scrolling pages.
 */
package com.alsaza.haierkongtiao.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在可滚动的详情页中的GridView，显示全部行而不自己滚动
 */
public class NoScrollbarGridView extends GridView {

    public NoScrollbarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge bound lets GridView report the full height of every row;
        // shifting right by 2 keeps the size inside the bits MeasureSpec leaves free, since its
        // top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
