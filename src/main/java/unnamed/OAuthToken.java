package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.weltaza.astrq.json.JsonObject;

/**
 * An OAuth access token and the time (ms since the epoch) it expires at; no time means it does not expire.
 */
public final class OAuthToken implements Parcelable {
    public final String token;
    public final Long expires;

    public OAuthToken(String token, Long expires) {
        this.token = token;
        this.expires = expires;
    }

    public OAuthToken(JsonObject json) {
        this((String) json.get("token"), json.get("expires") instanceof Number ? ((Number) json.get("expires")).longValue() : null);
    }

    public boolean hasExpired() {
        return expires != null && expires <= System.currentTimeMillis();
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.put("token", token);
        json.put("expires", expires);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OAuthToken && Objects.equal(token, ((OAuthToken) o).token)
                && Objects.equal(expires, ((OAuthToken) o).expires);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token, expires);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeValue(expires);
    }

    public static final Parcelable.Creator<OAuthToken> CREATOR = new Parcelable.Creator<OAuthToken>() {
        @Override
        public OAuthToken createFromParcel(Parcel source) {
            return new OAuthToken(source.readString(), (Long) source.readValue(Long.class.getClassLoader()));
        }

        @Override
        public OAuthToken[] newArray(int size) {
            return new OAuthToken[size];
        }
    };
}
