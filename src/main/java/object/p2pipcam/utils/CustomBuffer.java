package object.p2pipcam.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Thread-safe FIFO of chunks between a producer (the stream callback) and a player. */
public class CustomBuffer {
    private final LinkedBlockingQueue<CustomBufferData> mQueue = new LinkedBlockingQueue<CustomBufferData>();

    public void addData(CustomBufferData data) {
        mQueue.offer(data);
    }

    /** The oldest chunk, waiting up to timeoutMs; null if none came. */
    public CustomBufferData RemoveData(long timeoutMs) throws InterruptedException {
        return mQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void ClearAll() {
        mQueue.clear();
    }
}
