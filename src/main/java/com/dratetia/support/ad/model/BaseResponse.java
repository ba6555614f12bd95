package com.dratetia.support.ad.model;

/**
 * The ad server's answer envelope: code 0 is success.
 */
public class BaseResponse {
    private int code;
    private String msg;
}
