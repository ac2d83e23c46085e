/*
 * Answers the app's API actions from the shared State rather than a real backend: each action,
 * found by name through has and run, reads the request's parameters, checks them against that
 * state, changes it and returns the reply data. No text message is sent and no pay service is
 * called: verification codes go only to the console, and payment requests are only recorded in the
 * state.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;

import stubserver.State.*;

/**
 * The API actions of the stub server: each one reads the request, checks it against the state,
 * changes the state and returns the reply's data (field names of the app's MapData and beans).
 */
final class Actions {
    /** A refused request: the reply's msg is "x_" + code (the codes of the app's ErrorUtils). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(int code) {
            super("x_" + code, null, false, false);
        }
    }

    interface Action {
        Object run(StubServer.Req r);
    }

    private static final String[] BORROWER = {"name", "identity", "mobile", "school", "address"};
    private final State s;
    private final Map<String, Action> map = new HashMap<>();
    private final Random random = new Random();

    boolean has(String action) {
        return map.containsKey(action);
    }

    Object run(StubServer.Req r) {
        return map.get(r.action).run(r);
    }

    private void on(String action, Action a) {
        map.put(action, a);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    Actions(State state) {
        s = state;
        // ---- account ----
        on("common/sendCode", r -> {
            String mobile = r.need("mobile");
            Code c = new Code();
            c.code = String.format("%06d", random.nextInt(1000000));
            c.time = State.now();
            s.codes.put(mobile, c);
            // The code is printed to the console instead of being sent to the phone as a text
            // message, so a tester reads it there before calling register, login, forget or
            // modifyMobile.
            System.out.println("[短信] " + mobile + " 验证码 " + c.code);
            return null;
        });
        on("common/register", r -> {
            String mobile = r.need("mobile"), nickname = r.need("nickname");
            if (s.userByMobile(mobile) != null) {
                throw new Fail(5);
            }
            checkCode(mobile, r.need("code"));
            if (nicknameTaken(nickname, null)) {
                throw new Fail(12);
            }
            User u = new User();
            fill(u, r, true, "mobile", "nickname", "password");
            s.addUser(u);
            return null;
        });
        on("common/login", r -> {
            String openId = r.opt("openId");
            if (openId.isEmpty()) {
                User u = s.userByMobile(r.need("mobile"));
                if (u == null || !r.need("password").equals(u.password)) {
                    throw new Fail(3);
                }
                return login(u, "0");
            }
            if (r.p.containsKey("mobile")) { // binds a phone to the third-party account
                String mobile = r.need("mobile");
                checkCode(mobile, r.need("code"));
                User u = s.userByMobile(mobile);
                if (u == null) {
                    u = new User();
                    u.mobile = mobile;
                    String nick = r.opt("nickname").isEmpty() ? "用户" : r.opt("nickname");
                    u.nickname = nicknameTaken(nick, null) ? nick + mobile.substring(mobile.length() - 4) : nick;
                    u.headPic = r.p.get("headPic");
                    u.gender = r.p.get("gender");
                    s.addUser(u);
                }
                for (User o : s.users) {
                    o.openIds.remove(openId);
                }
                u.openIds.add(openId);
                return login(u, "1");
            }
            for (User u : s.users) {
                if (u.openIds.contains(openId)) {
                    return login(u, "1");
                }
            }
            if (r.opt("nickname").isEmpty()) {
                throw new Fail(4);
            }
            return m("userinfo", m("bind", "0", "platform", "1"));
        });
        on("member/forget", r -> {
            User u = s.userByMobile(r.need("mobile"));
            String password = r.need("password");
            if (u == null) {
                throw new Fail(6);
            }
            if (r.p.containsKey("oldpassword")) {
                if (!r.need("oldpassword").equals(u.password)) {
                    throw new Fail(15);
                }
            } else {
                checkCode(u.mobile, r.need("code"));
            }
            u.password = password;
            return null;
        });
        on("member/modify", r -> {
            User u = user(r, "userId");
            String nick = r.opt("nickname");
            if (!nick.isEmpty() && nicknameTaken(nick, u)) {
                throw new Fail(12);
            }
            if (fill(u, r, false, "name", "nickname", "identity", "school", "address", "gender") == 0) {
                throw new Fail(2);
            }
            return null;
        });
        on("member/modifyMobile", r -> {
            User u = user(r, "userId");
            String mobile = r.need("mobile");
            User other = s.userByMobile(mobile);
            if (other != null && other != u) {
                throw new Fail(5);
            }
            checkCode(mobile, r.need("code"));
            u.mobile = mobile;
            return null;
        });
        on("common/uploadHead", r -> {
            User u = user(r, "userId");
            u.headPic = store(r.file("head"))[0];
            return null;
        });
        on("common/help", r -> m("help", s.seed.help));
        // ---- bank cards ----
        on("common/banklist", r -> m("list", s.seed.banks));
        on("member/bank/list", r -> {
            User u = user(r, "userId");
            return m("list", where(s.cards, c -> c.userId.equals(u.userId)));
        });
        on("member/bank/bind", r -> {
            User u = user(r, "userId");
            String bankType = r.need("bankType"), cardNo = r.need("cardNo").replace(" ", ""), mobile = r.need("mobile");
            if (s.find(s.cards, c -> c.cardNo.equals(cardNo)) != null) {
                throw new Fail(16);
            }
            Card c = new Card();
            c.bankName = found(s.find(s.seed.banks, b -> b.get("id").equals(bankType))).get("bankName");
            c.id = s.next();
            c.userId = u.userId;
            c.bankType = bankType;
            c.cardNo = cardNo;
            c.mobile = mobile;
            s.cards.add(c);
            return null;
        });
        on("member/bank/delete", r -> {
            User u = user(r, "userId");
            String id = r.need("id");
            if (!s.cards.removeIf(c -> c.id.equals(id) && c.userId.equals(u.userId))) {
                throw new Fail(2);
            }
            return null;
        });
        // ---- addresses ----
        on("common/findStreet", r -> {
            List<Map<String, String>> list = s.streets.get(r.need("areaId"));
            return m("list", list == null ? new ArrayList<>() : list);
        });
        on("member/allAddress", r -> m("list", addresses(user(r, "memberId").userId)));
        on("member/edit", r -> {
            User u = user(r, "memberId");
            String id = r.opt("addressId");
            Address a = id.isEmpty() ? new Address() : address(id, u);
            fill(a, r, true, "consignee", "phone", "area", "address");
            a.area_name = r.opt("areaName");
            if (id.isEmpty()) {
                a.id = s.next();
                a.memberId = u.userId;
                s.addresses.add(a);
            }
            boolean otherDefault = false;
            for (Address o : addresses(u.userId)) {
                otherDefault |= o != a && "1".equals(o.is_default);
            }
            boolean def = "1".equals(r.opt("isDefault")) || !otherDefault;
            if (def) {
                for (Address o : addresses(u.userId)) {
                    o.is_default = "0";
                }
            }
            a.is_default = def ? "1" : "0";
            return null;
        });
        on("member/remove", r -> {
            Address a = address(r.need("addressId"), null);
            s.addresses.remove(a);
            List<Address> rest = addresses(a.memberId);
            if ("1".equals(a.is_default) && !rest.isEmpty()) {
                rest.get(0).is_default = "1";
            }
            return null;
        });
        // ---- products, collections, cart, orders ----
        on("product/list", r -> {
            String uid = r.opt("userId"), tag = r.opt("tag"), cond = r.opt("condition").toLowerCase();
            return page(r, each(where(s.seed.products, p -> (tag.isEmpty() || tag.equals(String.valueOf(p.tag)))
                    && (p.title.toLowerCase().contains(cond) || p.desc.toLowerCase().contains(cond))), p -> product(p, uid, false)));
        });
        on("product/detail", r -> m("product", product(found(s.product(r.need("id"))), r.opt("userId"), true)));
        on("product/collect", r -> {
            User u = user(r, "userId");
            Product p = found(s.product(r.need("productId")));
            if (collected(u.userId, p.id)) {
                throw new Fail(17);
            }
            Collect c = new Collect();
            c.id = s.next();
            c.userId = u.userId;
            c.productId = p.id;
            s.collects.add(0, c);
            return null;
        });
        on("product/uncollect", r -> {
            User u = user(r, "userId");
            String pid = r.need("productId");
            s.collects.removeIf(c -> c.userId.equals(u.userId) && c.productId.equals(pid));
            return null;
        });
        on("product/collect/list", r -> {
            User u = user(r, "userId");
            return m("list", each(where(s.collects, c -> c.userId.equals(u.userId)), c -> {
                Map<String, Object> p = product(s.product(c.productId), null, false);
                p.remove("id"); // the app takes the row's productId
                return m("productId", c.productId, "product", p);
            }));
        });
        on("shop/addCart", r -> {
            User u = user(r, "memberId");
            for (String[] item : items(r.need("productId"))) {
                CartItem c = s.find(s.carts, o -> o.memberId.equals(u.userId) && o.productId.equals(item[0]));
                if (c == null) {
                    c = new CartItem();
                    c.cid = s.next();
                    c.memberId = u.userId;
                    c.productId = item[0];
                    s.carts.add(c);
                }
                c.quantity += Integer.parseInt(item[1]);
            }
            return null;
        });
        on("shop/cartList", r -> {
            User u = user(r, "memberId");
            return m("list", each(where(s.carts, c -> c.memberId.equals(u.userId)), c -> m("cid", c.cid,
                    "quantity", c.quantity, "product", product(s.product(c.productId), null, false))));
        });
        on("shop/removeCart", r -> {
            String cid = r.need("cartItemId");
            if (!s.carts.removeIf(c -> c.cid.equals(cid))) {
                throw new Fail(2);
            }
            return null;
        });
        on("shop/freight", r -> m("object", m("freight", freight(r.need("area")))));
        on("shop/createOrder", r -> {
            User u = user(r, "memberId");
            Address a = address(r.need("addressId"), u);
            Order o = new Order();
            o.id = s.next();
            long now = State.now();
            o.sn = "SN" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(now) + o.id;
            o.memberId = u.userId;
            o.create_date = State.time(now);
            o.order_status = "0";
            o.mobile = (String) s.seed.help.get("phone");
            o.address = State.GSON.fromJson(State.GSON.toJson(a), Address.class);
            o.freight = freight(a.area);
            double bj = State.round2(Double.parseDouble(r.opt("bj").isEmpty() ? "0" : r.opt("bj")));
            o.bj = State.money(bj);
            double sum = 0;
            for (String[] item : items(r.need("productId"))) {
                Product p = s.product(item[0]);
                Item i = new Item();
                i.id = p.id;
                i.name = p.title;
                i.price = p.price;
                i.image = s.pic(p.pics.get(0));
                i.product_quantity = item[1];
                o.orderItems.add(i);
                sum += Double.parseDouble(p.price) * Integer.parseInt(item[1]);
                s.carts.removeIf(c -> c.memberId.equals(u.userId) && c.productId.equals(p.id));
            }
            o.money = State.money(sum + Double.parseDouble(o.freight) + bj);
            s.orders.add(0, o);
            return m("sn", o.sn);
        });
        on("shop/orderList", r -> {
            User u = user(r, "memberId");
            return page(r, where(s.orders, o -> o.memberId.equals(u.userId)));
        });
        on("shop/orderDetail", r -> m("order", found(s.order(r.need("orderId")))));
        on("shop/operationOrder", r -> {
            Order o = found(s.order(r.need("orderId")));
            String op = r.need("operation");
            if ("2".equals(op)) {
                s.orders.remove(o);
            } else if ("3".equals(op)) {
                o.order_status = "3";
            } else {
                throw new Fail(2);
            }
            return null;
        });
        // ---- loans and instalment purchases ----
        on("borrow/borrowinfo", r -> {
            Loan l = new Loan();
            l.userId = user(r, "userId").userId;
            fill(l, r, true, BORROWER);
            l.amount = Double.parseDouble(r.need("money"));
            l.days = Integer.parseInt(r.need("timeLimite"));
            l.type = r.need("type");
            l.id = s.next();
            l.created = State.now();
            s.loans.add(0, l);
            return null;
        });
        on("borrow/list", r -> {
            User u = user(r, "userId");
            return m("list", each(where(s.loans, l -> l.userId.equals(u.userId)), l -> m("id", l.id, "money", loan(l).get("money"),
                    "repay", State.money(State.paid(l.list)), "state", loan(l).get("status"), "jkTime", String.valueOf(l.created))));
        });
        on("borrow/detail", r -> {
            Map<String, Object> d = loan(found(s.loan(r.need("id"))));
            d.remove("status");
            return m("borrowinfo", d);
        });
        on("pb/add", r -> {
            Purchase p = new Purchase();
            p.userId = user(r, "userId").userId;
            Product product = found(s.product(r.need("productId")));
            p.stage = Integer.parseInt(r.need("stage"));
            if (p.stage <= 0) {
                throw new Fail(2);
            }
            p.productId = product.id;
            fill(p, r, true, BORROWER);
            p.installment = installment(product, p.stage);
            p.id = s.next();
            p.created = State.now();
            s.purchases.add(0, p);
            return null;
        });
        on("pb/list", r -> {
            User u = user(r, "userId");
            return m("list", each(where(s.purchases, p -> p.userId.equals(u.userId)), p -> m("id", p.id,
                    "name", s.product(p.productId).title, "price", purchase(p).get("price"), "createDate", String.valueOf(p.created),
                    "stage", String.valueOf(p.stage), "state", purchase(p).get("state"))));
        });
        on("pb/detail", r -> {
            Map<String, Object> d = purchase(found(s.purchase(r.need("id"))));
            d.remove("state");
            return m("productborrow", d);
        });
        // ---- payments (paid only when State.pay(sn) is called) ----
        on("pay/alipay/borrow", r -> m("sn", payment("1", found(s.loan(r.need("borrowId"))).id, r).sn));
        on("pay/alipay/productBorrow", r -> m("sn", payment("0", found(s.purchase(r.need("pdId"))).id, r).sn));
        on("pay/weixin/prepay", r -> {
            String type = r.need("type"), id = r.need("id");
            String target = "1".equals(type) ? found(s.loan(id)).id : "0".equals(type) ? found(s.purchase(id)).id
                    : found("3".equals(type) ? s.order(id) : null).sn;
            Payment p = payment(type, target, r);
            String nonce = Long.toHexString(random.nextLong()), stamp = String.valueOf(State.now() / 1000);
            // The prepay id is made up here from the time stamp and the payment's sn; nothing is
            // asked of the WeChat Pay service, which would issue its own id.
            String prepayid = "wx" + stamp + p.sn;
            // The sign is the upper-case MD5 of these six fields alone, with no merchant key
            // appended, unlike WeChat Pay's own signing, which adds "&key=" and the merchant's API
            // key before hashing.
            String sign = StubServer.md5("appid=" + s.seed.wxAppId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + s.seed.mchId + "&prepayid=" + prepayid + "&timestamp=" + stamp).toUpperCase();
            return m("appid", s.seed.wxAppId, "mch_id", s.seed.mchId, "noncestr", nonce, "prepayid", prepayid,
                    "timestamp", stamp, "sign", sign);
        });
        // ---- messages ----
        on("msg/list", r -> {
            User u = user(r, "userId");
            return m("list", where(s.msgs, m -> m.userId.equals(u.userId)));
        });
        on("msg/delete", r -> {
            String id = r.need("id");
            if (!s.msgs.removeIf(m -> m.id.equals(id))) {
                throw new Fail(2);
            }
            return null;
        });
        on("msg/readMsg", r -> {
            User u = user(r, "userId");
            List<String> ids = Arrays.asList(r.opt("ids").split(",")); // "" when all are read already
            for (Msg m : s.msgs) {
                if (m.userId.equals(u.userId) && ids.contains(m.id)) {
                    m.isList = "0";
                }
            }
            return null;
        });
        on("member/readMsg", r -> {
            User u = user(r, "userId");
            for (Comment c : s.comments) {
                c.read |= u.userId.equals(c.toUserId);
            }
            return null;
        });
        on("member/msgcount", r -> m("msgcount", unread(user(r, "userId"))));
        // ---- banners, jobs, radio ----
        on("ads/list", r -> {
            String type = r.need("type");
            List<Object> list = new ArrayList<>();
            for (Ad a : s.seed.ads) {
                if (a.type.equals(type)) {
                    list.add(m("image", s.pic(a.pic), "content", a.content, "productId", a.productId));
                }
            }
            return m("list", list);
        });
        on("hr/list", r -> page(r, s.seed.jobs));
        on("video/default", r -> m("video", radio(found(s.find(s.seed.radios, v -> v.def)))));
        on("video/list", r -> m("list", each(s.seed.radios, this::radio)));
        // ---- second-hand market ----
        on("product/second/list", r -> page(r, posts(null)));
        on("product/second/myList", r -> page(r, posts(user(r, "userId").userId)));
        on("product/second/detail", r -> m("secondhandproduct", post(post(r.need("id"), null))));
        on("product/second/delete", r -> {
            Post p = post(r.need("productId"), user(r, "userId"));
            s.posts.remove(p);
            s.comments.removeIf(c -> c.postId.equals(p.id));
            return null;
        });
        on("product/second/publish", r -> {
            User u = user(r, "userId");
            String id = r.opt("productId");
            Post p = id.isEmpty() ? new Post() : post(id, u);
            p.title = r.need("title");
            p.price = r.need("price");
            p.content = r.need("content");
            List<String> names = new ArrayList<>();
            for (String n : r.files.keySet()) {
                if (n.matches("imageList\\d+")) {
                    names.add(n);
                }
            }
            names.sort((a, b) -> Integer.parseInt(a.substring(9)) - Integer.parseInt(b.substring(9)));
            for (String n : names) {
                String[] f = store(r.file(n));
                s.addPic(p, f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            }
            if (id.isEmpty()) {
                p.id = s.next();
                p.userId = u.userId;
                p.createDate = String.valueOf(State.now());
                s.posts.add(0, p);
            }
            return null;
        });
        on("product/second/deleteImage", r -> {
            List<String> ids = Arrays.asList(r.need("imageIds").split(","));
            boolean any = false;
            for (Post p : s.posts) {
                any |= p.picList.removeIf(pic -> ids.contains(pic.id));
            }
            if (!any) {
                throw new Fail(2);
            }
            return null;
        });
        on("product/second/comment/list", r -> {
            String pid = r.opt("productId"), from = r.opt("fromUserId");
            if (pid.isEmpty() && from.isEmpty()) {
                throw new Fail(2);
            }
            List<Object> list = each(where(s.comments, c -> pid.isEmpty() ? from.equals(c.fromUserId) || from.equals(c.toUserId)
                    : pid.equals(c.postId)), c -> m("content", c.content, "createDate", c.createDate,
                    "fromUser", person(c.fromUserId), "toUser", addressee(c.toUserId), "pic", firstPic(s.post(c.postId))));
            if (pid.isEmpty()) {
                Collections.reverse(list); // my messages: newest first
            }
            return page(r, list);
        });
    }

    // ---- helpers ----

    private User user(StubServer.Req r, String key) {
        return found(s.user(r.need(key)));
    }

    private void checkCode(String mobile, String code) {
        Code c = s.codes.get(mobile);
        if (c == null || !c.code.equals(code)) {
            throw new Fail(10);
        }
        if (State.now() - c.time > State.CODE_TTL) {
            throw new Fail(11);
        }
    }

    private boolean nicknameTaken(String nickname, User self) {
        return s.find(s.users, u -> u != self && nickname.equals(u.nickname)) != null;
    }

    private Map<String, Object> login(User u, String platform) {
        JsonObject info = State.GSON.toJsonTree(u).getAsJsonObject();
        info.addProperty("bind", "1");
        info.addProperty("platform", platform);
        return m("userinfo", info);
    }

    /** The count of comments to this user that are not read yet. */
    private Map<String, Object> unread(User u) {
        int unread = 0;
        for (Comment c : s.comments) {
            unread += u.userId.equals(c.toUserId) && !c.read ? 1 : 0;
        }
        return m("num", String.valueOf(unread));
    }

