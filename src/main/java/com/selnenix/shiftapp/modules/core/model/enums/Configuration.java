/*
 * Named app configurations, where toString returns each constant's label, which here matches the
 * constant's name.
 */
package com.selnenix.shiftapp.modules.core.model.enums;

public enum Configuration {

    Shift("Shift"),
    Army("Army"),
    KitchenManager("KitchenManager"),
    Mashcal("Mashcal"),
    ShiftNY("ShiftNY");

    private final String type;

    Configuration(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
