package com.dratetia.module.feedback.model;

import java.util.List;

/**
 * One page of the feedback the user has sent, newest first.
 */
public class FeedbackListModel {

    private List<Feedback> data;

    public List<Feedback> getData() {
        return data;
    }

    public static class Feedback {

        private String id;

        private String category;

        private String content;

        private String imageUrl;

        public String getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public String getContent() {
            return content;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
