/*
 * Utils calls these on the UI thread when a matching frame arrives.
 */
package com.lordetor.rmcontrol.tools;

/**
 * Receives the desk's unit, range and height reports.
 */
public interface LiftingLisenter {
    void setUnit(String unit);

    void setRange(float minCM, float maxCM);

    void setHeight(float curCM, float curInch);
}
