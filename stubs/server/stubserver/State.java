/*
 * Keeps the stub server's data in memory. The constructor reads seed.json from the classpath and
 * the region tree from src/main/assets/json.txt, a path relative to the working directory. It then
 * dates seeded jobs, posts and comments back from the current time, and gives every leaf district
 * the same seed street names. Ids the state assigns come from next(), one counter starting after
 * 1000, so they never repeat within one State, and addUser puts one welcome message per seed entry
 * at the front of msgs. pay settles a payment order once, appends its repayment to the loan or
 * purchase named by its target, and moves the shop order matched by that target, or by the sn
 * itself, from status "0" to "1". find, next, addUser, code and pay lock on the State, while the
 * lists themselves are plain ArrayLists.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * All data of the stub server, in memory: the seed catalogue (seed.json) and everything the
 * requests create. Public so that tests can read it and set things (e.g. {@link #pay(String)}).
 * Fields marked transient are kept here but left out of the JSON replies.
 */
public class State {
    public static final long DAY = 86400000L, CODE_TTL = 5 * 60 * 1000L;
    /** Size of the placeholder pictures the server draws. */
    public static final int PIC_SIZE = 300;

    public static class User {
        public String userId, mobile, nickname, name, identity, school, address, gender, headPic;
        public transient String password;
        public transient List<String> openIds = new ArrayList<>();
    }
    public static class Code { public String code; public long time; }
    public static class Address {
        public String id, consignee, area, phone, address, is_default, area_name;
        public transient String memberId;
    }
    public static class Collect { public String id, userId, productId; }
    public static class CartItem { public String cid, memberId, productId; public int quantity; }
    public static class Item { public String name, price, image, product_quantity; public transient String id; }
    public static class Order {
        public String id, sn, create_date, payment_date, bj, mobile, order_status, money, freight;
        public Address address;
        public List<Item> orderItems = new ArrayList<>();
        public transient String memberId;
    }
    public static class Card { public String id, bankName, cardNo; public transient String userId, bankType, mobile; }
    /** One repayment: amount and time (ms) as the app's HkList / BuyList read them. */
    public static class Repay { public String amount, createDate, repayTime; }
    public static class Loan {
        public String id, userId, name, identity, mobile, school, address, type;
        public double amount; public int days; public long created;
        public List<Repay> list = new ArrayList<>();
    }
    public static class Purchase {
        public String id, userId, productId, name, identity, mobile, school, address;
        public int stage; public double installment; public long created;
        public List<Repay> list = new ArrayList<>();
    }
    /** A payment order: kind "0" instalment purchase, "1" loan, "3" shop order (target = order sn). */
    public static class Payment { public String sn, kind, target, userId; public double amount; public boolean paid; public long time; }
    public static class Msg { public String id, msgTitle, msgContent, createDate, isList; public transient String userId; }
    public static class Pic { public String id, image, width, height; }
    public static class Post {
        public String id, userId, title, price, content, createDate;
        public List<Pic> picList = new ArrayList<>();
        public transient List<String> pics;
    }
    public static class Comment { public String id, postId, fromUserId, toUserId, content, createDate; public boolean read; }
    public static class Upload { public final String type; public final byte[] bytes; Upload(String t, byte[] b) { type = t; bytes = b; } }

    public static class Product { public String id, title, price, desc; public int tag; public List<String> pics, stages; }
    public static class Ad { public String type, pic, content, productId; }
    public static class Radio { public String id, title, pic, content; public boolean def; }
    /** The read-only catalogue of seed.json. */
    public static class Seed {
        public List<String> streetNames;
        public double stageFee, loanFee, overdueRate;
        public String wxAppId, mchId;
        public Map<String, String> freight;
        public List<Product> products;
        public List<Ad> ads;
        public List<Map<String, String>> jobs, banks, welcome;
        public Map<String, Object> help;
        public List<Radio> radios;
        public List<User> users;
        public List<Post> posts;
        public List<Comment> comments;
    }

    public final String base;
    public final Seed seed;
    public final Map<String, List<Map<String, String>>> streets = new HashMap<>();
    public final List<User> users = new ArrayList<>();
    public final Map<String, Code> codes = new HashMap<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<Collect> collects = new ArrayList<>();
    public final List<CartItem> carts = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    public final List<Loan> loans = new ArrayList<>();
    public final List<Purchase> purchases = new ArrayList<>();
    public final List<Payment> payments = new ArrayList<>();
    public final List<Msg> msgs = new ArrayList<>();
    public final List<Post> posts = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    /** Uploaded pictures by file name, served at base + "/upload/" + name. */
    public final Map<String, Upload> files = new HashMap<>();
    private int seq = 1000;

    State(String base) {
        this.base = base;
        seed = readSeed();
        long now = now();
        for (int i = 0; i < seed.jobs.size(); i++) {
            seed.jobs.get(i).put("createDate", String.valueOf(now - i * DAY));
        }
        for (User u : seed.users) {
            u.headPic = pic(u.headPic);
            addUser(u);
        }
        for (int i = 0; i < seed.posts.size(); i++) {
            Post p = seed.posts.get(i);
            p.createDate = String.valueOf(now - (i + 1) * DAY);
            for (String name : p.pics) {
                addPic(p, pic(name), PIC_SIZE, PIC_SIZE);
            }
            posts.add(0, p);
        }
        for (Comment c : seed.comments) {
            c.id = next();
            c.createDate = String.valueOf(now - DAY / 2);
            comments.add(c);
        }
        readStreets();
    }

