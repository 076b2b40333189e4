/*
 * Event that carries its source plus two double values, yWeight and widthWeight, which are set
 * once in the constructor and then only read back through the getters.
 */
package org.bellenix.diff;

import java.util.EventObject;

public class DiffComponentEvent extends EventObject {
    private double yWeight;

    private double widthWeight;

    public DiffComponentEvent(Object source, double yWeight, double widthWeight) {
        super(source);
        this.yWeight = yWeight;
        this.widthWeight = widthWeight;
    }

    public double getYWeight() {
        return yWeight;
    }

    public double getWidthWeight() {
        return widthWeight;
    }
}
