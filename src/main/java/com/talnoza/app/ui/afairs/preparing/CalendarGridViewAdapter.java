/*
 * Fills a 42-cell grid of square cells for the current month, marking period days, ovulation days
 * and days that isAptPregnant flags. The constructor fixes the month start, the number of leading
 * blanks and the ovulation date once, so a changed period date needs a new adapter. getView maps
 * each position to a date, and Holder.setValue styles the cell.
 */
package com.talnoza.app.ui.afairs.preparing;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class CalendarGridViewAdapter extends BaseAdapter {
    /**
     * Cycle length in days, passed to every AppUtils period check.
     */
    public static final int PERIOD_DAYS = 28;
    private Context mcontext;
    private Calendar calendar;
    /**
     * Six rows of seven, enough for any month's days after the leading blanks.
     */
    private int CELL_NUMBER = 42;
    private int cw = 0;
    private Date ovulationDate;
    private int gap = 0;

    public CalendarGridViewAdapter(Context mcontext) {
        this.mcontext = mcontext;
        // The cell edge is a seventh of the display width; for example, 1080 px gives 154 px.
        cw = AppContext.getInstance().getDisplaySize().x / 7;
        ovulationDate = AppUtils.ovulationDayInMonth(AppContext.getInstance().getAppUser().getPeriod(), PERIOD_DAYS);
        calendar = AppUtils.currentMonthStartDate();
        Log.d("calendar", "date:" + calendar.getTime());
        // Number of blank cells before day 1: DAY_OF_WEEK is 1 for Sunday, so a month that starts
        // on a Wednesday (4) gives 3.
        gap = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Log.d("calendar", "gap:" + gap);
    }

    @Override
    public int getCount() {
        return this.CELL_NUMBER;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.li_calendar, null);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(cw, cw); // 正方形单元格，边长为屏幕宽度的1/7
            convertView.setLayoutParams(lp);
            holder.from(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Calendar c = null;
        // Positions before gap get a null date; with gap 3, position 3 is day 1 and position 10 is
        // day 8.
        if (position >= gap) {
            c = Calendar.getInstance();
            // Copies the month start, so adding days never moves the shared calendar.
            c.setTime(calendar.getTime());
            c.add(Calendar.DATE, position - gap);
        }
        holder.setValue(c);
        return convertView;
    }

    class Holder {
        TextView tv_day_text;
        ImageView iv_day_ovulation;

        void from(View view) {
            tv_day_text = (TextView) view.findViewById(R.id.tv_day_text);
            iv_day_ovulation = (ImageView) view.findViewById(R.id.iv_day_ovulation);
        }

        void setValue(Calendar c) {
            // Every style is reset first because a recycled view keeps the previous cell's state.
            tv_day_text.setText("");
            iv_day_ovulation.setVisibility(View.GONE);
            tv_day_text.setBackgroundColor(mcontext.getResources().getColor(R.color.transparent));
            tv_day_text.setTextColor(mcontext.getResources().getColor(R.color.green_0));

            // Days that spill into the next month at the end of the 42 cells fail this month check
            // and stay blank.
            if (c != null && calendar.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                tv_day_text.setText(c.get(Calendar.DATE) + "");
                // The checks run in order, so a period day is never also marked as an ovulation
                // day or coloured purple.
                if (AppUtils.isPeriodDay(c.getTime(), PERIOD_DAYS)) {
                    tv_day_text.setBackgroundResource(R.drawable.bg_calendar_cell_text);
                    tv_day_text.setTextColor(mcontext.getResources().getColor(R.color.pink_2));
                } else if (AppUtils.isOvulationDay(c.getTime(), PERIOD_DAYS)) {
                    iv_day_ovulation.setVisibility(View.VISIBLE);
                } else if (AppUtils.isAptPregnant(ovulationDate, c.getTime())) {
                    tv_day_text.setTextColor(mcontext.getResources().getColor(R.color.purple_0));
                }
            }

        }
    }
}
