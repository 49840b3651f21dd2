package com.lorsatia.appsupport.versionCheck;

import android.os.Parcel;
import android.os.Parcelable;

public enum ResponseCode implements Parcelable {
    /*
     * Non http error codes
     */
    Unknown(-1),

    /*
     * standard HTTP codes
     */
    Ok(200),
    NoResponse(204),
    NotModified(304),
    BadRequest(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    Gone(410),
    InternalError(500),
    NotImplemented(501),

    /*
     * non-standard HTTP codes
     */
    DataIsRoamingOnly(10001),
    PendingServerResponse(10002);

    @SuppressWarnings("unused")
    public static final Creator<ResponseCode> CREATOR = new Creator() {
        @Override
        public ResponseCode createFromParcel(Parcel in) {
            return ResponseCode.values()[in.readInt()];
        }

        @Override
        public ResponseCode[] newArray(int size) {
            return new ResponseCode[size];
        }
    };
    private final int statusCode;

    ResponseCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public static ResponseCode fromHttpStatus(int status) {
        switch(status) {
            case 200:
                return Ok;
            case 204:
                return NoResponse;
            case 304:
                return NotModified;
            case 400:
                return BadRequest;
            case 401:
                return Unauthorized;
            case 403:
                return Forbidden;
            case 404:
                return NotFound;
            case 410:
                return Gone;
            case 500:
                return InternalError;
            case 501:
                return NotImplemented;
            default:
                return Unknown;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }
}
