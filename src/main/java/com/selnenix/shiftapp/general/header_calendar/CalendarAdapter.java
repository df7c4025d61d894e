/*
 * Shows a row of day-of-month numbers in a RecyclerView, each cell one seventh of the screen wide
 * so that seven days fill the width. The caller pushes days, the today and chosen positions, and
 * schedules through the setters, which only swap references, so it must refresh the adapter itself
 * afterwards. Binding picks each cell's circle background from the chosen position and either
 * schedule presence or the today position, depending on the configuration branch. A tap hands the
 * cell's day number and position to the listener.
 */
package com.selnenix.shiftapp.general.header_calendar;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.adapter.OnItemClickListener;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.kitchen_manager.Schedule;
import com.selnenix.shiftapp.modules.core.model.enums.Configuration;
import com.selnenix.shiftapp.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {

    private Context context;
    /**
     * Day-of-month numbers in display order; the adapter position indexes this list, and its size
     * is the item count.
     */
    private List<Integer> days = new ArrayList<>();
    /**
     * Index of today within days, or null when today is not in the list; only the second branch of
     * onBindViewHolder reads it.
     */
    private Integer currentDayPosition;
    /**
     * Index of the selected cell, or null for no selection; every null check guards against
     * unboxing a null Integer.
     */
    private Integer chooseDayPosition;
    private OnItemClickListener<Integer> clickListener;
    /**
     * Only stored and read back through its getter; nothing in this adapter uses it while binding.
     */
    private Integer showStartWeekPosition;
    /**
     * Scanned by hasSchedule on every bind in the first branch; a null list is accepted and means
     * no day is marked.
     */
    private List<Schedule> schedules = new ArrayList<>();

    public CalendarAdapter(Context context,OnItemClickListener<Integer> clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setDays(List<Integer> days){
        this.days = days;
    }

    public void setCurrentDayPosition(Integer currentDayPosition) {
        this.currentDayPosition = currentDayPosition;
    }

    public void setChooseDayPosition(Integer pos){this.chooseDayPosition = pos;}

    public Integer getChooseDayPosition(){return chooseDayPosition;}

    public void setShowStartWeekPosition(Integer showStartWeekPosition) {
        this.showStartWeekPosition = showStartWeekPosition;
    }

    public Integer getShowStartWeekPosition(){
        return showStartWeekPosition;
    }

    public void setSchedules(List<Schedule> schedules){this.schedules = schedules;}

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_header_calendar,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvDay.setText(""+days.get(position));

        if ("KitchenManager".equals(Configuration.KitchenManager.toString()) || ("KitchenManager".equals(Configuration.Army.toString())
                                                                                            && SPManager.getInstance(context).getActiveRoleId() == RoleType.SectionCommander.getValue())){ // Kitchen Manager application, or a section commander in the Army application

            // The selected cell gets a dark circle, white text and raised elevation, and this
            // takes priority over the schedule marking.
            if (chooseDayPosition != null && position == chooseDayPosition){
                holder.l0Day.setBackground(context.getResources().getDrawable(R.drawable.background_dark_color_circle_selector));
                holder.tvDay.setTextColor(context.getResources().getColor(R.color.white));
                holder.l0Day.setElevation(context.getResources().getDimension(R.dimen.dp_3));
            }else {
                // Elevation and text colour are reset here because a recycled holder may still
                // carry the selected styling from an earlier bind.
                holder.l0Day.setElevation(0);
                holder.tvDay.setTextColor(context.getResources().getColor(R.color.black));

                // The lookup matches on day of month only, so day 5 turns green for a schedule
                // dated on the 5th of any month.
                if(hasSchedule(days.get(position))){
                    holder.l0Day.setBackground(context.getResources().getDrawable(R.drawable.background_green_color_circle_selector));
                }else{
                    holder.l0Day.setBackground(context.getResources().getDrawable(R.drawable.background_color_circle_selector));
                }
            }
        }else {
            if (chooseDayPosition != null && position == chooseDayPosition){
                holder.l0Day.setBackground(context.getResources().getDrawable(R.drawable.background_color_circle_selector));
                holder.l0Day.setElevation(context.getResources().getDimension(R.dimen.dp_3));
            }else {
                // Reset for the same reason as in the first branch, since recycled holders keep
                // the old elevation.
                holder.l0Day.setElevation(0);
                if (currentDayPosition != null && position == currentDayPosition && !"KitchenManager".equals(Configuration.KitchenManager.toString())){
                    holder.l0Day.setBackground(context.getResources().getDrawable(R.drawable.calendar_circle_today));
                }else {
                    holder.l0Day.setBackground(context.getResources().getDrawable(R.drawable.background_color_circle_selector));
                }
            }
        }

        // The position captured at bind time is passed to the listener together with the day
        // number at that index.
        holder.lDay.setOnClickListener(view->clickListener.onItemClick(days.get(position), position));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout l0Day;
        LinearLayout lDay;
        TextView tvDay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Can be null because onCreateViewHolder inflates without a parent, so fresh
            // parameters are made before the width is forced.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();

            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Integer division drops the remainder; a 1080 px wide screen gives 154 px per cell,
            // which fills 1078 px across seven cells.
            lp.width = getScreenWidth()/7;
            itemView.setLayoutParams(lp);
            lDay = itemView.findViewById(R.id.l_day);
            l0Day = itemView.findViewById(R.id.l_0_day);
            tvDay = itemView.findViewById(R.id.tv_day);
        }
    }

    private int getScreenWidth(){
        // Reads the default display size in pixels, and that x value is what the ViewHolder
        // divides by seven.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * Converts each schedule date string with the ShortDateAudit format and compares its day of
     * month with the given day, stopping at the first match; a null or empty list gives false.
     */
    private boolean hasSchedule(int day){
        boolean hasSchedule = false;
        if (schedules != null) {
            for (Schedule schedule: schedules){
                Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                calendar.setTime(DateTimeUtils.convertStringToDate(schedule.getDate(), Common.DateFormatKinds.ShortDateAudit));
                if (calendar.get(Calendar.DAY_OF_MONTH) == day){
                    hasSchedule = true;
                    break;
                }
            }
        }
        return hasSchedule;
    }
}
