/*
 * Keeps download models and connection segments in memory, in two SparseArray maps keyed by task
 * id, each guarded by locking on the map itself. Models are written by update or insertModel and
 * dropped by remove, onCompleted or clear. Segments are appended by addSegment, changed in place
 * by updateSegmentProgress and dropped only by removeSegments. Most lifecycle callbacks are empty,
 * and createSnapshot hands back a list that holds nothing.
 */
package app.download.store;

import android.util.SparseArray;

import com.liulishuo.filedownloader.model.FileDownloadModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.liulishuo.filedownloader.model.ConnectionModel;
import com.liulishuo.filedownloader.util.FileDownloadLog;

public class SparseDownloadStore implements DownloadStore {

    /**
     * Maps task id to FileDownloadModel; every read and write synchronizes on this array.
     */
    final SparseArray models = new SparseArray();
    /**
     * Maps task id to an ArrayList of ConnectionModel, created on the first addSegment for that
     * id.
     */
    final SparseArray segmentsByTask = new SparseArray();

    @Override
    public void onStarted(int taskId) {

    }

    @Override
    public SegmentList createSnapshot() {
        return new EmptySegmentList();
    }

    @Override
    public void onError(int taskId, Throwable cause) {

    }

    /**
     * Only models are cleared; segment lists survive and still come back from findSegments.
     */
    @Override
    public void clear() {
        synchronized (this.models){
            this.models.clear();
        }
    }

    /**
     * Completion drops the model but leaves the task's segments in place until removeSegments is
     * called.
     */
    @Override
    public void onCompleted(int taskId, long totalBytes) {
        remove(taskId);
    }

    @Override
    public void onPaused(int taskId) {

    }

    @Override
    public void onErrorWithOffset(int taskId, Throwable cause, long durationMs) {

    }

    @Override
    public void onProgress(int taskId, long durationMs) {

    }

    @Override
    public void onHeadersReceived(int taskId, long contentLength, String tag, String etag) {

    }

    /**
     * Returns a new list holding the same segment objects, or an empty list for an unknown id, so
     * callers can change the list without touching the store's own one.
     */
    @Override
    public List findSegments(int taskId) {
        List segments = new ArrayList();
        List segmentList;
        synchronized (this.segmentsByTask) {
            segmentList = (List) this.segmentsByTask.get(taskId);
        }

        if (segmentList != null) {
            segments.addAll(segmentList);
        }

        return segments;
    }

    @Override
    public FileDownloadModel find(int taskId) {
        FileDownloadModel model = null;
        synchronized (this.models){
            model = (FileDownloadModel)this.models.get(taskId);
        }

        return model;
    }

    @Override
    public void onStatusChanged(int taskId, int status) {

    }

    @Override
    public void onTotalLength(int taskId, long totalLength) {

    }

    /**
     * Segments are grouped by the id read from the segment itself and appended with no duplicate
     * check, so two segments with the same index are both kept and updateSegmentProgress reaches
     * only the first.
     */
    @Override
    public void addSegment(ConnectionModel segment) {
        int taskId = segment.getId();
        synchronized (this.segmentsByTask) {
            List segments = (List) this.segmentsByTask.get(taskId);
            if (segments == null) {
                segments  = new ArrayList();
                this.segmentsByTask.put(taskId, segments);
            }

            segments.add(segment);
        }
    }

    @Override
    public void updateSegment(int taskId, String tag, long durationMs, long durationMsAlt, int index) {

    }

    /**
     * Walks the task's segments in insertion order and stores the value passed as durationMs as
     * the current offset of the first segment whose index matches; an unknown task or index
     * changes nothing.
     */
    @Override
    public void updateSegmentProgress(int taskId, int index, long durationMs) {
        synchronized (this.segmentsByTask) {
            List segments = (List)this.segmentsByTask.get(taskId);
            if (segments != null) {
                Iterator iterator = segments.iterator();

                while (iterator.hasNext())
                {
                    ConnectionModel segment = (ConnectionModel)iterator.next();
                    if (segment.getIndex() == index)
                    {
                        segment.setCurrentOffset(durationMs);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void removeSegments(int taskId) {
        synchronized (this.segmentsByTask){
            this.segmentsByTask.remove(taskId);
        }
    }

    @Override
    public void update(FileDownloadModel model) {
        if ( model == null) {
            FileDownloadLog.i(this, "update but model == null!");
            return;
        }

        // Models are keyed by model.getId(). The lookup and the replacement each take the lock
        // separately.
        FileDownloadModel one = this.find(model.getId());
        // An existing entry is replaced by the new object, not merged, so no field of the old
        // model carries over.
        if ( one != null )
        {
            synchronized (this.models){
                this.models.remove(model.getId());
                this.models.put(model.getId(), model);
            }
        }
        else {
            insertModel(model);
        }
    }

    public void insertModel(FileDownloadModel model)
    {
        synchronized (this.models){
            this.models.put(model.getId(), model);
        }
    }

    /**
     * Returns true even when no model was stored for the id; segments are not touched.
     */
    @Override
    public boolean remove(int taskId) {
        synchronized (this.models){
            this.models.remove(taskId);
            return true;
        }
    }

    /**
     * Every mutation is ignored and iteration yields nothing, so a snapshot never reflects stored
     * models.
     */
    class EmptySegmentList implements SegmentList {
        @Override
        public void add(FileDownloadModel model) {

        }

        @Override
        public void insert(int index, FileDownloadModel model) {

        }

        @Override
        public void removeItem(FileDownloadModel model) {

        }

        @Override
        public void finish() {

        }

        @Override
        public Iterator iterator() {
            return new EmptyIterator();
        }
    }

    /**
     * hasNext is always false, and next returns null instead of throwing.
     */
    class EmptyIterator implements Iterator{

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public FileDownloadModel next() {
            return null;
        }

        @Override
        public void remove() {

        }
    }
}
