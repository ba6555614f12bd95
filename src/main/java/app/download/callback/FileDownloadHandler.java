package app.download.callback;

import com.ss.android.socialbase.downloader.exception.BaseException;

import java.io.File;

import org.json.JSONObject;

/**
 * Interface for handling downloaded files.
 */
public interface FileDownloadHandler {
    /**
     * Handles a downloaded file with associated metadata
     * @param url The source URL of the file
     * @param fileName The name of the file
     * @param content The file
     * @param metadata Additional data about the file
     * @throws BaseException If an error occurs during file processing
     */
    void handleFile(String url, String fileName, File content, JSONObject metadata) throws BaseException;
}
