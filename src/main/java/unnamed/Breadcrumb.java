/*
 * Value object that pairs a display name, a position index and a Uri. Equality and hashing use all
 * three fields, and a null Uri is replaced by an empty parsed one.
 */
package unnamed;

import android.net.Uri;

public class Breadcrumb {

    private String name;
    private int index;
    private Uri uri;

    public Breadcrumb(int index) {
        this("", index, Uri.parse(""));
    }

    public Breadcrumb(int index, Uri uri) {
        this("", index, uri);
    }

    public Breadcrumb(String name, Uri uri) {
        // An index of -1 marks a crumb with no position; setIndex can assign one later.
        this(name, -1, uri);
    }

    public Breadcrumb(String name, int index, Uri uri) {
        this.name = name;
        this.index = index;
        this.uri = uri == null ? Uri.parse("") : uri;
    }

    public String getName() {
        return name;
    }

    public int  getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Breadcrumb) {
            Breadcrumb other = (Breadcrumb) obj;
            if (name.equals(other.name) && index == other.index && uri.equals(other.uri)) {
                result = true;
            }
        }
        return result;
    }
    

    public int hashCode() {
        // The Uri contributes through the hash of its string form, and a fixed offset is added to
        // the sum.
        return name.hashCode() + index + uri.toString().hashCode() + HASH_CODE;
    }

    public String toString() {
        return "BreadcrumbItem: " + name + " uri: " + uri;
    }

    private static final int HASH_CODE = 6745;
}
