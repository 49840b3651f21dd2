/*
 * Pairs a required uri with free-form text, which may be null; both are parcelled, uri first then
 * text, and read back in that order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class NamedUriException extends AppException {

  public final Uri uri;
  public final String text;

  public NamedUriException(Uri uri, String text) {
    super();
    // Only the uri is checked; a null uri throws NullPointerException both at construction and on
    // unparcelling.
    this.uri = Preconditions.checkNotNull(uri);
    this.text = text;
  }

  public static final Parcelable.Creator<NamedUriException> CREATOR =
      new ExceptionCreator<NamedUriException>(NamedUriException.class) {
        @Override
        protected NamedUriException readFromParcel(Parcel source, ClassLoader classLoader) {
          Uri uri = Uri.CREATOR.createFromParcel(source);
          String text = source.readString();
          return new NamedUriException(uri, text);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
    dest.writeString(text);
  }

}