    private static <T> T parse(Reader in, java.lang.reflect.Type type) {
        // transient fields (e.g. User.password) are read from the seed, unlike in the replies
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create().fromJson(in, type);
    }

    private static Seed readSeed() {
        try {
            try (Reader r = new InputStreamReader(State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
                return parse(r, Seed.class);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    /** Streets for every district of the app's region asset (src/main/assets/json.txt). */
    private void readStreets() {
        List<String> districts = new ArrayList<>();
        try (Reader r = Files.newBufferedReader(Paths.get("src/main/assets/json.txt"), StandardCharsets.UTF_8)) {
            collectLeaves(parse(r, new TypeToken<List<Map<String, Object>>>() { }.getType()), districts);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("json.txt not found", e);
        }
        for (String d : districts) {
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = 0; i < seed.streetNames.size(); i++) {
                Map<String, String> s = new LinkedHashMap<>();
                s.put("name", seed.streetNames.get(i));
                list.add(s);
            }
            streets.put(d, list);
        }
    }

    @SuppressWarnings("unchecked")
    private static void collectLeaves(List<Map<String, Object>> nodes, List<String> out) {
        for (Map<String, Object> n : nodes) {
            List<Map<String, Object>> sub = (List<Map<String, Object>>) n.get("subAddress");
            if (sub == null || sub.isEmpty()) {
                out.add(String.valueOf(n.get("id")));
            } else {
                collectLeaves(sub, out);
            }
        }
    }

    public synchronized String next() {
        return String.valueOf(++seq);
    }

    /** URL of the placeholder picture with this name. */
    public String pic(String name) {
        return base + "/pic/" + name + ".png";
    }

    void addPic(Post p, String url, int w, int h) {
        Pic pic = new Pic();
        pic.id = next();
        pic.image = url;
        pic.width = String.valueOf(w);
        pic.height = String.valueOf(h);
        p.picList.add(pic);
    }

    synchronized void addUser(User u) {
        if (u.userId == null) {
            u.userId = next();
        }
        if (u.headPic == null) {
            u.headPic = pic("head");
        }
        users.add(u);
        for (Map<String, String> w : seed.welcome) {
            Msg m = new Msg();
            m.id = next();
            m.userId = u.userId;
            m.msgTitle = w.get("title");
            m.msgContent = w.get("content");
            m.createDate = String.valueOf(now());
            m.isList = "1";
            msgs.add(0, m);
        }
    }

    /** The first element matching, or null. */
    public synchronized <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        return find(users, u -> mobile.equals(u.mobile));
    }

    public User user(String userId) {
        return find(users, u -> u.userId.equals(userId));
    }

    public Product product(String id) {
        return find(seed.products, p -> p.id.equals(id));
    }

    public Order order(String idOrSn) {
        return find(orders, o -> o.id.equals(idOrSn) || o.sn.equals(idOrSn));
    }

    public Loan loan(String id) {
        return find(loans, l -> l.id.equals(id));
    }

    public Purchase purchase(String id) {
        return find(purchases, p -> p.id.equals(id));
    }

    public Post post(String id) {
        return find(posts, p -> p.id.equals(id));
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String code(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    /**
     * Marks a payment order (or a shop order, by its sn) paid, as the payment's notify call would:
     * an order becomes "1" (to receive), a loan or instalment purchase gets the repayment.
     * Returns false for an unknown or already paid sn.
     */
    public synchronized boolean pay(String sn) {
        long now = now();
        Payment pay = find(payments, p -> p.sn.equals(sn));
        if (pay != null) {
            if (pay.paid) {
                return false;
            }
            pay.paid = true;
            pay.time = now;
            Repay r = new Repay();
            r.amount = money(pay.amount);
            if ("1".equals(pay.kind)) {
                r.repayTime = String.valueOf(now); // what HkList reads
                loan(pay.target).list.add(r);
            } else if ("0".equals(pay.kind)) {
                r.createDate = String.valueOf(now); // what BuyList reads
                purchase(pay.target).list.add(r);
            }
        }
        Order o = order(pay != null ? pay.target : sn);
        if (o != null && "0".equals(o.order_status)) {
            o.order_status = "1";
            o.payment_date = time(now);
            return true;
        }
        return pay != null;
    }

    /** True when a repayment of this loan / purchase was paid in the current month. */
    boolean paidThisMonth(String kind, String target) {
        String month = new SimpleDateFormat("yyyyMM").format(new Date(now()));
        return find(payments, p -> p.paid && p.kind.equals(kind) && p.target.equals(target)
                && new SimpleDateFormat("yyyyMM").format(new Date(p.time)).equals(month)) != null;
    }

    /**
     * Wall-clock time in ms. Read through java.time: Robolectric rewrites System.currentTimeMillis()
     * in the classes it loads (its fake clock), and the server keeps real time.
     */
    public static long now() {
        return Clock.systemUTC().millis();
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static int daysSince(long ms) {
        return (int) Math.floor((now() - ms) / (double) DAY);
    }

    static double paid(List<Repay> list) {
        double sum = 0;
        for (Repay r : list) {
            sum += Double.parseDouble(r.amount);
        }
        return sum;
    }

    static final Gson GSON = new Gson();
}
