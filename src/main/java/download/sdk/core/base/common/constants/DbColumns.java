package download.sdk.core.base.common.constants;

/**
 * Columns of the download tables, in the order the models bind them. Every table is keyed by
 * _id, the download id.
 */
public class DbColumns {

    /**
     * Values are bound by position. Inserting or moving a column shifts every later one, so each
     * model must change with it.
     */
    public static final String[] DOWNLOADER_COLUMNS = {
            "_id", "url", "savePath", "tempPath", "name", "tempName", "title", "description", "mimeType",
            "status", "curBytes", "totalBytes", "eTag", "chunkCount", "isFirstDownload", "isFirstSuccess",
            "onlyWifi", "retryCount", "showNotification", "notificationState", "errorCode", "md5",
            "packageName", "iconUrl", "httpHeaders", "extra", "downloadSettings"
    };

    public static final String[] DOWNLOADER_KEYS = {"_id"};

    /**
     * hostChunkIndex ties a stored sub chunk row to its host chunk. normalizeChunks regroups the
     * rows by it.
     */
    public static final String[] CHUNK_COLUMNS = {
            "_id", "chunkIndex", "startOffset", "curOffset", "endOffset", "chunkContentLen", "hostChunkIndex"
    };

    public static final String[] CHUNK_KEYS = {"_id"};

    public static final String[] SEGMENT_COLUMNS = {"_id", "info"};

    public static final String[] SEGMENT_KEYS = {"_id"};
}
