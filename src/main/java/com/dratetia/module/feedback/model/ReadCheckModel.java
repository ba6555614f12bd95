package com.dratetia.module.feedback.model;

/**
 * Whether there are feedback messages the list has not pulled yet.
 */
public class ReadCheckModel {

    private boolean data;

    public boolean hasNew() {
        return data;
    }
}
