/*
 * Runs the web app from src/main/webapp under /swc in an embedded Jetty on a free port, and gives
 * tests a Browser that talks to it over HTTP. start sets the static server and base once, and
 * every Browser builds its URLs from base, so start must run before any request. Each Browser
 * keeps its own cookie map, follows redirects by hand so that cookies set along the way are kept,
 * and records the final URL and status of its last request. signedIn combines a new Browser with a
 * login post.
 */
package com.obbenor.webchannel.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The war's own web.xml and struts.xml in an in-process Jetty, and a browser that keeps its
 * cookies and follows redirects.
 */
public class Storefront {
    private static Server server;
    /**
     * This field stays null until start runs.
     */
    private static String base;

    /**
     * Being synchronized and checking for an existing server, repeated calls from several test
     * classes start exactly one server.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        // Port 0 lets the system pick a free port. The real port is read back once the server has
        // started.
        server = new Server(0);
        WebAppContext app = new WebAppContext("src/main/webapp", "/swc");
        // Classes from the test classpath are loaded before those in the web app's own libraries.
        app.setParentLoaderPriority(true);
        // Only container jars named struts2-core-*.jar are scanned for web resources such as tag
        // library descriptors.
        app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts2-core-[^/]*\\.jar$");
        // The Jasper initializer lets the context compile JSPs. The instance manager below is what
        // it uses to create instances, and the starter bean runs the initializers when the context
        // starts.
        app.setAttribute("org.eclipse.jetty.containerInitializers",
                Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        app.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        app.addBean(new ServletContainerInitializersStarter(app), true);
        server.setHandler(app);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** A new browser session signed in as the seed user (password "password"). */
    public static Browser signedIn(String user) throws Exception {
        Browser b = new Browser();
        b.login(user, "password", false);
        return b;
    }

    /** A browser session: its own cookies. */
    public static class Browser {
        /**
         * Insertion order decides the order of the Cookie header. Setting an existing name again
         * replaces its value and keeps its place.
         */
        public final Map<String, String> cookies = new LinkedHashMap<String, String>();
        public String url;
        public int status;

        public String get(String path) throws Exception {
            return request("GET", base + path, null);
        }

        /** Posts the form fields given as name, value, name, value... */
        public String post(String path, String... fields) throws Exception {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            return request("POST", base + path, body.toString());
        }

        public String login(String user, String password, boolean rememberMe) throws Exception {
            // RememberMe is sent only when asked for; otherwise the field is left out entirely.
            return rememberMe ? post("/swc/login.do", "UserId", user, "Password", password, "RememberMe", "on")
                    : post("/swc/login.do", "UserId", user, "Password", password);
        }

        private String request(String method, String target, String body) throws Exception {
            // Each 3xx answer uses up one hop. After ten hops the loop ends and the request fails
            // with an exception.
            for (int hops = 0; hops < 10; hops++) {
                HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
                // Redirects are followed here rather than by the connection, so that the
                // Set-Cookie headers of each redirect response reach the cookie map.
                c.setInstanceFollowRedirects(false);
                c.setRequestMethod(method);
                // The header is rebuilt on every hop, so a cookie set by a redirect is sent on the
                // next request.
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> e : cookies.entrySet()) {
                    cookie.append(cookie.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
                }
                if (cookie.length() > 0) {
                    c.setRequestProperty("Cookie", cookie.toString());
                }
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = c.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                status = c.getResponseCode();
                List<String> setCookies = c.getHeaderFields().get("Set-Cookie");
                if (setCookies != null) {
                    for (String sc : setCookies) {
                        // Only the name=value before the first ';' is kept. Path, Domain and other
                        // attributes are ignored, so every cookie goes to every path. For example,
                        // "JSESSIONID=abc; Path=/swc" stores JSESSIONID as abc.
                        String pair = sc.split(";", 2)[0];
                        int eq = pair.indexOf('=');
                        // A cookie with max-age=0 (in any case) or an Expires at the epoch in this
                        // exact form counts as deleted and is removed.
                        boolean expired = sc.toLowerCase().contains("max-age=0") || sc.contains("Expires=Thu, 01-Jan-1970");
                        if (expired) {
                            cookies.remove(pair.substring(0, eq).trim());
                        } else {
                            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                }
                // This is set before the redirect check, so after the loop it holds the address
                // that gave the final answer.
                url = target;
                if (status / 100 == 3) {
                    // The Location is resolved against the current URL, so relative redirects
                    // work. Every 3xx continues as a GET without a body.
                    target = new URL(new URL(target), c.getHeaderField("Location")).toString();
                    method = "GET";
                    body = null;
                    continue;
                }
                // For error codes the body comes from the error stream, which can be null; the
                // read loop checks for that.
                InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; in != null && (n = in.read(buf)) > 0;) {
                    text.write(buf, 0, n);
                }
                return text.toString("UTF-8");
            }
            throw new IllegalStateException("too many redirects: " + target);
        }
    }
}
