// Stand-in for JPush (not served by any registry): a push service; plain stand-in that lets the code run.
package cn.jpush.android.api;

/** A custom (silent) message. */
public class CustomMessage {
    public String message;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "'}";
    }
}
