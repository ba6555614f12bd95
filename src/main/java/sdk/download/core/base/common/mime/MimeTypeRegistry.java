package sdk.download.core.base.common.mime;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The MIME types the app downloader installs once they are downloaded.
 */
public class MimeTypeRegistry {

    /**
     * Copy-on-write, so registering from several threads needs no lock. Since it is a set, a type
     * registered twice is kept once.
     */
    private static final Set<String> TYPES = new CopyOnWriteArraySet<>();

    public static void register(String mimeType) {
        // A null type is dropped without error.
        if (mimeType != null) {
            TYPES.add(mimeType);
        }
    }
}
