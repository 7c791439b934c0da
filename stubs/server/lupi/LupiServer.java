// Stand-in for the company's server behind the app's LupiApi, which cannot be had here: a small
// working server on this machine with a few users, their menus and company notices.
// Start: java stubs/server/lupi/LupiServer.java [port of base_url, 8089]
package lupi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class LupiServer {
  record User(String id, String username, String password, String firstname, String lastname,
      String company, String workgroup, int qrCode) {}

  interface Handler {
    String answer(HttpExchange exchange) throws IOException;
  }

  static final List<User> USERS = List.of(
      new User("7", "mario", "mario123", "Mario", "Rossi", "1", "3", 1),
      new User("8", "anna", "anna123", "Anna", "Bianchi", "2", "5", 0));
  static final Map<String, String> NOTICES = Map.of("1", "Office closed on 24 December");
  /** company to its menu: title, url, title, url... */
  static final Map<String, List<String>> MENUS = Map.of(
      "1", List.of("Ore lavorate", "https://reports.example.com/hours?company=1",
          "Ferie", "https://reports.example.com/holidays?company=1"),
      "2", List.of("Presenze", "https://reports.example.com/attendance?company=2"));
  static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
  static final Pattern ESCAPE = Pattern.compile("\\\\(u....|.)");

  /** session id to user id */
  static final Map<String, String> sessions = new ConcurrentHashMap<>();
  /** each timbratura recorded, field name to value */
  public static final List<Map<String, String>> timbrature = new CopyOnWriteArrayList<>();

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    handle(server, "/login", ex -> login(form(new String(ex.getRequestBody().readAllBytes(), UTF_8))));
    handle(server, "/home", ex -> home(form(ex.getRequestURI().getRawQuery())));
    handle(server, "/timbrature", ex -> timbratura(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
  }

  static String login(Map<String, String> form) {
    User user = USERS.stream().filter(u -> u.username.equals(form.get("username"))).findFirst().orElse(null);
    if (user == null || !user.password.equals(form.get("password"))) return answer(false, "Wrong user name or password", "");
    String session = UUID.randomUUID().toString();
    sessions.put(session, user.id);
    return answer(true, "Welcome " + user.firstname, ",\"session\":" + q(session) + ",\"data\":{\"id\":" + q(user.id)
        + ",\"firstname\":" + q(user.firstname) + ",\"lastname\":" + q(user.lastname) + ",\"company\":"
        + q(user.company) + ",\"workgroup\":" + q(user.workgroup) + ",\"qrCode\":" + user.qrCode + "}");
  }

  static String home(Map<String, String> query) {
    User user = byId(query.get("userid"));
    if (user == null || !user.id.equals(sessions.get("" + query.get("session")))) {
      return answer(false, "Session expired, please log in again", "");
    }
    List<String> menu = MENUS.get(user.company);
    StringBuilder data = new StringBuilder();
    for (int i = 0; i < menu.size(); i += 2) {
      data.append(i == 0 ? "" : ",").append("{\"title\":").append(q(menu.get(i)))
          .append(",\"url\":").append(q(menu.get(i + 1))).append('}');
    }
    return answer(true, null, ",\"adText\":" + q(NOTICES.get(user.company)) + ",\"data\":[" + data + "]");
  }

  /** Records a flat JSON object of strings (absent for null) and says what it recorded. */
  static String timbratura(String json) {
    Map<String, String> post = new HashMap<>();
    Matcher m = FIELD.matcher(json);
    while (m.find()) {
      post.put(m.group(1), ESCAPE.matcher(m.group(2)).replaceAll(e -> Matcher.quoteReplacement(switch (e.group(1)) {
        case "n" -> "\n";
        case "t" -> "\t";
        default -> e.group(1).length() == 5 ? "" + (char) Integer.parseInt(e.group(1).substring(1), 16) : e.group(1);
      })));
    }
    User user = byId(post.get("userid"));
    String type = post.get("type"), qr = post.get("qrcode"), note = post.get("note");
    if (user == null) return answer(false, "Malformed request: unknown user", "");
    if (!"1".equals(type) && !"2".equals(type)) return answer(false, "Unknown timbratura type " + type, "");
    timbrature.add(post);
    return answer(true, ("1".equals(type) ? "Check-in" : "Check-out") + " of " + user.firstname + " "
        + user.lastname + " recorded at " + post.get("latitude") + ", " + post.get("longitude")
        + (qr == null ? "" : " with QR code " + qr) + (note == null || note.isEmpty() ? "" : ", note: " + note), "");
  }

  static User byId(String id) {
    return USERS.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
  }

  static String answer(boolean success, String message, String more) {
    return "{\"success\":" + success + ",\"message\":" + q(message) + more + "}";
  }

  static void handle(HttpServer server, String path, Handler handler) {
    server.createContext(path, ex -> {
      byte[] bytes = handler.answer(ex).getBytes(UTF_8);
      ex.sendResponseHeaders(200, bytes.length);
      ex.getResponseBody().write(bytes);
      ex.close();
    });
  }

  static Map<String, String> form(String text) {
    Map<String, String> map = new HashMap<>();
    for (String pair : text == null ? new String[0] : text.split("&")) {
      String[] kv = pair.split("=", 2);
      if (kv.length == 2) map.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
    }
    return map;
  }

  static String q(String s) {
    if (s == null) return "null";
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
    return b.append('"').toString();
  }
}
