/*
 * Builds a full-width popup with a date picker, a time picker, and choose and cancel buttons. The
 * chosen date and time are not kept here: every date or time change and the choose click go
 * straight to the caller's listeners. Cancel only dismisses the window.
 */
package com.alsaza.haierkongtiao.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.alsaza.haierkt.R;

import java.util.Calendar;

/**
 * 从底部弹出的日期时间选择窗口，日期和时间的变化交给调用者的监听器
 */
public class SelectDatetimePopupWindow extends PopupWindow {

    public SelectDatetimePopupWindow(Context context, OnClickListener chooseOnClick,
                                     DatePicker.OnDateChangedListener dateChangedListener,
                                     TimePicker.OnTimeChangedListener timeChangedListener) {
        super(context);
        // Inflated with no parent, so the layout's root size attributes are not applied; the
        // window's width and height are set below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_datetime_selector, null);

        Calendar calendar = Calendar.getInstance();
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // Starts on today's date. Calendar.MONTH is zero-based, which is what DatePicker expects.
        // The listener hears only later changes.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // The time picker keeps its own starting time; only the listener is attached.
        timePicker.setOnTimeChangedListener(timeChangedListener);

        view.findViewById(R.id.datetime_choose).setOnClickListener(chooseOnClick);
        view.findViewById(R.id.datetime_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the pickers and buttons receive touch and key input.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        //设置背景后点击窗口外部可以关闭窗口
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
