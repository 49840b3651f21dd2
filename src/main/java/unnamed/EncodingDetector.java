package unnamed;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Detects the charset of byte data with juniversalchardet and tells it to a CharsetListener when
 * the data ends.
 */
public class EncodingDetector extends UniversalDetector {

	public EncodingDetector() {
		super(null);
	}

	public void setObserver(final CharsetListener listener) {
		setListener(new org.mozilla.universalchardet.CharsetListener() {
			@Override
			public void report(String charset) {
				listener.onCharsetFound(charset);
			}
		});
	}

	/** True when none of the first length bytes has its high bit set. */
	public boolean isAscii(byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			if ((data[i] & 0x80) != 0) {
				return false;
			}
		}
		return true;
	}

	/** The last argument is not used: the detector is fed until dataEnd. */
	public void handleData(byte[] data, int length, boolean dontFeed) {
		handleData(data, 0, length);
	}
}
