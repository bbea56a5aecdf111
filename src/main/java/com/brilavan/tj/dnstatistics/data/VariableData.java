package com.brilavan.tj.dnstatistics.data;

/**
 * The one shared instance; initTime stays 0 until something sets it.
 */
public class VariableData {
    private static final VariableData instance = new VariableData();

    /** When the module started, in ms. */
    public long initTime;

    public static VariableData getInstance() {
        return instance;
    }
}
