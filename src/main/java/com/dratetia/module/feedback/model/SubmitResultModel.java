package com.dratetia.module.feedback.model;

/**
 * The answer to a submitted feedback: the id the server stored it under.
 */
public class SubmitResultModel {

    private String data;

    public String getId() {
        return data;
    }
}
