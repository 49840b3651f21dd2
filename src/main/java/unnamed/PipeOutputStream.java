package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * The bytes written here are read by {@link #consumePipe} on its own thread, started by the first
 * write or by close; close waits for it and throws what it threw.
 */
public abstract class PipeOutputStream extends OutputStream {
    private PipedOutputStream out;
    private Thread consumer;
    private IOException failure;

    protected abstract void consumePipe(PipedInputStream pipedInputStream) throws IOException;

    private synchronized OutputStream pipe() throws IOException {
        if (out == null) {
            final PipedInputStream in = new PipedInputStream(64 * 1024);
            out = new PipedOutputStream(in);
            consumer = new Thread(new Runnable() {
                @Override
                public void run() {
                    try (PipedInputStream pipeIn = in) {
                        consumePipe(pipeIn);
                    } catch (IOException | RuntimeException e) {
                        failure = e instanceof IOException ? (IOException) e : new IOException(e);
                    }
                }
            }, "PipeOutputStream");
            consumer.start();
        }
        return out;
    }

    @Override
    public void write(int b) throws IOException {
        pipe().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        pipe().write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        pipe().close();
        try {
            consumer.join();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        if (failure != null) {
            throw failure;
        }
    }
}
