/*
 * The constructor keeps no state, so sendTweet only creates an instance and drops it.
 */
package l.tweet;

public class Tweeter {
    public Tweeter(String message) {}

    public static void sendTweet() {
        new Tweeter("tweet!");
    }
}
