package com.selnenix.shiftapp.model.kitchen_manager;

/**
 * A base (branch) a kitchen manager serves.
 */
public class KMBranch {

    private int id;
    private String name;
}
