package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Buffers the streams of a copy.
 */
public final class StreamWrapper {
    public static InputStream wrapInput(InputStream in) {
        return in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
    }

    public static OutputStream wrapOutput(OutputStream out) {
        return out instanceof BufferedOutputStream ? out : new BufferedOutputStream(out);
    }

    private StreamWrapper() {
    }
}
