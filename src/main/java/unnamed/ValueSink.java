/*
 * Callback that receives either an integer code or a text message.
 */
package unnamed;

public interface ValueSink {

    void onCode(int code);

    void onMessage(String msg);
}
