// Stand-in for the app's own back-end: one local server (JDK com.sun.net.httpserver) on 127.0.0.1:47511 answering every API
// base of res/values/api.xml (events, locations, cameras, signs, rwis, floodgates, publicaccounts, eventfeedback, google) with the
// data of stubs/data, plus /version of each API, static content (/static) and icons (/icons). Started once per JVM.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReplacementServer {
    public static final int PORT = 47511;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    /** The API bases that answer GET /{api}/version. */
    public static final String[] APIS = {"events", "locations", "cameras", "signs", "rwis", "floodgates", "publicaccounts", "eventfeedback"};
    private static final String STARTED = "stubserver.started";
    private static HttpServer server;
    private static Map<String, Integer> appVersions;

    private ReplacementServer() { }

    /** Every API's handlers: one register call per API class. */
    private static void registerAll(HttpServer s) {
        for (String api : APIS) Http.context(s, "/" + api + "/version", (x, path) -> {
            if (!Http.is(x, path, "GET")) throw Http.notFound(x);
            Http.ok(x, Http.obj("majorVersion", majorVersion(api), "minorVersion", 0));
        });
        EventsApi.register(s);
        LocationsApi.register(s);
        CamerasApi.register(s);
        SignsApi.register(s);
        RwisApi.register(s);
        FloodgatesApi.register(s);
        FeedbackApi.register(s);
        StaticContentApi.register(s);
        AccountsApi.register(s);
        TripsApi.register(s);
        GoogleApi.register(s);
        Http.context(s, "/", (x, path) -> { throw Http.notFound(x); });
    }

    /**
     * Starts the server once per JVM (later calls, also from another class loader such as a Robolectric sandbox, do nothing).
     * Its threads are daemons, so it never keeps a JVM alive.
     */
    public static synchronized void start() {
        if (server != null || System.getProperty(STARTED) != null) return;
        try {
            Http.dataDir();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
            registerAll(s);
            // HttpServer.start makes its dispatcher thread, which inherits daemon status from the thread that calls it.
            Thread starter = new Thread(s::start, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.setProperty(STARTED, BASE_URL);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Cannot start the replacement server on " + BASE_URL, e);
        }
    }

    /**
     * The major version an API reports: the system property stubserver.version.{api} when set (see setMajorVersion), else the
     * app's R.integer.tg{api}_major_api_version from src/main/res, else 1.
     */
    public static int majorVersion(String api) {
        String forced = System.getProperty("stubserver.version." + api);
        if (forced != null) return Integer.parseInt(forced.trim());
        return appVersions().getOrDefault(api, 1);
    }

    /** Makes an API report this major version (null: back to the app's own). A system property, so every class loader sees it. */
    public static void setMajorVersion(String api, Integer major) {
        if (major == null) System.clearProperty("stubserver.version." + api);
        else System.setProperty("stubserver.version." + api, String.valueOf(major));
    }

    private static synchronized Map<String, Integer> appVersions() {
        if (appVersions == null) {
            appVersions = new HashMap<>();
            Pattern p = Pattern.compile("<integer\\s+name=\"tg(\\w+?)_major_api_version\"\\s*>\\s*(\\d+)\\s*</integer>");
            Path values = Http.dataDir().getParent().getParent().resolve("src/main/res/values");
            if (Files.isDirectory(values)) try (DirectoryStream<Path> files = Files.newDirectoryStream(values, "*.xml")) {
                for (Path f : files) for (Matcher m = p.matcher(Files.readString(f)); m.find(); ) appVersions.put(m.group(1), Integer.parseInt(m.group(2)));
            } catch (IOException ignored) { }
        }
        return appVersions;
    }

    /** Runs the server alone until the process is stopped (from the project root: java -cp ... stubserver.ReplacementServer). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Replacement server on " + BASE_URL + " with data from " + Http.dataDir());
        new CountDownLatch(1).await();
    }
}