    /** Stores an uploaded picture; returns its URL, width and height. */
    private String[] store(StubServer.Part f) {
        String ext = f.filename != null && f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : ".jpg";
        String name = s.next() + ext;
        s.files.put(name, new Upload(f.type, f.data));
        int w = State.PIC_SIZE, h = State.PIC_SIZE;
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(f.data));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (java.io.IOException ignored) {
            // not a picture ImageIO reads: keeps the default size
        }
        return new String[]{s.base + "/upload/" + name, String.valueOf(w), String.valueOf(h)};
    }

    /** A member's addresses, the default one first. */
    private List<Address> addresses(String memberId) {
        List<Address> list = where(s.addresses, a -> a.memberId.equals(memberId));
        list.sort((a, b) -> "1".equals(b.is_default) ? 1 : "1".equals(a.is_default) ? -1 : 0);
        return list;
    }

    /** Sets the object's fields from these parameters (all needed, or those present); returns how many. */
    private static int fill(Object o, StubServer.Req r, boolean all, String... keys) {
        int n = 0;
        for (String k : keys) {
            if (all || r.p.containsKey(k)) {
                try {
                    o.getClass().getField(k).set(o, r.need(k));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                n++;
            }
        }
        return n;
    }

    /** The thing looked up, or x_2 when there is none. */
    private static <T> T found(T t) {
        if (t == null) {
            throw new Fail(2);
        }
        return t;
    }

    private static <T> List<T> where(List<T> list, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : list) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private static <T> List<Object> each(List<T> list, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : list) {
            out.add(f.apply(t));
        }
        return out;
    }

    private Address address(String id, User owner) {
        return found(s.find(s.addresses, a -> a.id.equals(id) && (owner == null || a.memberId.equals(owner.userId))));
    }


    private boolean collected(String userId, String productId) {
        return s.find(s.collects, c -> c.userId.equals(userId) && c.productId.equals(productId)) != null;
    }

    private double installment(Product p, int stage) {
        return State.round2(Double.parseDouble(p.price) * (1 + s.seed.stageFee * stage) / stage);
    }

    /**
     * A product as ShopBean / ProductBean, with isCollect for userId's collection (left out when
     * userId is null); full adds the stages and the HTML content of the detail page.
     */
    private Map<String, Object> product(Product p, String userId, boolean full) {
        List<Object> images = new ArrayList<>(), stages = new ArrayList<>();
        StringBuilder html = new StringBuilder("<h3>" + p.title + "</h3><p>" + p.desc + "</p>");
        for (String pic : p.pics) {
            images.add(m("image", s.pic(pic)));
            html.append("<p><img src=\"").append(s.pic(pic)).append("\" width=\"100%\"/></p>");
        }
        Map<String, Object> m = m("id", p.id, "title", p.title, "price", p.price, "imageList", images);
        if (userId != null) {
            m.put("isCollect", collected(userId, p.id) ? "1" : "0");
        }
        if (full) {
            for (String n : p.stages) {
                stages.add(m("stage", n, "price", State.money(installment(p, Integer.parseInt(n)))));
            }
            m.put("stageList", stages);
            m.put("content", html.toString());
        }
        return m;
    }

    /** "id,qty|id,qty" into {id, qty} pairs. */
    private List<String[]> items(String text) {
        List<String[]> list = new ArrayList<>();
        for (String item : text.split("\\|")) {
            String[] pq = item.split(",");
            if (pq.length != 2 || Integer.parseInt(pq[1]) <= 0) {
                throw new Fail(2);
            }
            found(s.product(pq[0]));
            list.add(pq);
        }
        return list;
    }

    /** Freight by the province of the area id (its first two digits). */
    private String freight(String area) {
        String f = s.seed.freight.get(area.length() >= 2 ? area.substring(0, 2) : area);
        return f != null ? f : s.seed.freight.get("default");
    }




    /** Overdue interest: the rate on what is left plus 10 a day. */
    private double overdue(double left, int days) {
        return left > 0 && days < 0 ? State.round2(left * s.seed.overdueRate / 100 - 10 * days) : 0;
    }

    private static String state(double left, int days) {
        return left == 0 ? "0" : days < 0 ? "2" : "1";
    }

    /** A loan as HkInfoBean: 30 days are free, longer terms cost loanFee a month. */
    private Map<String, Object> loan(Loan l) {
        double total = State.round2(l.amount * (1 + s.seed.loanFee * (l.days > 30 ? l.days / 30 : 0)));
        double left = Math.max(0, State.round2(total - State.paid(l.list)));
        int days = l.days - State.daysSince(l.created);
        return m("money", State.money(total), "residueMoney", State.money(left), "totalDays", String.valueOf(l.days),
                "residueDays", String.valueOf(days), "rate", State.money(s.seed.overdueRate), "all", State.money(overdue(left, days)),
                "status", state(left, days), "list", l.list);
    }

    /** An instalment purchase as BuyInfoBean: one instalment due every 30 days. */
    private Map<String, Object> purchase(Purchase p) {
        double total = State.round2(p.installment * p.stage);
        double left = Math.max(0, State.round2(total - State.paid(p.list)));
        int days = 30 * (p.list.size() + 1) - State.daysSince(p.created);
        int stages = left == 0 ? 0 : Math.max(1, p.stage - p.list.size());
        return m("price", State.money(total), "pic", s.pic(s.product(p.productId).pics.get(0)),
                "once", State.money(p.installment), "installment", State.money(p.installment), "surplus", State.money(left),
                "surplusStages", String.valueOf(stages), "surplusDays", String.valueOf(days), "rate", State.money(s.seed.overdueRate),
                "all", State.money(overdue(left, days)), "state", state(left, days), "list", p.list);
    }

    private Payment payment(String kind, String target, StubServer.Req r) {
        User u = user(r, "userId");
        double amount = Double.parseDouble(r.need("amount"));
        if (!"3".equals(kind) && s.paidThisMonth(kind, target)) {
            throw new Fail(20);
        }
        Payment p = new Payment();
        p.sn = "PAY" + s.next();
        p.kind = kind;
        p.target = target;
        p.userId = u.userId;
        p.amount = amount;
        s.payments.add(p);
        return p;
    }

    /** A post's author or a comment's writer as the app shows them. */
    private Map<String, Object> person(String userId) {
        User u = s.user(userId);
        return u == null ? null : m("nickname", u.nickname, "headPic", u.headPic);
    }

    /** The user a comment answers: the app names them unless it is the one signed in. */
    private Map<String, Object> addressee(String userId) {
        User u = s.user(userId);
        return u == null ? null : m("userId", u.userId, "nickname", u.nickname);
    }

    private Post post(String id, User owner) {
        return found(s.find(s.posts, p -> p.id.equals(id) && (owner == null || p.userId.equals(owner.userId))));
    }

    /** A post as Secondbean. */
    private Map<String, Object> post(Post p) {
        return m("id", p.id, "title", p.title, "price", p.price, "content", p.content, "createDate", p.createDate,
                "picList", p.picList, "user", person(p.userId));
    }

    private List<Object> posts(String userId) {
        return each(where(s.posts, p -> userId == null || p.userId.equals(userId)), this::post);
    }

    private static String firstPic(Post p) {
        return p == null || p.picList.isEmpty() ? "" : p.picList.get(0).image;
    }

    private Map<String, Object> radio(Radio v) {
        return m("title", v.title, "image", s.pic(v.pic), "url", s.base + "/video/" + v.id, "content", v.content);
    }

    private static Map<String, Object> page(StubServer.Req r, List<?> all) {
        int size = r.num("pageSize", 10), num = r.num("pageNum", 1);
        int from = Math.min((num - 1) * size, all.size()), to = Math.min(num * size, all.size());
        return m("list", new ArrayList<Object>(all.subList(Math.max(0, from), to)),
                "page", m("totalPage", (all.size() + size - 1) / size));
    }
}
