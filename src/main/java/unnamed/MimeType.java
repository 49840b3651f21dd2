package unnamed;

import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.Serializable;
import java.util.Locale;

/**
 * A media type, "type/subtype"; either part may be the wildcard "*".
 */
public class MimeType implements Serializable {
    public static final MimeType DIRECTORY = parse(DocumentsContract.Document.MIME_TYPE_DIR);
    public static final MimeType DEFAULT = new MimeType("application", "octet-stream");
    public static final MimeType APK = new MimeType("application", "vnd.android.package-archive");
    public static final MimeType APPLICATION = new MimeType("application", "x-installed-app");

    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    /**
     * The type of files with this extension.
     */
    public MimeType(String extension) {
        this(forExtension(extension).type, forExtension(extension).subtype);
    }

    private static MimeType forExtension(String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return type == null ? DEFAULT : parse(type);
    }

    public static MimeType parse(String text) {
        int slash = text.indexOf('/');
        return slash < 0 ? new MimeType(text, "*") : new MimeType(text.substring(0, slash), text.substring(slash + 1));
    }

    public static MimeType fromFileName(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? DEFAULT : new MimeType(name.substring(dot + 1));
    }

    public static boolean isImage(MimeType mimeType) {
        return mimeType != null && "image".equals(mimeType.type);
    }

    /**
     * The name with the type's extension added when it has none and the type is a known one.
     */
    public static String buildFileName(String name, MimeType type) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type.toString());
        return extension == null || name.contains(".") || DEFAULT.equals(type) ? name : name + "." + extension;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MimeType && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
