/* Stand-in for SMSSDK's EventHandler (the SMS service is not rebuilt here): told on the main
 * thread how an SMSSDK request ended. */
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
