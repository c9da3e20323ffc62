// Stand-in for the app's web service and files (SOAP methods, default data, logos, XML/HTML documents); NOT the real server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers by request PATH whatever host the request names (the app reaches it as an HTTP proxy).
 * All state is in memory; the data comes from plain text files in the data folder.
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 18089;
    static final String LOGO_BASE = "http://203.0.113.10/MoMoSy11/upload_image/";
    static final String LOGO_DIR = "/MoMoSy11/upload_image/";
    static final String ZIP_PATH = "/MoMoSy12/upload_image/100_gif.zip";
    static final String DEFAULTS_DIR = "/WebServices/Mobile/MobileDefault/";
    static final String DOC_DIR = "/WebServices/Mobile/xml/";
    static final String CARD_PATH = "/WebServices/Mobile/ci/azienda.html";
    static final String DEFAULT_COMPANIES = "/site/ws/default/default2.txt";
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final int PRODUCT_USER_ID = 133;
    record User(String name, String password, String guid) {}

    record Company(int id, String name, int category, float rating) {
        String logoFile() { return "company_" + id + ".png"; }
    }

    record Brand(int id, String name, Company company) {
        String logoFile() { return "brand_" + id + ".png"; }
    }

    private static HttpServer running;
    /** The paths asked of the stand-in, in order, so that a test can see what the app fetched. */
    public static final List<String> REQUESTS = java.util.Collections.synchronizedList(new ArrayList<>());

    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Company> companies = new LinkedHashMap<>();
    private final List<Brand> brands = new ArrayList<>();
    private final Map<String, Integer> versions = new HashMap<>();
    private final List<String> productLines = new ArrayList<>();
    private final Map<String, Float> logoRatings = new HashMap<>(); // logo file name -> rating (colour)
    private final Map<String, Long> points = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();
    private final Map<Integer, String> categoryNames = new HashMap<>();
    private byte[] zip; // the logo zip, made on first request

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Path.of(System.getProperty("standin.data", "stubs/server/data"));
        start(port, data, Executors.newFixedThreadPool(4));
        System.out.println("stand-in server on 127.0.0.1:" + port + " (data " + data + ")");
    }

    /** Starts the stand-in once per JVM; quiet when a running stand-in already holds the port. */
    public static synchronized void ensureStarted(int port, Path dataDir) {
        if (running != null) return;
        // Started from a daemon thread so that the server's dispatcher thread is a daemon too.
        Throwable[] failure = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                running = start(port, dataDir, Executors.newFixedThreadPool(4, r -> {
                    Thread w = new Thread(r, "standin-worker");
                    w.setDaemon(true);
                    return w;
                }));
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "standin-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        Throwable f = failure[0];
        if (f instanceof BindException && !isStandIn(port))
            throw new IllegalStateException("port " + port + " is taken by something else", f);
        if (f instanceof IOException e && !(f instanceof BindException)) throw new UncheckedIOException(e);
        if (f instanceof RuntimeException e) throw e;
        if (f instanceof Error e) throw e;
    }

    private static boolean isStandIn(int port) {
        try {
            URL url = new URL("http://127.0.0.1:" + port + DEFAULTS_DIR + "default_product.txt");
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() == 200 && new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("INSERT INTO Products");
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static HttpServer start(int port, Path dataDir, Executor executor) throws IOException {
        StandInServer s = new StandInServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", s::handle);
        server.setExecutor(executor);
        server.start();
        return server;
    }

    // ---------------------------------------------------------------- data

    StandInServer(Path dir) throws IOException {
        for (String[] f : rows(dir.resolve("users.txt"), "\\|", 3)) users.add(new User(f[0], f[1], f[2]));
        for (String[] f : rows(dir.resolve("companies.txt"), "\\|", 4)) {
            Company c = new Company(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), Float.parseFloat(f[3]));
            companies.put(c.id(), c);
            logoRatings.put(c.logoFile(), c.rating());
        }
        for (String[] f : rows(dir.resolve("brands.txt"), "\\|", 3)) {
            Company c = companies.get(Integer.parseInt(f[2]));
            if (c == null) throw new IllegalArgumentException("brand " + f[0] + " names unknown company " + f[2]);
            Brand b = new Brand(Integer.parseInt(f[0]), f[1], c);
            brands.add(b);
            logoRatings.put(b.logoFile(), c.rating());
        }
        for (String[] f : rows(dir.resolve("versions.txt"), "=", 2)) versions.put(f[0], Integer.parseInt(f[1]));
        int n = 0;
        for (String[] f : rows(dir.resolve("products.txt"), ":", 2)) {
            for (String word : f[1].trim().split("\\s+")) {
                String name = Character.toUpperCase(word.charAt(0)) + word.substring(1);
                productLines.add(String.format(Locale.ROOT, "INSERT INTO Products (_id,name,defaultLogo,categoryId,qnt,inList,userId,notes)"
                        + " VALUES (%s,%s,%s,%d,1,0,%d,'');", sql(String.format("d%03d", ++n)), sql(name), sql(word + ".png"),
                        Integer.parseInt(f[0]), PRODUCT_USER_ID));
            }
        }
        for (String[] f : rows(dir.resolve("categories.txt"), "\\|", 2)) categoryNames.put(Integer.parseInt(f[0]), f[1]);
    }

    /** Non-empty, non-# lines of a data file, split into exactly {@code fields} trimmed fields. */
    private static List<String[]> rows(Path file, String separator, int fields) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] f = line.split(separator, fields);
            if (f.length != fields) throw new IllegalArgumentException(file + ": bad line: " + line);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            out.add(f);
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            REQUESTS.add(path);
            String method = ex.getRequestMethod();
            if (path == null) send(ex, 404, "text/plain", "not found\n");
            else if (method.equals("POST") && path.endsWith(".php")) soap(ex);
            else if (method.equals("GET")) get(ex, path, query(ex.getRequestURI()));
            else send(ex, 404, "text/plain", "not found\n");
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "stand-in error: " + e + "\n");
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        switch (path) {
            case DEFAULTS_DIR + "default_product.txt" -> send(ex, 200, "text/plain", lines(productLines));
            case DEFAULTS_DIR + "default_brand.txt" -> send(ex, 200, "text/plain", defaultBrand());
            case ZIP_PATH -> send(ex, 200, "application/zip", zip());
            case DEFAULT_COMPANIES -> send(ex, 200, "text/xml", companiesXml(new ArrayList<>(companies.values())));
            case DOC_DIR + "search.xml" -> send(ex, 200, "text/xml", searchXml(q.getOrDefault("string", ""), intOr(q.get("category"), -1)));
            case DOC_DIR + "azienda.xml" -> send(ex, 200, "text/xml", companyXml(company(q.get("id"))));
            case DOC_DIR + "competitors.xml" -> send(ex, 200, "text/xml", competitorsXml(q.getOrDefault("id", ""), q.get("category")));
            case CARD_PATH -> send(ex, 200, "text/html", cardHtml(company(q.get("id")), q.get("id")));
            default -> {
                String file = path.startsWith(LOGO_DIR) ? path.substring(LOGO_DIR.length()) : "";
                if (logoRatings.containsKey(file)) send(ex, 200, "image/png", png(file));
                else send(ex, 404, "text/plain", "not found\n");
            }
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() == null) return q;
        for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Scheme and authority of the request (the host the app named), used for document addresses. */
    private static String origin(HttpExchange ex) {
        URI u = ex.getRequestURI();
        if (u.getRawAuthority() != null) return "http://" + u.getRawAuthority();
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    // ---------------------------------------------------------------- SOAP

    private void soap(HttpExchange ex) throws IOException {
        Element call;
        Map<String, String> p = new HashMap<>();
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Element envelope = f.newDocumentBuilder().parse(in).getDocumentElement();
            Element body = firstElement(envelope, "Body");
            call = body == null ? null : firstElement(body, null);
            if (call == null) throw new IllegalArgumentException("no method element in the SOAP body");
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element e) p.put(local(e), e.getTextContent());
        } catch (Exception e) {
            fault(ex, "bad SOAP request: " + e.getMessage());
            return;
        }
        String method = local(call);
        String origin = origin(ex);
        String result = switch (method) {
            case "mobile_login" -> login(p.get("username"), p.get("password"));
            case "mobile_version" -> version(p.get("version"));
            case "mobile_azienda_search" -> origin + DOC_DIR + "search.xml?string=" + enc(p.getOrDefault("string", ""))
                    + "&category=" + intOr(p.get("category"), -1);
            case "mobile_get_azienda" -> origin + DOC_DIR + "azienda.xml?id=" + enc(p.getOrDefault("id", ""));
            case "mobile_get_competitors" -> origin + DOC_DIR + "competitors.xml?id=" + enc(p.getOrDefault("id", ""))
                    + "&category=" + enc(p.getOrDefault("category", ""));
            case "mobile_CI_azienda" -> origin + CARD_PATH + "?id=" + enc(p.getOrDefault("id", ""));
            case "mobile_save_momosy" -> saveScore(p.getOrDefault("id", "-1"), p.get("punteggio"));
            default -> null;
        };
        if (result == null) {
            fault(ex, "unknown method " + method);
            return;
        }
        String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
        send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body><" + method + "Response xmlns=\"" + esc(ns) + "\"><" + method + "Result>" + esc(result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
    }

    private static void fault(HttpExchange ex, String why) throws IOException {
        send(ex, 500, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(why)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
    }

    private static String local(Element e) {
        String n = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
        return n.substring(n.indexOf(':') + 1);
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e && (localName == null || local(e).equals(localName))) return e;
        return null;
    }

    private String login(String username, String password) {
        for (User u : users)
            if (u.name().equals(username) && u.password().equals(password)) return u.guid();
        return "-1";
    }

    private String version(String sent) {
        int v = intOr(sent, 0);
        return versions.getOrDefault("data", 0) + "-updateProducts:" + (v >= versions.getOrDefault("products", 0))
                + ";updateBrands:" + (v >= versions.getOrDefault("brands", 0))
                + ";updateImages:" + (v >= versions.getOrDefault("images", 0));
    }

    private String saveScore(String user, String score) {
        long add;
        try {
            add = Math.round(Double.parseDouble(score == null ? "" : score.trim()));
        } catch (NumberFormatException e) {
            add = 0;
        }
        return Long.toString(points.merge(user, add, Long::sum));
    }

    // ---------------------------------------------------------------- documents

    private Company company(String id) {
        return companies.get(intOr(id, Integer.MIN_VALUE));
    }

    private String searchXml(String text, int category) {
        StringBuilder sb = new StringBuilder("<brands>");
        String needle = text.toLowerCase(Locale.ROOT);
        if (!needle.isEmpty()) {
            for (Company c : companies.values())
                if ((category == -1 || c.category() == category) && c.name().toLowerCase(Locale.ROOT).contains(needle))
                    item(sb, "brand", c.id(), c.name(), c, LOGO_BASE + c.logoFile(), 0);
            for (Brand b : brands)
                if ((category == -1 || b.company().category() == category) && b.name().toLowerCase(Locale.ROOT).contains(needle))
                    item(sb, "brand", b.id(), b.name(), b.company(), LOGO_BASE + b.logoFile(), b.company().id());
        }
        return sb.append("</brands>").toString();
    }

    private String companyXml(Company c) {
        StringBuilder sb = new StringBuilder("<brands>");
        if (c != null) {
            item(sb, "company", c.id(), c.name(), c, LOGO_BASE + c.logoFile(), null);
            for (Brand b : brands)
                if (b.company() == c) item(sb, "brand", b.id(), b.name(), c, LOGO_BASE + b.logoFile(), c.id());
        }
        return sb.append("</brands>").toString();
    }

    private String competitorsXml(String id, String category) {
        List<Company> list = new ArrayList<>();
        int cat = intOr(category, Integer.MIN_VALUE);
        for (Company c : companies.values())
            if (c.category() == cat && !Integer.toString(c.id()).equals(id.trim())) list.add(c);
        return companiesXml(list);
    }

    private static String companiesXml(List<Company> list) {
        StringBuilder sb = new StringBuilder("<companies>");
        for (Company c : list) item(sb, "company", c.id(), c.name(), c, LOGO_BASE + c.logoFile(), null);
        return sb.append("</companies>").toString();
    }

    private static void item(StringBuilder sb, String tag, int id, String name, Company c, String logoUrl, Integer idAzienda) {
        sb.append('<').append(tag).append("><id>").append(id).append("</id><name>").append(esc(name))
          .append("</name><rating>").append(c.rating()).append("</rating><category>").append(c.category())
          .append("</category><logo_url>").append(esc(logoUrl)).append("</logo_url>");
        if (idAzienda != null) sb.append("<idAzienda>").append(idAzienda).append("</idAzienda>");
        sb.append("</").append(tag).append('>');
    }

    private String cardHtml(Company c, String id) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        if (c == null) {
            return sb.append("Company not found</title></head><body><h1>Company not found</h1><p>No company with id ")
                     .append(esc(id == null ? "" : id)).append(" is known.</p></body></html>").toString();
        }
        boolean green = c.rating() >= 0;
        sb.append(esc(c.name())).append("</title></head><body><h1>").append(esc(c.name())).append("</h1>")
          .append("<p class=\"rating ").append(green ? "green" : "red").append("\">Rating: ").append(c.rating())
          .append(green ? " (green)" : " (red)").append("</p><p class=\"category\">Category: ").append(c.category())
          .append(' ').append(esc(categoryNames.getOrDefault(c.category(), "Other"))).append("</p><h2>Brands</h2><ul>");
        for (Brand b : brands)
            if (b.company() == c) sb.append("<li>").append(esc(b.name())).append("</li>");
        return sb.append("</ul></body></html>").toString();
    }

    private String defaultBrand() {
        List<String> out = new ArrayList<>();
        for (Company c : companies.values())
            out.add("INSERT INTO Companies (_id,companyName,companyPathIcon,companyLogoUrl,companyCatogery,rating) VALUES ("
                    + c.id() + "," + sql(c.name()) + "," + sql(c.logoFile()) + "," + sql(LOGO_BASE + c.logoFile()) + ","
                    + c.category() + "," + c.rating() + ");");
        for (Brand b : brands)
            out.add("INSERT INTO Brands (_id,brandPathUrl,brandLogoUrl,brandName,brandCategory,brandCompanyId) VALUES ("
                    + b.id() + "," + sql(b.logoFile()) + "," + sql(LOGO_BASE + b.logoFile()) + "," + sql(b.name()) + ","
                    + b.company().category() + "," + b.company().id() + ");");
        return out.size() + "\n" + lines(out);
    }

    // ---------------------------------------------------------------- pictures

    private synchronized byte[] zip() throws IOException {
        if (zip == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bytes)) {
                for (String file : logoRatings.keySet().stream().sorted().toList()) {
                    ZipEntry entry = new ZipEntry(file);
                    entry.setTime(1_700_000_000_000L); // fixed, so the zip is the same on every run
                    z.putNextEntry(entry);
                    z.write(png(file));
                    z.closeEntry();
                }
            }
            zip = bytes.toByteArray();
        }
        return zip;
    }

    /** A 48x48 solid square: green for a positive (or zero) company, red for a negative one. */
    private byte[] png(String file) {
        return pngCache.computeIfAbsent(file, f -> {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(logoRatings.get(f) >= 0 ? new Color(0x2E, 0x7D, 0x32) : new Color(0xC6, 0x28, 0x28));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    // ---------------------------------------------------------------- helpers

    private static String lines(List<String> list) {
        return list.isEmpty() ? "" : String.join("\n", list) + "\n";
    }

    private static int intOr(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String sql(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
