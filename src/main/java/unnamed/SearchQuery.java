/*
 * Describes a search under a required uri, with an optional name, a list of terms and a recursive
 * flag. As an AppException it parcels through ExceptionCreator, writing uri, name, terms and flag
 * in that order, and the creator reads them back the same way.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.weltaza.astrq.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery extends AppException {

  public final Uri uri;

  public final String name;

  public final List<String> terms;

  public final boolean recursive;

  public SearchQuery(Uri uri, String name, List<String> terms, boolean recursive) {
    super();
    this.uri = Preconditions.checkNotNull(uri);
    this.name = name;
    // copyOf snapshots the list, so later edits to the caller's list don't show here; a null list
    // or a null term throws NullPointerException.
    this.terms = ImmutableList.copyOf(terms);
    this.recursive = recursive;
  }

  public String joinTerms() {
    final StringBuilder sb = new StringBuilder();
    for (String term : terms) {
      // The separator depends on the text built so far, not on the index: ["a", "b"] gives "a b",
      // while ["", "b"] gives "b".
      if (sb.length() > 0) {
        sb.append(" ");
      }
      sb.append(term);
    }
    return sb.toString();
  }

  public static final Parcelable.Creator<SearchQuery> CREATOR =
      new ExceptionCreator<SearchQuery>(SearchQuery.class) {
        @Override
        protected SearchQuery readFromParcel(Parcel source, ClassLoader classLoader) {
          Uri uri = Uri.CREATOR.createFromParcel(source);
          String name = source.readString();
          ArrayList<String> terms = source.createStringArrayList();
          boolean recursive = ParcelUtils.readBoolean(source);
          return new SearchQuery(uri, name, terms, recursive);
        }
      };

  @Override
  public void writeFields(Parcel dest, int flags) {
    uri.writeToParcel(dest, flags);
    dest.writeString(name);
    dest.writeStringList(terms);
    ParcelUtils.writeBoolean(dest, recursive);
  }

}
