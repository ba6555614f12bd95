/*
 * Keeps up to ten (time, bytes) samples of a growing download in a doubly linked list with the
 * newest at head, and derives a transfer rate from them. addSample and estimateSpeed lock on the
 * instance, and the private helpers rely on that lock. Once the list is full, the oldest node at
 * the tail is recycled as the new head.
 */
package downloader.ipc.adapter;

public class SpeedEstimator {

    private Sample head;

    private Sample tail;

    private int size;

    private int maxSize = 10;

    public SpeedEstimator() {

    }

    /**
     * When the list is full, the tail is unlinked and returned with size left at maxSize.
     * Otherwise a new node is counted and returned.
     */
    private Sample obtainSample() {
        if (size >= maxSize && tail != null) {
            Sample recycled = tail;
            Sample prev = recycled.prev;
            recycled.prev = null;
            tail = prev;
            if (prev != null) {
                prev.next = null;
            }
            return recycled;
        }
        size++;
        return new Sample();
    }

    /**
     * Walks from the newest sample while samples are later than time, then picks whichever of the
     * last later sample and the first earlier-or-equal sample is nearer, with ties going to the
     * later one. Example: with samples at 100, 80 and 50 and time 70, the gaps are 20 and 10, so
     * 80 is returned. If the head is not later than time, the result is null.
     */
    private Sample findClosest(long time) {
        Sample copy = head;
        Sample sample = null;
        while (copy != null && copy.time > time) {
            sample = copy;
            copy = copy.next;
        }

        if (copy != null && sample != null && copy != sample) {
            long farSample = time - copy.time;
            long closeSample = sample.time - time;
            if (farSample < closeSample) {
                return copy;
            } else {
                return sample;
            }
        } else {
            return sample;
        }
    }

    public boolean addSample(long time, long value) {
        synchronized (this) {
            Sample inserted = head;
            if (inserted != null) {
                // not increasing, invalid sample
                if (time < inserted.time || value < inserted.bytes) {
                    return false;
                } else if (inserted.next != null && value - inserted.next.bytes < 1000) {
                    inserted.time = time;
                    inserted.bytes = value;
                    return true;
                }
            }

            inserted = obtainSample();
            inserted.time = time;
            inserted.bytes = value;
            if (head != null) {
                inserted.next = head;
                head.prev = inserted;
            } else {
                tail = inserted;
            }
            head = inserted;

            return true;
        }
    }

    /**
     * Bytes per time unit since the sample nearest to time, up to the newest sample. Returns -1
     * when there are no samples, no match, or a time or byte difference that is not positive.
     */
    public long estimateSpeed(long time, long bytes) {
        synchronized (this) {
            if (head == null) {
                return -1;
            }
            Sample sample = findClosest(time);
            if (sample == null) {
                return -1;
            }
            // 时间的变化值和下载量的变化值两者
            long timeDiff = head.time - sample.time;
            long sampleDiff = bytes - sample.bytes;
            if (timeDiff <= 0 || sampleDiff <= 0) {
                return -1;
            }
            return sampleDiff / timeDiff;
        }
    }

    /**
     * next points to older samples and prev to newer ones.
     */
    private static class Sample {

        Sample next;
        Sample prev;

        long time;
        long bytes;
    }
}
