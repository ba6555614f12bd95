/*
 * Carries download-service calls between processes. A caller holds a Proxy, which packs each
 * call's arguments into a Parcel and sends them under a numbered transaction. The service extends
 * Stub, whose onTransact unpacks those arguments in the same order and calls its own
 * implementation of the matching method. Stub.asInterface chooses between the two and returns the
 * stub itself when the binder lives in the same process, so no parceling happens there. Each Proxy
 * method passes the same transaction number that its case in onTransact handles, and a Parcel
 * carries no field names, so both sides must write and read values in identical order and width.
 * Every transaction is synchronous, and each Proxy method recycles its two parcels whatever
 * happens.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.DownloadAidlFileProvider;
import com.ss.android.socialbase.downloader.depend.DownloadAidlNotificationListener;
import com.ss.android.socialbase.downloader.depend.DownloadAidlProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadAidlSegment;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener;
import com.ss.android.socialbase.downloader.model.DownloadAidlTask;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

/**
 * Binder interface of the download service in the independent process: a task is handed over as a
 * DownloadAidlTask, listeners and handlers as their binder forms, and listener types as ordinals.
 */
public interface AidlDownloadService extends IInterface {
    /**
     * Transaction 1. The task crosses as a strong binder, not as a parcelled copy, so the service
     * gets a handle through which its calls go back to the caller's task object. A null task is
     * written as a null binder.
     */
    void tryDownload(DownloadAidlTask task) throws RemoteException;

    /**
     * Transaction 2. The reply is the no-exception header followed by one int, 1 or 0, which the
     * proxy turns back into the boolean.
     */
    boolean canResume(int id) throws RemoteException;

    /**
     * Transaction 3. The arguments travel as three ints and then one long, in parameter order. For
     * example, (5, 2, 0, 1048576) is written as 5, 2 and 0, then as the eight-byte value 1048576,
     * and the stub reads them back in that sequence.
     */
    void updateProgress(int id, int chunkIndex, int hostChunkIndex, long curOffset) throws RemoteException;

    /**
     * Transaction 4. Four ints in parameter order. Unlike updateProgress, the last value is an
     * int, so both the proxy and the stub case use writeInt and readInt for it.
     */
    void updateStatus(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) throws RemoteException;

    /**
     * Transaction 5. Only the id is sent, and nothing but the exception header comes back.
     */
    void removeTask(int id) throws RemoteException;

    /**
     * Transaction 6. The info is preceded by a flag int. 0 means null and no object follows; 1
     * means the object's own writeToParcel output follows. A null argument therefore reaches the
     * service as null.
     */
    boolean saveDownloadInfo(DownloadInfo info) throws RemoteException;

    /**
     * Transaction 7. The chunk list is written with writeTypedList, which writes a length and then
     * each element with a presence marker. A null list arrives as null, and an empty list arrives
     * as empty.
     */
    void saveSegments(int id, List<DownloadChunk> chunks) throws RemoteException;

    /**
     * Transaction 8. A single chunk uses the same 1 or 0 presence flag as saveDownloadInfo.
     */
    void saveChunk(DownloadChunk chunk) throws RemoteException;

    /**
     * Transaction 9. The boolean is sent as 1 or 0, and the stub treats any nonzero int as true.
     */
    void resetTask(int id, boolean deleteFile) throws RemoteException;

    /**
     * Transaction 10. The int result is passed through unchanged, so its values are whatever the
     * service's implementation returns.
     */
    int getTaskStatus(int id) throws RemoteException;

    /**
     * Transaction 11. Written as id, hash code, listener binder, type, then the main-thread flag.
     * The hash code is a plain int that the caller supplies beside the binder. The service reaches
     * the listener only through that binder.
     */
    void addDownloadListener(int id, int listenerHashCode, DownloadAidlSegment listener, int listenerType, boolean isMainThread) throws RemoteException;

    /**
     * Transaction 12. Same five-argument layout as addDownloadListener, but with its own proxy
     * method and stub case, so a change to its order has to be made in both of those and nowhere
     * else.
     */
    void addTaskListener(int id, int listenerHashCode, DownloadAidlSegment listener, int listenerType, boolean isMainThread) throws RemoteException;

