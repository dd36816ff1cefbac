/*
 * Declares a store keyed by task id that keeps one download model per task and a list of
 * connection segments per task, next to lifecycle callbacks that an implementation may act on or
 * leave empty. Segment updates pick a segment within a task by its int index.
 */
package app.download.store;

import com.liulishuo.filedownloader.model.FileDownloadModel;

import java.util.List;

import com.liulishuo.filedownloader.model.ConnectionModel;

/**
 * Stores FileDownloadModel records and their ConnectionModel lists, both looked up by task id, and
 * receives download lifecycle callbacks.
 */
public interface DownloadStore {
    void onStarted(int taskId);

    SegmentList createSnapshot();

    void onError(int taskId, Throwable cause);

    void clear();

    void onCompleted(int taskId, long totalBytes);

    void onPaused(int taskId);

    void onErrorWithOffset(int taskId, Throwable cause, long durationMs);

    void onProgress(int taskId, long durationMs);

    void onHeadersReceived(int taskId, long contentLength, String tag, String etag);

    List findSegments(int taskId);

    FileDownloadModel find(int taskId);

    void onStatusChanged(int taskId, int status);

    void onTotalLength(int taskId, long totalLength);

    void addSegment(ConnectionModel segment);

    void updateSegment(int taskId, String tag, long durationMs, long durationMsAlt, int index);

    void updateSegmentProgress(int taskId, int index, long durationMs);

    void removeSegments(int taskId);

    void update(FileDownloadModel model);

    boolean remove(int taskId);

    /**
     * Returned by createSnapshot. Besides iterating its elements, it takes model appends,
     * positional inserts, removals and a separate finish call.
     */
    interface SegmentList extends Iterable {
        void add(FileDownloadModel model);

        void insert(int index, FileDownloadModel model);

        void removeItem(FileDownloadModel model);

        void finish();
    }
}
