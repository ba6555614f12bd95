package com.dratetia.support.photomaster;

/**
 * Options of a take-photo request.
 */
public class CLPMTakePhotoOptions {

    public static class Builder {
    }
}
