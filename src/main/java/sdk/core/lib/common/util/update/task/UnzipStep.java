/*
 * Extracts every entry of the archive into channel/version--pending and passes that directory on,
 * where InstallStep renames it to the version directory.
 */
package sdk.core.lib.common.util.update.task;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;

/**
 * Unpacks the full archive into the version's pending directory.
 */
public abstract class UnzipStep extends Interceptor<File, File> {

    @Override
    public Object intercept(InterceptorChain<File> chain, File zip) throws Throwable {
        UpdatePackage pack = chain.getNext(UpdatePackageTask.class);
        File pending = UpdateFiles.workFile(zip.getParentFile(), pack, UpdateFiles.PENDING);
        // Deleting first keeps files left by an earlier failed run out of the new version.
        UpdateFiles.delete(pending);
        pending.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(pending, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are made per file, since an archive may list directory
                // entries late or not at all.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes only this entry's bytes.
                    UpdateFiles.copy(in, out);
                }
            }
        }
        return chain.proceed(pending);
    }
}
