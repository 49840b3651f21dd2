/*
 * Holds a Facebook user id and its OAuth token, persisted as one JSON string in SecureStore under
 * "facebook:credentials" and always written encrypted. save writes the JSON from toString, load
 * parses it back, and isPresent and clear work on the same key. Instances can also pass through a
 * Parcel. Equality and hashing both use the user id and the token.
 */
package com.weltaza.astrq.module.facebook.v2.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.weltaza.astrq.json.JsonMapper;
import com.weltaza.astrq.json.JsonObject;

import facebook4j.auth.AccessToken;

import unnamed.CredentialsCorruptException;
import unnamed.Logger;
import unnamed.OAuthToken;
import unnamed.SecureStore;

public final class FacebookCredentials implements Parcelable {

    /**
     * Wraps the stored token and its expiry in facebook4j's AccessToken.
     */
    public static AccessToken toAccessToken(OAuthToken token) {
        return new AccessToken(token.token, token.expires);
    }

    public static boolean isPresent() {
        return SecureStore.instance.contains(prefixedKey("credentials"));
    }

    /**
     * Returns absent when nothing is stored. Stored JSON without a string user_id or an object
     * oauthToken is logged and reported as CredentialsCorruptException.
     */
    public static Optional<FacebookCredentials> load() throws CredentialsCorruptException {
        Optional<String> value = loadValue("credentials");
        if (value.isPresent()) {
            try {
                return Optional.of(new FacebookCredentials(value.get()));
            } catch (IllegalArgumentException e) {
                Logger.logException(FacebookCredentials.class, e, "Stored credential is invalid json");
                throw new CredentialsCorruptException(e);
            }
        } else {
            return Optional.absent();
        }
    }

    public static void clear() {
        SecureStore.instance.remove(prefixedKey("credentials"));
    }

    /**
     * Seeded 32-bit murmur3 hash, used only by hashCode.
     */
    static final HashFunction hashFunction = Hashing.murmur3_32(-350846018);

    static final void storeValue(String key, String value) {
        SecureStore.instance.put(prefixedKey(key), value, true);
    }

    static final Optional<String> loadValue(String key) throws CredentialsCorruptException {
        return SecureStore.instance.get(prefixedKey(key));
    }

    /**
     * Namespaces keys, so "credentials" becomes "facebook:credentials".
     */
    static final String prefixedKey(String key) {
        return "facebook:".concat(key);
    }

    public final String userId;
    public final OAuthToken oauthToken;

    public FacebookCredentials(String userId, OAuthToken auth) {
        this.userId = Preconditions.checkNotNull(userId);
        this.oauthToken = Preconditions.checkNotNull(auth);
    }

    public FacebookCredentials(String jsonString) {
        this(JsonMapper.parseObject(jsonString));
    }

    /**
     * Expects the shape toJson writes: a string "user_id" and an object "oauthToken". Anything
     * else fails checkArgument with IllegalArgumentException, which load turns into
     * CredentialsCorruptException.
     */
    public FacebookCredentials(JsonObject json) {
        Object userId = json.get("user_id");
        Object oauthToken = json.get("oauthToken");
        Preconditions.checkArgument(userId instanceof String && oauthToken instanceof JsonObject, "Invalid json string: %s", json);
        this.userId = (String) userId;
        this.oauthToken = new OAuthToken((JsonObject) oauthToken);
    }

    public void save() {
        storeValue("credentials", toString());
    }

    /**
     * Throws FacebookLoginException once the token reports that it has expired.
     */
    public void checkNotExpired() throws FacebookLoginException {
        if (oauthToken.hasExpired()) {
            throw new FacebookLoginException("Access token for user " + userId + " has expired.");
        }
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.put("user_id", userId);
        json.put("oauthToken", oauthToken.toJson());
        return json;
    }

    @Override
    public String toString() {
        return toJson().toJSONString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FacebookCredentials)) return false;
        FacebookCredentials o2 = (FacebookCredentials) o;

        if (!userId.equals(o2.userId)
                || !oauthToken.equals(o2.oauthToken))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the user id's characters with the token's own hash, matching the two fields that
        // equals compares.
        return hashFunction.newHasher()
                .putUnencodedChars(userId)
                .putInt(oauthToken.hashCode())
                .hash().asInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them, so changing the order
        // on one side only breaks unparceling.
        dest.writeString(this.userId);
        dest.writeParcelable(this.oauthToken, flags);
    }

    protected FacebookCredentials(Parcel in) {
        this.userId = in.readString();
        this.oauthToken = in.readParcelable(FacebookCredentials.class.getClassLoader());
    }

    public static final Parcelable.Creator<FacebookCredentials> CREATOR = new Parcelable.Creator<FacebookCredentials>() {
        @Override
        public FacebookCredentials createFromParcel(Parcel source) {
            return new FacebookCredentials(source);
        }

        @Override
        public FacebookCredentials[] newArray(int size) {
            return new FacebookCredentials[size];
        }
    };
}
