package com.selnenix.shiftapp.model.kitchen_manager;

/**
 * A free-text comment on a section's week, for one day ("yyyy-MM-dd").
 */
public class Comment {

    private int id;
    private String date;
    private String text;

    public Comment() {
    }

    public Comment(int id, String date, String text) {
        this.id = id;
        this.date = date;
        this.text = text;
    }
}
