package com.dratetia.module.feedback.model;

import java.util.List;

/**
 * A server answer whose data is a list.
 */
public class ResultList<T> {

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
