/*
 * Shows a bottom-anchored dialog with year, month and day wheels that lets the user pick a date.
 * Moving the year or month wheel rebuilds the day list to that month's length. Confirm reads each
 * wheel's current index from its backing list, passes the three values to the listener and
 * dismisses.
 */
package com.zalralor.aoe.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.zalralor.aoe.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSelectDialog extends Dialog implements View.OnClickListener, OnItemSelectedListener {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dateWheel;

    private TextView cancel;
    private TextView confirm;

    /**
     * The wheels' adapters wrap these same lists. Selected values are read back by wheel index, so
     * each list must stay aligned with its wheel.
     */
    private List<Integer> yearList;
    private List<Integer> monthList;
    private List<Integer> dateList;

    private OnDateSelectedListener mListener;

    public DateSelectDialog(@NonNull Context context, OnDateSelectedListener listener) {
        super(context, R.style.BottomDialog);
        mListener = listener;
        // Inflating with a null root gives the view no layout params. setContentView supplies
        // them, which is why the width override comes after it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.select_date_dialog_layout,null);

        setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setCanceledOnTouchOutside(true);

        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        yearWheel = (WheelView) findViewById(R.id.options1);
        monthWheel = (WheelView) findViewById(R.id.options2);
        dateWheel = (WheelView) findViewById(R.id.options3);

        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        confirm = (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        dateList = new ArrayList<>();

        // Covers 1900 through 2049; the upper bound is exclusive.
        for (int i = 1900; i < 2050; i++) {
            yearList.add(i);
        }
        yearWheel.setAdapter(new DateAdapter(yearList));

        for(int i = 1; i <= 12; i++) {
            monthList.add(i);
        }

        // Only the year and month wheels get this listener. Spinning the day wheel rebuilds
        // nothing.
        yearWheel.setOnItemSelectedListener(this);

        monthWheel.setAdapter(new DateAdapter(monthList));
        monthWheel.setOnItemSelectedListener(this);

        // Starts with 31 days whatever year and month are shown, until the first year or month
        // change trims the list.
        for(int i = 1; i <= 31; i++) {
            dateList.add(i);
        }
        dateWheel.setAdapter(new DateAdapter(dateList));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                cancel();
                break;

            case R.id.confirm:
                if(mListener != null) {
                    // Values come from the lists at each wheel's current index; for example, year
                    // index 0 yields 1900.
                    int year = yearList.get(yearWheel.getCurrentItem());
                    int month = monthList.get(monthWheel.getCurrentItem());
                    int date = dateList.get(dateWheel.getCurrentItem());
                    mListener.onDateSelected(year, month, date);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onItemSelected(int index) {
        // The index argument is ignored, so the same code handles a change on either wheel by
        // reading both.
        int year = yearList.get(yearWheel.getCurrentItem());
        int month = monthList.get(monthWheel.getCurrentItem());

        // day 0 of the following (zero-based) month is the last day of the selected month
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so a 1-based month lands in the next month and day 0
        // rolls back. Month 2 in a leap year becomes March 0, which is 29 February, giving 29
        // days. Month 12 rolls leniently to 31 December.
        c.set(year, month, 0);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        // The list the old adapter holds is refilled in place, then wrapped again.
        dateList.clear();
        for(int i = 1; i <= dayOfMonth; i++) {
            dateList.add(i);
        }
        dateWheel.setAdapter(new DateAdapter(dateList));
        // Resetting to the first day keeps the selected index inside a shorter list, for example
        // when moving from a 31-day month to a 30-day one.
        dateWheel.setCurrentItem(0);
    }

    class DateAdapter implements WheelAdapter<Integer> {

        private List<Integer> mData;

        public DateAdapter(List<Integer> mData) {
            this.mData = mData;
        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }

        @Override
        public Integer getItem(int index) {
            return mData.get(index);
        }

        @Override
        public int indexOf(Integer o) {
            return mData.indexOf(o);
        }
    }

    /**
     * Month and date are both 1-based, and year is the calendar year.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int date);
    }
}