    /**
     * Transaction 13. Boolean reply, encoded as 1 or 0.
     */
    boolean hasDownloadingTask(int id) throws RemoteException;

    /**
     * Transaction 14. Same id-plus-flag layout as resetTask.
     */
    void cancelTask(int id, boolean deleteFile) throws RemoteException;

    /**
     * Transaction 15. The id is the only argument.
     */
    void clearTaskCache(int id) throws RemoteException;

    /**
     * Transaction 16. Boolean reply, encoded as 1 or 0.
     */
    boolean isTaskPaused(int id) throws RemoteException;

    /**
     * Transaction 17. Same layout as addDownloadListener with one more 1 or 0 flag after the
     * main-thread flag. Putting it anywhere else would shift every later read in the stub case.
     */
    void addListenerToTask(int id, int listenerHashCode, DownloadAidlSegment listener, int listenerType, boolean isMainThread, boolean addLast) throws RemoteException;

    /**
     * Transaction 18. The result comes back as a binder, which the proxy wraps through the
     * provider's asInterface. A null provider on the service side is written as a null binder.
     */
    DownloadAidlFileProvider getFileUriProvider(int id) throws RemoteException;

    /**
     * Transaction 19. The listener binder is the only argument; no task id is sent with it.
     */
    void registerDownloadListener(DownloadAidlProgressListener listener) throws RemoteException;

    /**
     * Transaction 20. Returns an IDownloadNotificationEventAidlListener for the id, carried as a
     * binder and wrapped on the caller's side.
     */
    IDownloadNotificationEventAidlListener getDownloadSettings(int id) throws RemoteException;

    /**
     * Transaction 21. The id goes first and the listener binder second, the order in which the
     * stub reads them.
     */
    void setDownloadSettings(int id, IDownloadNotificationEventAidlListener listener) throws RemoteException;

    /**
     * Transaction 22. Returns a DownloadAidlNotificationListener, carried as a binder and wrapped
     * on the caller's side.
     */
    DownloadAidlNotificationListener getDownloadNotifier(int id) throws RemoteException;

    /**
     * Transaction 23. The id, then the flag as 1 or 0.
     */
    void setCachedFlag(int id, boolean flag) throws RemoteException;

    /**
     * Transaction 24. The category list travels through writeStringList and createStringArrayList.
     * These keep a null list as null and keep element order and repeated entries.
     */
    void restartActiveByCategory(List<String> categories) throws RemoteException;

    /**
     * Transaction 25. The id is the only argument, and the reply holds only the exception header.
     */
    void pauseTask(int id) throws RemoteException;

    /**
     * Transaction 26. Boolean reply, encoded as 1 or 0.
     */
    boolean isTaskDownloading(int id) throws RemoteException;

    /**
     * Transaction 27. The id is the only argument.
     */
    void resumeTask(int id) throws RemoteException;

    /**
     * Transaction 28. The id is the only argument.
     */
    void restartTask(int id) throws RemoteException;

    /**
     * Transaction 29. The long result is written with writeLong, so counts above the int range
     * cross intact; 5000000000 comes back as 5000000000.
     */
    long getCurrentBytes(int id) throws RemoteException;

    /**
     * Transaction 30. The int result is passed through as is. This is a separate transaction from
     * getTaskStatus, although both take only an id and return an int.
     */
    int getStatusCode(int id) throws RemoteException;

    /**
     * Transaction 31. Boolean reply, encoded as 1 or 0.
     */
    boolean isTaskFinished(int id) throws RemoteException;

    /**
     * Transaction 32. The reply carries a 1 or 0 flag before the info, so a missing info gives the
     * caller null rather than an empty object.
     */
    DownloadInfo getDownloadInfo(int id) throws RemoteException;

    /**
     * Transaction 33. The chunk list comes back through writeTypedList and createTypedArrayList,
     * so the caller receives a new list built from the reply's data.
     */
    List<DownloadChunk> getDownloadChunks(int id) throws RemoteException;

    /**
     * Transaction 34. Takes no arguments, so the data parcel holds only the interface token.
     */
    void pauseAll() throws RemoteException;

