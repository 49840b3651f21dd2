package unnamed;

/**
 * Told the charset that an EncodingDetector finds.
 */
public interface CharsetListener {
	void onCharsetFound(String encoding);
}
