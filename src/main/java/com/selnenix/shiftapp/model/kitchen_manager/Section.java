/*
 * Holds one section's data for a week: its name, week start date as a string, head count, dietary
 * counts, and lists of schedules and comments. Only the dietary counts and the two lists have
 * setters; id, name, date and head count are fixed at construction. Both list setters and the full
 * constructor keep the caller's list references as given.
 */
package com.selnenix.shiftapp.model.kitchen_manager;

import java.util.List;

public class Section {

    private int id;
    private String sectionName;
    private String weekStartDate;
    private int soldiersAmount;
    private int vegetarian;
    private int vegan;
    private int glatKosher;
    private int celiac;
    private int lactoseIntolerance;

    private List<Schedule> schedules;
    private List<Comment> comments;

    /**
     * Leaves every count at 0 and both lists null, so readers of getSchedules or getComments must
     * handle null.
     */
    public Section() {
    }

    /**
     * The five dietary counts are consecutive int parameters, so swapping two of them compiles
     * without complaint; the order follows the field declarations.
     */
    public Section(int id, String sectionName, String weekStartDate, int soldiersAmount, int vegetarian, int vegan, int glatKosher, int celiac, int lactoseIntolerance, List<Schedule> schedules, List<Comment> comments) {
        this.id = id;
        this.sectionName = sectionName;
        this.weekStartDate = weekStartDate;
        this.soldiersAmount = soldiersAmount;
        this.vegetarian = vegetarian;
        this.vegan = vegan;
        this.glatKosher = glatKosher;
        this.celiac = celiac;
        this.lactoseIntolerance = lactoseIntolerance;
        this.schedules = schedules;
        this.comments = comments;
    }

    public int getId() {
        return id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getWeekStartDate() {
        return weekStartDate;
    }

    public int getSoldiersAmount() {
        return soldiersAmount;
    }

    public int getVegetarian() {
        return vegetarian;
    }

    public int getVegan() {
        return vegan;
    }

    public int getGlatKosher() {
        return glatKosher;
    }

    public int getCeliac() {
        return celiac;
    }

    public int getLactoseIntolerance() {
        return lactoseIntolerance;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setVegetarian(int vegetarian) {
        this.vegetarian = vegetarian;
    }

    public void setVegan(int vegan) {
        this.vegan = vegan;
    }

    public void setGlatKosher(int glatKosher) {
        this.glatKosher = glatKosher;
    }

    public void setCeliac(int celiac) {
        this.celiac = celiac;
    }

    public void setLactoseIntolerance(int lactoseIntolerance) {
        this.lactoseIntolerance = lactoseIntolerance;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
