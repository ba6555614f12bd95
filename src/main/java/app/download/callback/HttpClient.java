package app.download.callback;

import java.util.Map;

/**
 * HTTP client for network requests
 * 
 * This interface provides methods for making HTTP requests and uploading data to servers.
 */
public interface HttpClient {
    /**
     * Makes an HTTP request to the specified URL
     * @param url The URL to request
     * @param method The HTTP method to use
     * @param headers The values to include in the request
     * @param listener The listener to receive the response
     */
    void request(String url, String method, Map<String, Object> headers, ResultListener listener);
    
    /**
     * Uploads data to the specified URL
     * @param url The URL to upload to
     * @param data The binary data to upload
     * @param fileName The name of the file being uploaded
     * @param timeout The timeout
     * @param listener The listener to receive the response
     */
    void upload(String url, byte[] data, String fileName, int timeout, ResultListener listener);
}