    /**
     * Transaction 35. The filter string is sent with writeString, which keeps null distinct from
     * an empty string. The reply is a typed DownloadInfo list.
     */
    List<DownloadInfo> getSuccessDownloadInfos(String mimeType) throws RemoteException;

    /**
     * Transaction 36. No arguments; the reply is a typed DownloadInfo list.
     */
    List<DownloadInfo> getAllDownloadInfos() throws RemoteException;

    /**
     * Transaction 37. Same string-in, list-out layout as getSuccessDownloadInfos.
     */
    List<DownloadInfo> getDownloadingInfos(String mimeType) throws RemoteException;

    /**
     * Transaction 38. No arguments; boolean reply encoded as 1 or 0.
     */
    boolean isCacheSynced() throws RemoteException;

    /**
     * Transaction 39. No arguments and no result.
     */
    void syncCache() throws RemoteException;

    /**
     * Transaction 40. Same string-in, list-out layout as getSuccessDownloadInfos.
     */
    List<DownloadInfo> getFailedDownloadInfos(String mimeType) throws RemoteException;

    /**
     * Transaction 41. The single string argument is sent and read exactly like the mime-type
     * filters of the neighbouring list calls.
     */
    List<DownloadInfo> getDownloadInfoList(String url) throws RemoteException;

