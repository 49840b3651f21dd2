/*
 * Loader that keeps and delivers the latest message for one job. Starting it creates a
 * ReplyHandler, which registers with the service through sendListen, and each message that handler
 * receives is copied and delivered as the loader's result. The last message is cached and
 * redelivered when loading starts again, and reset drops the handler and recycles the cache.
 */
package com.weltaza.astrq.jobs;

import android.content.Context;
import android.os.Message;
import android.support.v4.content.Loader;

import unnamed.Logger;

/*
 * A loader that receives messages from a job
 */
public class MessageLoader extends Loader<Message> {
    final class ReplyHandler extends JobSender {
        public ReplyHandler() {
            super(getContext());
            sendListen(getContext(), jobId, replyMessenger);
        }

        @Override
        public boolean handleMessage(Message message) {

            // After onReset clears replyHandler, messages still reaching an older handler are
            // ignored; the copy is needed because the looper recycles the original after dispatch.
            if (replyHandler == this) {
                deliverMessage(Message.obtain(message));
            }
            return true;
        }

        @Override
        protected boolean handleJobMessage(JobEventType msgType, JobEventType.JobEvent event) {
            //never used, messages are always received through the registered messenger
           return false;
        }
    }

    final JobId jobId;

    Message lastMessage;
    ReplyHandler replyHandler;

    public MessageLoader(Context context, JobId jobId) {
        super(context);
        this.jobId = jobId;
    }

    void deliverMessage(Message message) {
        if (!isAbandoned()) {
            if (lastMessage != null) {
                lastMessage.recycle();
            }
            lastMessage = message;
            deliverResult(message);
        }
    }

    @Override
    protected void onReset() {
        Logger.trace(this, "onReset");
        replyHandler = null;
        if (lastMessage != null) {
            lastMessage.recycle();
            lastMessage = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (lastMessage != null) {
            deliverResult(lastMessage);
        }


        if (replyHandler == null) {
            replyHandler = new ReplyHandler();
        }
    }
}
