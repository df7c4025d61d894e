package com.selnenix.shiftapp.model.kitchen_manager;

/**
 * One meal of a section on a day. The date is a "yyyy-MM-dd" string.
 */
public class Schedule {

    private int id;
    private String date;
    private int mealType;
    private String mealLocation;
    private int soldiersAmount;

    public Schedule() {
    }

    public Schedule(int id, String date, int mealType, String mealLocation, int soldiersAmount) {
        this.id = id;
        this.date = date;
        this.mealType = mealType;
        this.mealLocation = mealLocation;
        this.soldiersAmount = soldiersAmount;
    }

    public String getDate() {
        return date;
    }
}