    /**
     * Transaction 42. Same string-in, list-out layout as getSuccessDownloadInfos.
     */
    List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType) throws RemoteException;

    /**
     * Transaction 43. No arguments; boolean reply encoded as 1 or 0.
     */
    boolean isServiceForeground() throws RemoteException;

    /**
     * Transaction 44. Same string-list layout as restartActiveByCategory.
     */
    void restartFailedByCategory(List<String> categories) throws RemoteException;

    /**
     * Transaction 45. Same flagged DownloadInfo layout as saveDownloadInfo, with a 1 or 0 boolean
     * reply.
     */
    boolean updateDownloadInfo(DownloadInfo info) throws RemoteException;

    /**
     * Transaction 46. The Notification is flagged 1 or 0 and written with its framework
     * writeToParcel. It arrives in the service process as a new object rebuilt through
     * Notification.CREATOR.
     */
    void startForeground(int id, Notification notification) throws RemoteException;

    /**
     * Transaction 47. A single 1 or 0 flag, with no id.
     */
    void stopForeground(boolean removeNotification) throws RemoteException;

    /**
     * Transaction 48. Same id-plus-typed-list layout as saveSegments.
     */
    void updateSegments(int id, List<DownloadChunk> chunks) throws RemoteException;

    /**
     * Transaction 49. Sends the id, a chunk index and a long offset, one int fewer than
     * updateProgress, so it needs its own stub case.
     */
    void updateSegmentBytes(int id, int chunkIndex, long curOffset) throws RemoteException;

    /**
     * Transaction 50. The state is written before the id, the reverse of the id-first order the
     * other methods use. The stub also reads state first, so swapping either side alone would
     * silently exchange the two values.
     */
    void dispatchStateChanged(int state, int id) throws RemoteException;

    /**
     * Transaction 51. The id as an int, then the total as a long.
     */
    void setTotalBytes(int id, long totalBytes) throws RemoteException;

    /**
     * Base class for the service side. Subclass it, implement the interface methods, and hand the
     * instance out as the service's binder; onTransact then turns incoming parcels into calls on
     * those methods.
     */
    abstract class Stub extends Binder implements AidlDownloadService {
        /**
         * Token at the start of every data parcel. The proxy writes it and each numbered stub case
         * checks it, so both sides must use this exact string; INTERFACE_TRANSACTION also replies
         * with it.
         */
        private static final String DESCRIPTOR = "com.ss.android.socialbase.downloader.downloader.IAidlDownloadService";

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface skips the proxy for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, this process's own stub when it is local, and otherwise a
         * proxy that sends each call through the binder.
         */
        public static AidlDownloadService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                // A null binder gives a null service rather than a proxy around nothing.
                return null;
            }
            // Yields this Stub when the binder is the same-process object that called
            // attachInterface. A binder from another process yields null here.
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof AidlDownloadService)) {
                // With no local interface of the right type, calls must go through transact, so a
                // Proxy is built around the raw binder.
                return new Stub.Proxy(iBinder);
            }
            return (AidlDownloadService) localInterface;
        }

        public static AidlDownloadService getDefaultImpl() {
            // This is the fallback a Proxy method uses when transact reports the code as
            // unhandled. It is whatever sDefaultImpl holds and may be null, in which case no
            // fallback happens.
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            // A Stub is its own binder, so this returns the object the service hands out.
            return this;
        }

        /**
         * Reads the arguments in the order the proxy writes them, then writes the no-exception
         * header and the result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case number equals the code its Proxy method passes to transact, 1 to 51 in the
            // interface's declaration order. Renumbering one side alone would send calls to the
            // wrong method.
            switch (code) {
                case 1: {
                    // Checks the token written by writeInterfaceToken, so a parcel without the
                    // matching token is rejected before any argument is read. Every numbered case
                    // starts this way.
                    data.enforceInterface(DESCRIPTOR);
                    // Wraps the incoming binder. Calls on the resulting task travel back through
                    // the binder to the object in the caller's process.
                    DownloadAidlTask task = DownloadAidlTask.Stub.asInterface(data.readStrongBinder());
                    tryDownload(task);
                    // Written after the implementation returns. The proxy's readException consumes
                    // this header first, so it must come before any result value.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean result = canResume(id);
                    reply.writeNoException();
                    // Booleans go out as ints, 1 or 0, and the proxy reads any nonzero value as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int chunkIndex = data.readInt();
                    int hostChunkIndex = data.readInt();
                    // Read order must match the proxy exactly: three ints, then a long. Reading
                    // the long one position earlier would take the last int's bytes and misread
                    // everything after it.
                    long curOffset = data.readLong();
                    updateProgress(id, chunkIndex, hostChunkIndex, curOffset);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int chunkIndex = data.readInt();
                    int hostChunkIndex = data.readInt();
                    int newChunkIndex = data.readInt();
                    updateStatus(id, chunkIndex, hostChunkIndex, newChunkIndex);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    removeTask(id);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // The presence flag is read first, and only a nonzero flag means DownloadInfo
                    // data follows. This relies on the proxy writing the flag before
                    // writeToParcel.
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = saveDownloadInfo(info);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Builds a new ArrayList from the parcel. A list written as null comes back as
                    // null.
                    List<DownloadChunk> chunks = data.createTypedArrayList(DownloadChunk.CREATOR);
                    saveSegments(id, chunks);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same presence-flag rule as the DownloadInfo cases, applied to one chunk.
                    DownloadChunk chunk = data.readInt() != 0 ? DownloadChunk.CREATOR.createFromParcel(data) : null;
                    saveChunk(chunk);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Any nonzero int reads as true, matching the proxy's 1 or 0.
                    boolean deleteFile = data.readInt() != 0;
                    resetTask(id, deleteFile);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int result = getTaskStatus(id);
                    reply.writeNoException();
                    // The status int is written as returned, with no mapping.
                    reply.writeInt(result);
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int listenerHashCode = data.readInt();
                    // The listener is the third value the proxy wrote, between the hash code and
                    // the type; asInterface turns that binder into a callable interface.
                    DownloadAidlSegment listener = DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(data.readStrongBinder());
                    int listenerType = data.readInt();
                    boolean isMainThread = data.readInt() != 0;
                    addDownloadListener(id, listenerHashCode, listener, listenerType, isMainThread);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int listenerHashCode = data.readInt();
                    DownloadAidlSegment listener = DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(data.readStrongBinder());
                    int listenerType = data.readInt();
                    boolean isMainThread = data.readInt() != 0;
                    addTaskListener(id, listenerHashCode, listener, listenerType, isMainThread);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean result = hasDownloadingTask(id);
                    reply.writeNoException();
                    // Same 1 or 0 boolean encoding as the other boolean replies.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean deleteFile = data.readInt() != 0;
                    cancelTask(id, deleteFile);
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    clearTaskCache(id);
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean result = isTaskPaused(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int listenerHashCode = data.readInt();
                    DownloadAidlSegment listener = DownloadAidlSegment.DownloadAidlSegmentStub.asInterface(data.readStrongBinder());
                    int listenerType = data.readInt();
                    boolean isMainThread = data.readInt() != 0;
                    // The extra flag is read last, after isMainThread, matching the proxy's order.
                    boolean addLast = data.readInt() != 0;
                    addListenerToTask(id, listenerHashCode, listener, listenerType, isMainThread, addLast);
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    DownloadAidlFileProvider result = getFileUriProvider(id);
                    reply.writeNoException();
                    // A null result is written as a null binder instead of calling asBinder on
                    // null.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 19: {
                    data.enforceInterface(DESCRIPTOR);
                    // This registration reads only the binder; no id comes before it.
                    DownloadAidlProgressListener listener = DownloadAidlProgressListener.DownloadAidlProgressListenerStub.asInterface(data.readStrongBinder());
                    registerDownloadListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    IDownloadNotificationEventAidlListener result = getDownloadSettings(id);
                    reply.writeNoException();
                    // Same null-safe binder write as the file-provider case.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 21: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The id is read before the binder, mirroring the order setDownloadSettings
                    // writes them.
                    IDownloadNotificationEventAidlListener listener = IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.asInterface(data.readStrongBinder());
                    setDownloadSettings(id, listener);
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    DownloadAidlNotificationListener result = getDownloadNotifier(id);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 23: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean flag = data.readInt() != 0;
                    setCachedFlag(id, flag);
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads a List of String written with writeStringList; a null list stays null.
                    List<String> categories = data.createStringArrayList();
                    restartActiveByCategory(categories);
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    pauseTask(id);
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean result = isTaskDownloading(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 27: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    resumeTask(id);
                    reply.writeNoException();
                    return true;
                }
                case 28: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    restartTask(id);
                    reply.writeNoException();
                    return true;
                }
                case 29: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    long result = getCurrentBytes(id);
                    reply.writeNoException();
                    // Written with writeLong, so the proxy must read it with readLong.
                    reply.writeLong(result);
                    return true;
                }
                case 30: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int result = getStatusCode(id);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 31: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean result = isTaskFinished(id);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 32: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    DownloadInfo result = getDownloadInfo(id);
                    reply.writeNoException();
                    // Writes the 1 or 0 flag that the proxy's getDownloadInfo checks before
                    // reading. Writing 0 gives the caller null.
                    if (result != null) {
                        reply.writeInt(1);
                        // The info's fields go out through its own writeToParcel, which must
                        // mirror what DownloadInfo.CREATOR reads on the proxy side.
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 33: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    List<DownloadChunk> result = getDownloadChunks(id);
                    reply.writeNoException();
                    // writeTypedList writes a null list as a marker that the proxy's
                    // createTypedArrayList turns back into null.
                    reply.writeTypedList(result);
                    return true;
                }
                case 34: {
                    data.enforceInterface(DESCRIPTOR);
                    pauseAll();
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString gives null when the proxy wrote null, so the implementation may
                    // receive a null filter.
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getSuccessDownloadInfos(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 36: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DownloadInfo> result = getAllDownloadInfos();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 37: {
                    data.enforceInterface(DESCRIPTOR);
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getDownloadingInfos(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 38: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isCacheSynced();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 39: {
                    data.enforceInterface(DESCRIPTOR);
                    syncCache();
                    reply.writeNoException();
                    return true;
                }
                case 40: {
                    data.enforceInterface(DESCRIPTOR);
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getFailedDownloadInfos(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 41: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    List<DownloadInfo> result = getDownloadInfoList(url);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 42: {
                    data.enforceInterface(DESCRIPTOR);
                    String mimeType = data.readString();
                    List<DownloadInfo> result = getUnCompletedDownloadInfos(mimeType);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case 43: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isServiceForeground();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 44: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> categories = data.createStringArrayList();
                    restartFailedByCategory(categories);
                    reply.writeNoException();
                    return true;
                }
                case 45: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo info = data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = updateDownloadInfo(info);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 46: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The Notification is rebuilt through the framework's Notification.CREATOR
                    // only when the flag is nonzero.
                    Notification notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
                    startForeground(id, notification);
                    reply.writeNoException();
                    return true;
                }
                case 47: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag is the only argument, so no id is read before it.
                    boolean removeNotification = data.readInt() != 0;
                    stopForeground(removeNotification);
                    reply.writeNoException();
                    return true;
                }
                case 48: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    List<DownloadChunk> chunks = data.createTypedArrayList(DownloadChunk.CREATOR);
                    updateSegments(id, chunks);
                    reply.writeNoException();
                    return true;
                }
                case 49: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int chunkIndex = data.readInt();
                    long curOffset = data.readLong();
                    updateSegmentBytes(id, chunkIndex, curOffset);
                    reply.writeNoException();
                    return true;
                }
                case 50: {
                    data.enforceInterface(DESCRIPTOR);
                    // State is read before the id, in the order dispatchStateChanged writes them.
                    // Swapping these reads alone would exchange the two values.
                    int state = data.readInt();
                    int id = data.readInt();
                    dispatchStateChanged(state, id);
                    reply.writeNoException();
                    return true;
                }
                case 51: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The total is read as a long after the int id.
                    long totalBytes = data.readLong();
                    setTotalBytes(id, totalBytes);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the string alone. No token
                    // check and no exception header are involved.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes this switch does not know go to Binder.onTransact, which returns false
                    // for codes it does not handle. The proxy treats that false as its cue to try
                    // the default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side implementation used when the service is in another process. Each method
         * packs its arguments into a data Parcel, sends them under a fixed transaction code and
         * unpacks the reply.
         */
        private static class Proxy implements AidlDownloadService {
            /**
             * Static and public, so one value serves every proxy. When it is non-null, it receives
             * calls whose transaction the remote side reports as unhandled.
             */
            public static AidlDownloadService sDefaultImpl;
            /**
             * Remote binder that all transactions go through; it is assigned once, in the
             * constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                // Returns the remote binder, not this object, so passing the proxy on to another
                // process hands over the service's own binder.
                return this.mRemote;
            }

            public void tryDownload(DownloadAidlTask task) throws RemoteException {
                // Both parcels come from the framework's pool and are returned in the finally
                // block. This happens even when transact throws a RemoteException, such as the one
                // raised when the service process has died.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because the stub's enforceInterface reads
                    // it before anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null task is written as a null binder instead of being dereferenced.
                    data.writeStrongBinder(task != null ? task.asBinder() : null);
                    // transact blocks until the service replies because flags is 0. A false return
                    // means the remote onTransact did not handle code 1; only then, and only if a
                    // default implementation is set, is the call repeated locally with the same
                    // argument, and the reply is left unread.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().tryDownload(task);
                        return;
                    }
                    // Rethrows in this process an exception that the binder layer recorded in
                    // place of the no-exception header. Otherwise it just consumes that header.
                    reply.readException();
                } finally {
                    // Recycled in reverse order of obtain; neither parcel may be used after this.
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean canResume(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // On fallback the boolean comes from the default implementation, and the
                        // reply parcel is never read.
                        return Stub.getDefaultImpl().canResume(id);
                    }
                    // The header must be read before the result, because the stub calls
                    // writeNoException before writing the value; reading the int first would
                    // return part of the header.
                    reply.readException();
                    // Any nonzero int counts as true, the inverse of the stub's 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void updateProgress(int id, int chunkIndex, int hostChunkIndex, long curOffset) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(chunkIndex);
                    data.writeInt(hostChunkIndex);
                    // The long goes last, matching the stub, which reads three ints before calling
                    // readLong.
                    data.writeLong(curOffset);
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateProgress(id, chunkIndex, hostChunkIndex, curOffset);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void updateStatus(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(chunkIndex);
                    data.writeInt(hostChunkIndex);
                    // All four values are ints, and the stub reads exactly four ints in this
                    // order.
                    data.writeInt(newChunkIndex);
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateStatus(id, chunkIndex, hostChunkIndex, newChunkIndex);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void removeTask(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().removeTask(id);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean saveDownloadInfo(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 followed by the object, or flag 0 alone, so the stub knows
                    // whether to call DownloadInfo.CREATOR.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback receives the original object, not a parcelled copy.
                        return Stub.getDefaultImpl().saveDownloadInfo(info);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void saveSegments(int id, List<DownloadChunk> chunks) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // writeTypedList writes the size and then each element with its own 1 or 0
                    // marker. A null list is written as -1 and read back as null.
                    data.writeTypedList(chunks);
                    if (!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().saveSegments(id, chunks);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void saveChunk(DownloadChunk chunk) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same presence-flag layout as saveDownloadInfo, for a single chunk.
                    if (chunk != null) {
                        data.writeInt(1);
                        chunk.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().saveChunk(chunk);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void resetTask(int id, boolean deleteFile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // The boolean is sent as an int, because the stub reads it with readInt and
                    // treats nonzero as true.
                    data.writeInt(deleteFile ? 1 : 0);
                    if (!this.mRemote.transact(9, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().resetTask(id, deleteFile);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getTaskStatus(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getTaskStatus(id);
                    }
                    reply.readException();
                    // Returns the int the service wrote, with no mapping.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addDownloadListener(int id, int listenerHashCode, DownloadAidlSegment listener, int listenerType, boolean isMainThread) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(listenerHashCode);
                    // The hash code is written before the listener binder, and the stub relies on
                    // that order.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeInt(listenerType);
                    data.writeInt(isMainThread ? 1 : 0);
                    if (!this.mRemote.transact(11, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addDownloadListener(id, listenerHashCode, listener, listenerType, isMainThread);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addTaskListener(int id, int listenerHashCode, DownloadAidlSegment listener, int listenerType, boolean isMainThread) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(listenerHashCode);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeInt(listenerType);
                    data.writeInt(isMainThread ? 1 : 0);
                    if (!this.mRemote.transact(12, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addTaskListener(id, listenerHashCode, listener, listenerType, isMainThread);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean hasDownloadingTask(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(13, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().hasDownloadingTask(id);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void cancelTask(int id, boolean deleteFile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(deleteFile ? 1 : 0);
                    if (!this.mRemote.transact(14, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancelTask(id, deleteFile);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void clearTaskCache(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(15, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().clearTaskCache(id);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isTaskPaused(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(16, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isTaskPaused(id);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addListenerToTask(int id, int listenerHashCode, DownloadAidlSegment listener, int listenerType, boolean isMainThread, boolean addLast) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(listenerHashCode);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeInt(listenerType);
                    data.writeInt(isMainThread ? 1 : 0);
                    // Written after isMainThread, as the last value in the parcel, which is where
                    // case 17 reads it.
                    data.writeInt(addLast ? 1 : 0);
                    if (!this.mRemote.transact(17, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().addListenerToTask(id, listenerHashCode, listener, listenerType, isMainThread, addLast);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public DownloadAidlFileProvider getFileUriProvider(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(18, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFileUriProvider(id);
                    }
                    reply.readException();
                    // Wraps the returned binder in the provider interface. The service side writes
                    // a null binder when its provider is null.
                    return DownloadAidlFileProvider.DownloadAidlFileProviderStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerDownloadListener(DownloadAidlProgressListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder is written; registration carries no task id.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(19, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerDownloadListener(listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IDownloadNotificationEventAidlListener getDownloadSettings(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(20, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDownloadSettings(id);
                    }
                    reply.readException();
                    // The reply holds a binder, which is wrapped into the listener interface here.
                    return IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setDownloadSettings(int id, IDownloadNotificationEventAidlListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // The id goes first and the binder second, the order case 21 reads them.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(21, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setDownloadSettings(id, listener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public DownloadAidlNotificationListener getDownloadNotifier(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(22, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDownloadNotifier(id);
                    }
                    reply.readException();
                    // Wraps the returned binder in the notification-listener interface.
                    return DownloadAidlNotificationListener.DownloadAidlNotificationListenerStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setCachedFlag(int id, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(flag ? 1 : 0);
                    if (!this.mRemote.transact(23, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setCachedFlag(id, flag);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void restartActiveByCategory(List<String> categories) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList keeps element order, and the stub rebuilds the list with
                    // createStringArrayList.
                    data.writeStringList(categories);
                    if (!this.mRemote.transact(24, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restartActiveByCategory(categories);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void pauseTask(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(25, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pauseTask(id);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isTaskDownloading(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(26, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isTaskDownloading(id);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void resumeTask(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(27, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().resumeTask(id);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void restartTask(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(28, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restartTask(id);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public long getCurrentBytes(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(29, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCurrentBytes(id);
                    }
                    reply.readException();
                    // Read with readLong to match the stub's writeLong. An int read here would
                    // return only part of the value and leave four bytes unread.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getStatusCode(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(30, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getStatusCode(id);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isTaskFinished(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(31, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isTaskFinished(id);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public DownloadInfo getDownloadInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(32, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDownloadInfo(id);
                    }
                    reply.readException();
                    // A zero flag means the service had no info, so null is returned without
                    // calling CREATOR.
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<DownloadChunk> getDownloadChunks(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (!this.mRemote.transact(33, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDownloadChunks(id);
                    }
                    reply.readException();
                    // Builds a new list from the reply; a null list from the service comes back as
                    // null.
                    return reply.createTypedArrayList(DownloadChunk.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void pauseAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(34, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pauseAll();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<DownloadInfo> getSuccessDownloadInfos(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null is written as null, distinct from an empty string, so the service can
                    // tell the two apart.
                    data.writeString(mimeType);
                    if (!this.mRemote.transact(35, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSuccessDownloadInfos(mimeType);
                    }
                    reply.readException();
                    // Each DownloadInfo in the reply is rebuilt through DownloadInfo.CREATOR, so
                    // the caller holds copies, not the service's objects.
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<DownloadInfo> getAllDownloadInfos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(36, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAllDownloadInfos();
                    }
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<DownloadInfo> getDownloadingInfos(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    if (!this.mRemote.transact(37, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDownloadingInfos(mimeType);
                    }
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isCacheSynced() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(38, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isCacheSynced();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void syncCache() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(39, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().syncCache();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<DownloadInfo> getFailedDownloadInfos(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    if (!this.mRemote.transact(40, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFailedDownloadInfos(mimeType);
                    }
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<DownloadInfo> getDownloadInfoList(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The url string is written the same way as the mime-type filters.
                    data.writeString(url);
                    if (!this.mRemote.transact(41, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDownloadInfoList(url);
                    }
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mimeType);
                    if (!this.mRemote.transact(42, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUnCompletedDownloadInfos(mimeType);
                    }
                    reply.readException();
                    return reply.createTypedArrayList(DownloadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isServiceForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(43, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isServiceForeground();
                    }
                    reply.readException();
                    // Same 1 or 0 decoding as the other boolean replies.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void restartFailedByCategory(List<String> categories) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(categories);
                    if (!this.mRemote.transact(44, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().restartFailedByCategory(categories);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean updateDownloadInfo(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(45, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().updateDownloadInfo(info);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void startForeground(int id, Notification notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (notification != null) {
                        data.writeInt(1);
                        // For a null notification only the flag is written; otherwise the
                        // framework's writeToParcel output follows it.
                        notification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(46, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startForeground(id, notification);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stopForeground(boolean removeNotification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No id comes before the flag, unlike most calls in this proxy.
                    data.writeInt(removeNotification ? 1 : 0);
                    if (!this.mRemote.transact(47, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stopForeground(removeNotification);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void updateSegments(int id, List<DownloadChunk> chunks) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Same typed-list encoding as saveSegments, including the -1 marker for a null
                    // list.
                    data.writeTypedList(chunks);
                    if (!this.mRemote.transact(48, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateSegments(id, chunks);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void updateSegmentBytes(int id, int chunkIndex, long curOffset) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(chunkIndex);
                    // The long offset follows two ints, and case 49 reads int, int, then long.
                    data.writeLong(curOffset);
                    if (!this.mRemote.transact(49, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateSegmentBytes(id, chunkIndex, curOffset);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void dispatchStateChanged(int state, int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // State before id, the reverse of the id-first layout elsewhere; case 50 reads
                    // them in the same order.
                    data.writeInt(state);
                    data.writeInt(id);
                    if (!this.mRemote.transact(50, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().dispatchStateChanged(state, id);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setTotalBytes(int id, long totalBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // The total is written as a long, so sizes above 2147483647 bytes arrive
                    // unchanged.
                    data.writeLong(totalBytes);
                    if (!this.mRemote.transact(51, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setTotalBytes(id, totalBytes);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
