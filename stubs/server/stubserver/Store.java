package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

/**
 * The server's state, in memory: the seed catalogue (read only) and what the calls write.
 */
class Store {
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();   // phone → user
    final Map<String, User> sessions = new HashMap<>();      // ucode → user
    final Map<String, String> smsCodes = new HashMap<>();    // phone → last code sent
    final Map<String, byte[]> files = new HashMap<>();       // name → picture served at /files/name
    final List<House> houses = new ArrayList<>();
    final Map<String, Map<String, Object>> locks = new LinkedHashMap<>();   // eid → a lock or control box
    final List<Map<String, Object>> openings = new ArrayList<>();          // doors opened: 161 remote, 151 Bluetooth
    final Square.Board square;
    final List<Map<String, Object>> feedback = new ArrayList<>();   // what users sent with 35
    final List<Map<String, Object>> listings = new ArrayList<>(); // rent or sale offers (107)
    final List<JsonObject> cars = new ArrayList<>();              // cars registered (103)
    final Map<String, Integer> lit = new HashMap<>();                      // box eid → the user whose bind (1) lit its indicator
    final Map<String, String> takeovers = new HashMap<>();                 // 39's token → "user-id lock-eid"
    final List<String> lockBinds = new ArrayList<>();                      // bind tasks (2), "user-id qrcode": taskid = index + 1
    final Map<Integer, String> prepays = new HashMap<>();         // WeChat Pay orders: bill spiid → prepay id (Fees)
    final Map<Integer, Long> paid = new HashMap<>();              // bills paid, as WeChat Pay's server told: spiid → when
    final Map<String, Admin.State> admin = new HashMap<>();                // eid → a device's administration (Admin)
    final List<Repairs.Order> orders = new ArrayList<>();         // repair orders (77) and complaints (82)
    private final Random random = new SecureRandom();
    private int nextUserId = 10001;

    static class User {
        int id;
        String phone, pwd, uname, idcard, headurl, ucode, channel, uopenid;
        boolean loggedIn;
        final Map<String, Integer> notice = new LinkedHashMap<>();   // push setting: stype → stype_status
        final List<Map<String, Object>> devices = new ArrayList<>(); // the user's rows of the device list
    }

    /** A user's binding to a house: relation 0 owner, 1 family, 2 other; status 1 reviewing, 2 approved. */
    static class House {
        int chid, userId, relation, status;
        String cmid, building, unit, room;
        int household;        // for one invited (85): the chid of the binding whose family it joined
        String name, phone;   // the person's name and phone as bound or invited
    }

    Store(Path seedFile) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        if (Files.isDirectory(smsDir())) {   // the texts of an earlier run are gone: a code read is one this run sent
            try (Stream<Path> old = Files.list(smsDir())) {
                for (Path p : (Iterable<Path>) old::iterator) Files.delete(p);
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pictures").entrySet()) {
            files.put(e.getKey(), picture(e.getValue().getAsString()));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(o.get("phone").getAsString(), o.get("pwd").getAsString(), o.get("uname").getAsString());
            u.headurl = url(o.get("headurl").getAsString());
            for (JsonElement he : o.has("houses") ? o.getAsJsonArray("houses") : new com.google.gson.JsonArray()) {
                House h = new Gson().fromJson(he, House.class);
                h.chid = houses.size() + 1;
                h.userId = u.id;
                houses.add(h);
            }
            if (o.has("devices")) Devices.seed(u, o.getAsJsonArray("devices"));
        }
        Devices.seed(this);
        square = new Square.Board(this);
    }

    User newUser(String phone, String pwd, String uname) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.pwd = pwd;
        u.uname = uname;
        users.put(phone, u);
        return u;
    }

    /** Issues a new token for u; its previous token stops working. */
    String newSession(User u) {
        sessions.remove(u.ucode);
        u.ucode = String.format("%032x", new BigInteger(128, random));
        sessions.put(u.ucode, u);
        return u.ucode;
    }

    /** The SMS gateway: a new 6-digit code, written to target/sms/PHONE (-Dstub.sms). */
    void sendSms(String phone) throws IOException {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        Files.createDirectories(smsDir());
        Files.write(smsDir().resolve(phone), code.getBytes(StandardCharsets.UTF_8));
    }

    static Path smsDir() {
        return Paths.get(System.getProperty("stub.sms", "target/sms"));
    }

    boolean smsOk(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    List<House> housesOf(User u) {
        List<House> list = new ArrayList<>();
        for (House h : houses) if (h.userId == u.id || (h.userId == 0 && u.phone.equals(h.phone))) list.add(h);
        return list;
    }

    JsonObject community(String cmid) {
        for (JsonElement c : seed.getAsJsonArray("communities")) {
            if (c.getAsJsonObject().get("cmid").getAsString().equals(cmid)) return c.getAsJsonObject();
        }
        return null;
    }

    /** The absolute URL of a stored picture. */
    static String url(String name) {
        return StubServer.API + "/files/" + name;
    }

    /** Stores a picture and returns its URL (no '_': the app joins URLs with it). */
    String addPicture(byte[] data, String ext) {
        String name = "p" + (files.size() + 1) + "." + ext;
        files.put(name, data);
        return url(name);
    }

    /** A seed picture: a PNG filled with the given colour (#rrggbb). */
    private static byte[] picture(String color) throws IOException {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 320, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
