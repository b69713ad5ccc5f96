/*
 * The two length units the app distinguishes: centimetres and inches.
 */
package com.lordetor.rmcontrol.tools;

public enum UnitType {
    CM, INCH
}
