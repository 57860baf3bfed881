// Stand-in for the Twitter API server, on loopback: OAuth 1.0a request token, an authorisation page
// that shows a PIN, an access token only for that request token and PIN, the home timeline of the
// tweets it was started with (only for an access token it issued), and their profile images.
// twitter4j reaches it through the twitter4j.* settings of src/test/resources/twitter4j.properties.
// Signatures are not checked.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TwitterApiServer {
    private final HttpServer mServer;
    private final String mBase;
    private final File mFolder;
    private final JSONArray mTweets;
    private final SecureRandom mRandom = new SecureRandom();
    /** Request token to its PIN. */
    private final Map<String, String> mPins = new ConcurrentHashMap<>();
    /** Issued access tokens. */
    private final Map<String, String> mAccessTokens = new ConcurrentHashMap<>();
    private final AtomicInteger mImageRequests = new AtomicInteger();

    /**
     * @param tweets a JSON file of [{"screen_name", "text", "profile_image"}], the image a file
     *               in the same folder
     */
    public TwitterApiServer(int port, File tweets) throws IOException, JSONException {
        mFolder = tweets.getParentFile();
        mTweets = new JSONArray(new String(Files.readAllBytes(tweets.toPath()), StandardCharsets.UTF_8));
        mBase = "http://127.0.0.1:" + port;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                send(exchange, 500, e.toString());
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** How many profile images were served. */
    public int imageRequests() {
        return mImageRequests.get();
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        String token = params.get("oauth_token");
        File image = new File(mFolder, path.replace("/images/", ""));
        if (path.equals("/oauth/request_token")) {
            String requestToken = token();
            mPins.put(requestToken, String.valueOf(1000000 + mRandom.nextInt(9000000)));
            send(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + token()
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") && mPins.containsKey(token)) {
            // The PIN is shown at once, with none of the sign-in or approval step that Twitter
            // puts before it.
            send(exchange, 200, "<html><body><p>Enter this PIN in the app:</p><h1 id=\"pin\">"
                    + mPins.get(token) + "</h1></body></html>");
        } else if (path.equals("/oauth/access_token") && token != null
                && mPins.get(token).equals(params.get("oauth_verifier"))) {
            mPins.remove(token);
            String accessToken = "1-" + token();
            mAccessTokens.put(accessToken, token());
            send(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret="
                    + mAccessTokens.get(accessToken) + "&user_id=1&screen_name=stub");
        } else if (path.equals("/1.1/statuses/home_timeline.json") && mAccessTokens.containsKey(token)) {
            send(exchange, 200, timeline());
        } else if (path.startsWith("/images/") && image.isFile()) {
            mImageRequests.incrementAndGet();
            send(exchange, 200, Files.readAllBytes(image.toPath()));
        } else {
            // Every unmatched request gets 401 with code 89, a missing image or an unknown path
            // included, where Twitter answers an unknown resource with 404.
            send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
    }

    /**
     * Every call returns all the tweets in file order, ignoring count, since_id and max_id, with
     * ids 1000 + i, user ids 100 + i and one fixed created_at; Twitter instead returns a
     * newest-first page of distinct tweets.
     */
    private String timeline() throws JSONException {
        JSONArray statuses = new JSONArray();
        for (int i = 0; i < mTweets.length(); i++) {
            JSONObject tweet = mTweets.getJSONObject(i);
            // A file x.png is advertised as /images/x_normal.png, every dot getting the suffix,
            // and only names present in the folder are served, whereas Twitter serves both sizes.
            String image = tweet.getString("profile_image");
            // The API names the small image; "_normal" dropped gives the original.
            String imageUrl = mBase + "/images/" + image.replace(".", "_normal.");
            JSONObject user = new JSONObject()
                    .put("id", 100 + i)
                    .put("name", tweet.getString("screen_name"))
                    .put("screen_name", tweet.getString("screen_name"))
                    .put("profile_image_url", imageUrl)
                    .put("profile_image_url_https", imageUrl);
            statuses.put(new JSONObject()
                    .put("id", 1000 + i)
                    .put("created_at", "Wed Dec 16 12:00:00 +0000 2026")
                    .put("text", tweet.getString("text"))
                    .put("user", user));
        }
        return statuses.toString();
    }

    /** The OAuth parameters of the Authorization header, the query and a form body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring(6).split(",")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2) {
                    params.put(kv[0], decode(kv[1].replace("\"", "")));
                }
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(decode(kv[0]), decode(kv[1]));
            }
        }
        return params;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private String token() {
        return String.format("%032x", new java.math.BigInteger(128, mRandom));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
