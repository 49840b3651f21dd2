/*
 * Sends result codes with Bundle data across processes through a binder. Writing the object to a
 * Parcel passes a binder endpoint, and reading it back wraps that binder as a remote
 * IResultReceiver. Results that arrive on the local stub go to onReceiveResult, posted through
 * mHandler when one is set and otherwise called on the binder thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

public class CallbackReceiver implements Parcelable {

    final boolean isLocal;
    final Handler mHandler;
    IResultReceiver receiver;

    public static final Parcelable.Creator<CallbackReceiver> CREATOR
            = new Parcelable.Creator<CallbackReceiver>() {
        public CallbackReceiver createFromParcel(Parcel in) {
            return new CallbackReceiver(in);
        }

        public CallbackReceiver[] newArray(int size) {
            return new CallbackReceiver[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent writes create at most one stub, so every parcelled copy points
        // at the same endpoint. A receiver that was itself read from a parcel writes its existing
        // remote binder back out and creates no stub.
        synchronized (this) {
            if (receiver == null) {
                receiver = new ReceiverStub();
            }
            out.writeStrongBinder(receiver.asBinder());
        }
    }

    class ReceiverStub extends IResultReceiver.Stub {
        public void send(int resultCode, Bundle resultData) {
            if (mHandler != null) {
                mHandler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int code, Bundle data) {
            resultCode = code;
            resultData = data;
        }

        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    CallbackReceiver(Parcel in) {
        isLocal = false;
        mHandler = null;
        // Keeps the incoming binder as a proxy, so calling send on it runs the sender's stub in
        // the other process. mHandler stays null here.
        receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    /**
     * Does nothing by default; subclasses override it to handle the result code and data.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {

    }
}
