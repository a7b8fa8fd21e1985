// Stand-in for the Crisp chat SDK's entry class (im.crisp:crisp-sdk, which no registry serves),
// under the obfuscated name the app uses. Crisp's chat service is not rebuilt: this keeps what the
// app sets (website id, token, user fields, segment, session data) and opens nothing.
package f.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static a_2 instance;

    private String websiteId;
    private String tokenId;

    /** The instance made by a(Context), or null before it. */
    public static a_2 e() {
        return instance;
    }

    /** Initializes the SDK for the application. */
    public static void a(Context context) {
        instance = new a_2();
    }

    /** Sets the website id the chat belongs to. */
    public void b(String websiteId) {
        this.websiteId = websiteId;
    }

    /** Sets the token that ties the chat session to the user. */
    public void a(String tokenId) {
        this.tokenId = tokenId;
    }

    /** The chat user: a(avatar), b(email), c(nickname), d(phone). */
    public static class b_2 {
        /**
         * Unlike the Crisp SDK, which passes these user fields on to the chat session, this stub
         * only keeps them in a static map.
         */
        static final Map<String, String> fields = new HashMap<>();

        public static void a(String avatar) {
            fields.put("avatar", avatar);
        }

        public static void b(String email) {
            fields.put("email", email);
        }

        public static void c(String nickname) {
            fields.put("nickname", nickname);
        }

        public static void d(String phone) {
            fields.put("phone", phone);
        }
    }

    /** The chat session: a(String) sets the segment, a(HashMap) the session data. */
    public static class a_3 {
        static String segment;
        static final Map<String, String> data = new HashMap<>();

        public static void a(String segment) {
            a_3.segment = segment;
        }

        public static void a(HashMap<String, String> data) {
            a_3.data.putAll(data);
        }
    }
}
