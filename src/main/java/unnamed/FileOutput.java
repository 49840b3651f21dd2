package unnamed;

import android.net.Uri;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream that writes a file's bytes; {@link #onClose} runs once the bytes are written.
 */
public class FileOutput extends FilterOutputStream {
    public final Uri uri;

    public FileOutput(Uri uri, OutputStream out) {
        super(out);
        this.uri = uri;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        super.close();
        onClose();
    }

    protected void onClose() {
    }
}
