package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the servers behind the app's and the SDK's fixed hosts, on this machine. The URLs in the code stay
 * as written: a JVM-wide ProxySelector sends every request to two MockWebServers on 127.0.0.1 (https arrives as
 * "CONNECT host:443" then TLS with a certificate for the fixed hosts, http as "GET http://host/path"), and each
 * request goes to the handler registered for its host. Unregistered hosts answer 404.
 *
 * Order (see shared BUILD.md): routeAndTrust() before the Application starts (a test's @BeforeClass), start() and
 * stop() around each run.
 */
public final class StandInServers {

    /** Answers one request sent to a registered host. */
    public interface Handler {
        MockResponse serve(RecordedRequest request, String pathAndQuery);
    }

    private static final String[] HTTPS_HOSTS = {"api.example", "cdn.example", "config.example", "stat-api.example",
            "stats.example", "download.example", "api.m.taobao.com", "tool.egret-labs.org", "withdraw-api.example",
            "ss.adserver.example"};

    private static HeldCertificate certificate;
    private static volatile MockWebServer tlsProxy;
    private static volatile MockWebServer plainProxy;
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, BlockingQueue<RecordedRequest>> SEEN = new ConcurrentHashMap<>();
    private static final Set<String> CLOSED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private StandInServers() {
    }

    /** Routes every http(s) request to the stand-ins and trusts their certificate. Touches no okhttp3 class. */
    public static void routeAndTrust() throws Exception {
        HeldCertificate.Builder builder = new HeldCertificate.Builder();
        for (String host : HTTPS_HOSTS) {
            builder.addSubjectAlternativeName(host);
        }
        certificate = builder.build();
        File trustStore = File.createTempFile("stand-in-truststore", ".p12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("stand-in", certificate.certificate());
        try (OutputStream out = new FileOutputStream(trustStore)) {
            keyStore.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                MockWebServer server = "https".equalsIgnoreCase(uri.getScheme()) ? tlsProxy : plainProxy;
                if (server == null) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /** Starts both proxies; handlers and records of an earlier run are gone. */
    public static void start() throws IOException {
        HANDLERS.clear();
        SEEN.clear();
        CLOSED.clear();
        // started before they are published: the selector's getPort() on a new server would start it on the
        // calling thread (a request still under way from the Application's start)
        MockWebServer tls = new MockWebServer();
        tls.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        tls.setDispatcher(new RoutingDispatcher(true));
        tls.start();
        MockWebServer plain = new MockWebServer();
        plain.setDispatcher(new RoutingDispatcher(false));
        plain.start();
        tlsProxy = tls;
        plainProxy = plain;
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
    }

    public static void stop() throws IOException {
        if (tlsProxy != null) {
            tlsProxy.shutdown();
            plainProxy.shutdown();
        }
        tlsProxy = null;
        plainProxy = null;
    }

    public static void register(String host, Handler handler) {
        HANDLERS.put(host, handler);
    }

    /** The host drops every connection from now on. */
    public static void closed(String host) {
        CLOSED.add(host);
    }

    /** The next request that reached the host, or null after the timeout. */
    public static RecordedRequest take(String host, long timeoutMs) throws InterruptedException {
        return queue(host).poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private static BlockingQueue<RecordedRequest> queue(String host) {
        BlockingQueue<RecordedRequest> queue = SEEN.get(host);
        if (queue == null) {
            SEEN.putIfAbsent(host, new LinkedBlockingQueue<RecordedRequest>());
            queue = SEEN.get(host);
        }
        return queue;
    }

    private static class RoutingDispatcher extends Dispatcher {
        private final boolean tunnel;

        RoutingDispatcher(boolean tunnel) {
            this.tunnel = tunnel;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String target = request.getRequestLine().split(" ")[1];
            if ("CONNECT".equals(request.getMethod())) {
                String host = target.substring(0, target.lastIndexOf(':'));
                return CLOSED.contains(host)
                        ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : new MockResponse();
            }
            String host = request.getHeader("Host");
            if (host == null) {
                host = request.getHeader(":authority");
            }
            if (host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            String pathAndQuery = target;
            if (!target.startsWith("/")) {
                URI uri = URI.create(target);
                pathAndQuery = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            }
            if (CLOSED.contains(host)) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
            queue(host).add(request);
            Handler handler = HANDLERS.get(host);
            return handler == null ? new MockResponse().setResponseCode(404) : handler.serve(request, pathAndQuery);
        }

        @Override
        public MockResponse peek() {
            return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
        }
    }
}
