package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fills a SegmentedBuffer from a blocking InputStream. The timeout is checked once per read call,
 * before the stream is read.
 */
public final class InputStreamSource implements ByteSource {

    public InputStream input;
    public IoTimeout timeout;

    // Reads at most byteCount bytes, and no more than the tail segment's free space, from the stream.
    @Override
    public final long read(SegmentedBuffer sink, long byteCount) {
        try {
            sink.getClass();
            try {
                this.timeout.throwIfReached();
                BufferSegment segment = sink.writableSegment(1);
                // Segments hold 8192 bytes, so at most the tail's free space is requested. For
                // example, limit 3000 asks for up to 5192 bytes.
                int toRead = (int) Math.min(byteCount, 8192 - segment.limit);
                int bytesRead = this.input.read(segment.data, segment.limit, toRead);
                if (bytesRead == -1) {
                    // At end of stream, a tail segment that holds no bytes is unlinked and
                    // recycled, so the buffer keeps no empty segment.
                    if (segment.pos == segment.limit) {
                        sink.head = segment.pop();
                        BufferSegmentPool.recycle(segment);
                    }
                    return -1L;
                }
                segment.limit += bytesRead;
                long size = sink.size;
                long bytesReadLong = bytesRead;
                sink.size = size + bytesReadLong;
                return bytesReadLong;
            } catch (AssertionError e) {
                // Only AssertionErrors that isIoFailure flags become IOException; all others
                // propagate unchanged.
                if (AssertionChecks.isIoFailure(e)) {
                    throw new IOException(e);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final void close() throws IOException {
        input.close();
    }

    @Override
    public final IoTimeout timeout() {
        return timeout;
    }

    @Override
    public final String toString() {
        return "source(" + input + ")";
    }

    /**
     * Throws any Throwable, checked or not, without wrapping it or declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
