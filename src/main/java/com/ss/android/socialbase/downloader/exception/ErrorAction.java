/*
 * Carries no data; callers pick between exactly two constants.
 */
package com.ss.android.socialbase.downloader.exception;

/**
 * 处理异常后 流程的执行命令
 */
public enum ErrorAction {
    RETURN,
    CONTINUE
}
