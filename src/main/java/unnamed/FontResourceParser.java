/*
 * Reads a font-family XML resource with an XmlPullParser and produces one of two FamilyResult
 * forms: a ProviderFamily when the root carries a provider authority, package and query, or else a
 * FontFileList built from its font children. parse advances to the first start tag and hands off
 * to parseFamily, which requires the font-family root; parseFamilyChildren reads the root's
 * attributes and walks its children, calling parseFont for each font element and skipElement for
 * anything else. Provider certificates come from array resources decoded from Base64 by
 * loadCertificates, and each TypedArray is recycled once its values are copied out.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.compat.R;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses android font Xml resource.
 */
public class FontResourceParser {

    /**
     * Common return type of parse; callers tell a FontFileList from a ProviderFamily by its
     * concrete class.
     */
    public interface FamilyResult {
    }

    /**
     * One font entry; resourceId is 0 when the font attribute named no resource, and fileName is
     * its string form.
     */
    public static final class FontFile {
        private final String fileName;
        private int weight;
        private boolean italic;
        private int resourceId;

        public FontFile(String fileName, int weight, boolean italic, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    public static final class FontFileList implements FamilyResult {
        private final FontFile[] fonts;

        public FontFileList(FontFile[] fonts) {
            this.fonts = fonts;
        }

        public FontFile[] getFonts() {
            return fonts;
        }
    }

    /**
     * getCertificates returns the whole FontProviderRequest, which holds authority, package and
     * query as well as the certificates.
     */
    public static final class ProviderFamily implements FamilyResult {
        private final FontProviderRequest request;
        private final int fetchStrategy;
        private final int timeout;

        public ProviderFamily(FontProviderRequest request, int fetchStrategy, int timeout) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeout = timeout;
        }

        public FontProviderRequest getCertificates() {
            return request;
        }

        public int getFetchStrategy() {
            return fetchStrategy;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    public static FamilyResult parse(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        int type;
        // Advances past any events before the root element, stopping at the first start tag or at
        // the end of the document.
        while ((type = parser.next()) != XmlPullParser.START_TAG &&
                type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        // Reaching END_DOCUMENT first means the document has no element at all, which is reported
        // as an exception.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseFamily(parser, resources);
    }

    private static FamilyResult parseFamily(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the parser sits on a start tag named
        // font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            return parseFamilyChildren(parser, resources);
        } else {
            skipElement(parser);
        }
        return null;
    }

    private static FamilyResult parseFamilyChildren(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // Attributes must be read while the parser is still on the font-family start tag, before
        // any next() call moves it.
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamily);
        String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = array.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
        // A certsId of 0 means no certificate resource was given, and loadCertificates then
        // returns an empty list.
        int certsId = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // When the attributes are absent, the fetch strategy defaults to 1 and the timeout to 500.
        int fetchStrategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy,
                1);
        int fetchTimeout = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout,
                500);
        // Safe to recycle here because every value needed later was already copied into locals.
        array.recycle();
        // All three provider attributes must be present; if any one is missing, the element is
        // read as a list of font children, even when other provider attributes were set.
        if (authority != null && providerPackage != null && query != null) {
            // Providerbased font family
            while (parser.next() != XmlPullParser.END_TAG) {
                // Skip everything in font provider based font family.
                skipElement(parser);
            }
            // Certificates are loaded after the children are consumed, and the result is paired
            // with the strategy and timeout read above.
            List<List<byte[]>> certs = loadCertificates(resources, certsId);
            return new ProviderFamily(
                    new FontProviderRequest(authority, providerPackage, query, certs),
                    fetchStrategy, fetchTimeout);
        } else {
            List<FontFile> fonts = new ArrayList<>();
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text and other non-start events between children are passed over; only start
                // tags are dispatched.
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("font")) {
                    fonts.add(parseFont(parser, resources));
                } else {
                    // Unknown child elements are skipped together with their whole subtree.
                    skipElement(parser);
                }
            }
            // Callers receive null rather than an empty FontFileList when the family has no font
            // child.
            if (fonts.isEmpty()) {
                // No family is defined.
                return null;
            }
            return new FontFileList(fonts.toArray(new FontFile[fonts.size()]));
        }
    }

    /**
     * The first item decides the layout of certificatesId: a nonzero resource id at index 0 means
     * every item is read as a nested string-array id, otherwise the resource itself is one string
     * array. Example: an array of two array references yields two certificate sets, while an array
     * of three Base64 strings yields one set of three byte arrays. An id of 0 or an empty array
     * gives an empty list from Collections.emptyList, which cannot be modified.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources,
                                                      int certificatesId) {
        List<List<byte[]>> certs = null;
        if (certificatesId != 0) {
            TypedArray typedArray = resources.obtainTypedArray(certificatesId);
            if (typedArray.length() > 0) {
                certs = new ArrayList<>();
                TypedArray getType = typedArray;
                boolean isArray = getType.getResourceId(0, 0) != 0;
                if (isArray) {
                    // Each item is an array
                    for (int i = 0; i < typedArray.length(); ++i) {
                        int certificatesArrayResourceId = typedArray.getResourceId(i, 0);
                        certs.add(decodeCertificates(
                                resources.getStringArray(certificatesArrayResourceId)));
                    }
                } else {
                    // Single array
                    certs.add(decodeCertificates(resources.getStringArray(certificatesId)));
                }
            }
            // Recycling happens only inside the nonzero-id branch, since only there was a
            // TypedArray obtained.
            typedArray.recycle();
        }
        if (certs == null) {
            return Collections.emptyList();
        }
        return certs;
    }

    /**
     * Decodes each string with Base64 flag 0 (DEFAULT), in input order; a malformed string makes
     * Base64.decode throw IllegalArgumentException.
     */
    private static List<byte[]> decodeCertificates(String[] array) {
        List<byte[]> certificates = new ArrayList<>();
        for (String certificate : array) {
            certificates.add(Base64.decode(certificate, 0));
        }
        return certificates;
    }

    /**
     * Each attribute prefers the app-namespace value and falls back to the android: one when the
     * former is absent. Weight defaults to 400, and italic is true only when the style value
     * equals 1. The trailing loop consumes the element's children so the parser ends on this
     * font's end tag, which the caller's loop needs before it calls next() again.
     */
    private static FontFile parseFont(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamilyFont);
        int weight = array.getInt(array.hasValue(R.styleable.FontFamilyFont_fontWeight)
                ? R.styleable.FontFamilyFont_fontWeight
                : R.styleable.FontFamilyFont_android_fontWeight, 400);
        boolean isItalic = 1 ==
                array.getInt(array.hasValue(R.styleable.FontFamilyFont_fontStyle)
                                ? R.styleable.FontFamilyFont_fontStyle
                                : R.styleable.FontFamilyFont_android_fontStyle,
                        0);
        // Picks which font attribute index to read; the same index supplies both the resource id
        // and the file name string.
        int ttcIndex = array.hasValue(R.styleable.FontFamilyFont_font)
                ? R.styleable.FontFamilyFont_font
                : R.styleable.FontFamilyFont_android_font;
        int resourceId = array.getResourceId(ttcIndex, 0);
        // TypedArray.getString returns null when the attribute is undefined, so filename may be
        // null if neither font attribute is set.
        String filename = array.getString(ttcIndex);
        array.recycle();
        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }
        return new FontFile(filename, weight, isItalic, resourceId);
    }

    /**
     * Expects the parser on a start tag and reads until the matching end tag by counting nesting
     * depth. Example: starting on a in a, b, /b, /a, the depth goes 1 to 2 at b, back to 1 at /b
     * and to 0 at /a, where it stops.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        int unfinishedElementCounter = 1;
        while (unfinishedElementCounter > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    unfinishedElementCounter++;
                    break;
                case XmlPullParser.END_TAG:
                    unfinishedElementCounter--;
                    break;
                // Text and other events leave the depth unchanged.
                default:
                    break;
            }
        }
    }
}
