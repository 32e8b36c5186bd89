// Stands in for the app's REST server (the one api/RestApiService calls): its data and rules.
// Everything lives in memory; /backend/seed.json holds only the start-up data. Errors follow the
// app's BaseResponse convention: HTTP 200 with ResponseStatus {ErrorCode, Message}.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Loads the seed data once in the constructor, then answers each request through dispatch: it
 * finds the caller from the ss-id or ss-pid session cookie, runs the first route whose method and
 * pattern match (each "{}" segment becomes an entry of Req.args), and turns a Fail thrown by a
 * handler into an error map, or into null for image routes. Every kind of record takes its id from
 * the one shared nextId counter, so ids never repeat across kinds. Listings go through list(),
 * which reverses insertion order to give newest first, and then page(), which applies Offset and a
 * Limit that defaults to 20. An order's status moves from 0 to 1 on the payment notification, to 2
 * when shipped, to 3 when signed (which credits the seller), and to 100 when commented. Cancelling
 * sets 101 or 102, and a paid gratuity order (type 1) goes straight to 100 and credits the
 * receiver.
 */
final class Backend {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    // ---- what StubServer hands over and gets back

    static final class Req {
        String method, path, contentType;
        Map<String, String> query, cookies;
        byte[] body;
        final List<String> setCookies = new ArrayList<>();
        String[] args;
        User user;

        JsonNode json() {
            try {
                return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
            } catch (IOException e) {
                throw new Fail("BadRequest", "请求格式错误");
            }
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        int qi(String key) {
            return toInt(q(key));
        }

        int arg(int i) {
            return toInt(args[i]);
        }
    }

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    static final class Img {
        int width, height;
        String type;
        byte[] data;
    }

    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- the data

    static final class User {
        int id, headImage, background;
        String phone, password, thirdId, nickname, signature, city;
        boolean official;
        ObjectNode master; // the master application, RequestInfo as the app sends it
        long money, cashing, cashed, all; // wallet, in cents
        final Set<Integer> favorites = new HashSet<>();
    }

    static final class Product {
        int id, ownerId, type, price, stock, headImage;
        String name, description, unit, catagory, offlineAddress, createTime;
        boolean valid = true;
        List<String> labels = new ArrayList<>();
        List<Integer> images = new ArrayList<>();
    }

    static final class Order {
        int id, type, userId, ownerId, productId, quantity, productPrice, price, status, payType;
        String orderNumber, createTime, name, description, note, recipient, contact, address, payInfo, userComment;
    }

    static final class Event {
        int id, userId, refEventId;
        String content, createTime;
        boolean isPublic, deleted;
        List<Integer> images = new ArrayList<>();
        final Set<Integer> plus = new HashSet<>();
    }

    static final class Comment {
        int id, eventId, userId;
        String content, createTime;
    }

    static final class Dialog {
        int id, a, b; // user ids; 0 is the customer service
        final List<Map<String, Object>> messages = new ArrayList<>();
        final Set<Integer> unread = new HashSet<>();
    }

    static final class Owned {
        int userId;
        ObjectNode data;
    }

    static final class Course {
        int id, userId, price, cover;
        String unit, title, introduce;
        List<Integer> images = new ArrayList<>();
        final Map<Integer, JsonNode> requests = new HashMap<>(); // by user id
    }

    static final class Video {
        int id, cover, playCount;
        String title, description, url, createTime;
    }

    private final String baseUrl;
    private int nextId = 100;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Img> images = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    private final Map<Integer, String> labels = new LinkedHashMap<>();
    private final List<JsonNode> ads = new ArrayList<>();
    private final ObjectNode version;
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Event> events = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final List<int[]> follows = new ArrayList<>(); // {id, fan, star}
    private final List<Dialog> dialogs = new ArrayList<>();
    private final Map<Integer, Owned> addresses = new LinkedHashMap<>();
    private final Map<Integer, Owned> cards = new LinkedHashMap<>();
    private final List<Map<String, Object>> withdrawals = new ArrayList<>();
    private final Map<Integer, Course> courses = new LinkedHashMap<>();
    private final Map<Integer, Video> videos = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(); // the latest code sent to each phone
    private final SecureRandom random = new SecureRandom();

    Backend(String baseUrl) {
        this.baseUrl = baseUrl;
        JsonNode seed;
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            seed = JSON.readTree(Objects.requireNonNull(in, "/backend/seed.json not on the class path"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        version = (ObjectNode) seed.get("version");
        version.forEach(v -> ((ObjectNode) v).put("Url", absolute(v.path("Url").asText())));
        for (JsonNode n : seed.path("images")) images.put(n.get("Id").asInt(), image(Base64.getDecoder().decode(n.get("Png").asText()), "image/png"));
        for (JsonNode n : seed.path("categories")) categories.put(n.get("Id").asInt(), n.get("Name").asText());
        for (JsonNode n : seed.path("labels")) labels.put(n.get("Id").asInt(), n.get("Name").asText());
        seed.path("ads").forEach(ads::add);
        for (JsonNode n : seed.path("users")) {
            User u = new User();
            u.id = n.get("Id").asInt();
            u.nickname = n.path("Nickname").asText();
            u.city = n.path("City").asText();
            u.signature = n.path("Signature").asText("");
            u.official = n.path("Official").asBoolean();
            u.headImage = n.path("HeadImage").asInt();
            u.phone = n.path("Phone").asText(null);
            u.password = n.path("Password").asText(null);
            JsonNode master = n.path("Master");
            if (master.isObject()) {
                u.master = newMaster(u, master.deepCopy(), master.path("Status").asInt(3));
                if (master.has("Result")) u.master.put("Result", master.get("Result").asText());
            }
            users.put(u.id, u);
        }
        for (JsonNode n : seed.path("events")) newEvent(n.get("UserId").asInt(), n.get("Content").asText(), true, 0, List.of());
        for (JsonNode n : seed.path("courses")) {
            Course c = new Course();
            c.id = nextId++;
            c.userId = n.get("UserId").asInt();
            c.title = n.path("Title").asText();
            c.price = n.path("Price").asInt();
            c.unit = n.path("Unit").asText();
            c.introduce = n.path("Introduce").asText();
            c.cover = n.path("Cover").asInt();
            n.path("Images").forEach(i -> c.images.add(i.asInt()));
            courses.put(c.id, c);
        }
        for (JsonNode n : seed.path("videos")) {
            Video v = new Video();
            v.id = nextId++;
            v.title = n.path("Title").asText();
            v.description = n.path("Description").asText();
            v.url = absolute(n.path("Url").asText());
            v.cover = n.path("Cover").asInt();
            v.createTime = now();
            videos.put(v.id, v);
        }
        routes();
    }

    // ---- routing

    private interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        String method;
        Pattern pattern;
        boolean login, image;
        Handler handler;
    }

    private final List<Route> routeList = new ArrayList<>();

    /** path: "{}" matches one segment; login: the call needs a session. */
    private void on(String method, String path, boolean login, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile(Pattern.quote(path).replace("{}", "\\E([^/]+)\\Q"));
        r.login = login;
        r.handler = handler;
        routeList.add(r);
    }

    /** An image served at a URL that api/UrlBuilder builds; anything missing is a 404. */
    private void image(String path, Handler handler) {
        on("GET", path, false, handler);
        routeList.get(routeList.size() - 1).image = true;
    }

    /** A Map (JSON), an Img (image bytes) or null (not found). */
    Object dispatch(Req r) {
        Integer uid = sessions.get(r.cookies.getOrDefault("ss-id", ""));
        if (uid == null) uid = sessions.get(r.cookies.getOrDefault("ss-pid", ""));
        r.user = uid == null ? null : users.get(uid);
        for (Route route : routeList) {
            Matcher m = route.pattern.matcher(r.path);
            if (!route.method.equals(r.method) || !m.matches()) continue;
            r.args = new String[m.groupCount()];
            for (int i = 0; i < r.args.length; i++) r.args[i] = m.group(i + 1);
            try {
                if (route.login && r.user == null) throw new Fail("Unauthorized", "请先登录");
                return route.handler.handle(r);
            } catch (Fail f) {
                return route.image ? null : error(f.code, f.getMessage());
            }
        }
        return null;
    }

    private void routes() {
        // account
        on("POST", "/login.json", false, this::login);
        on("POST", "/register.json", false, this::register);
        on("POST", "/weiboLogin.json", false, r -> thirdPartyLogin(r, "weibo"));
        on("POST", "/wechatLogin.json", false, r -> thirdPartyLogin(r, "wechat"));
        on("POST", "/logout.json", false, r -> {
            sessions.remove(r.cookies.getOrDefault("ss-id", ""));
            sessions.remove(r.cookies.getOrDefault("ss-pid", ""));
            return ok();
        });
        on("POST", "/password.json", false, this::changePassword);
        on("POST", "/sms/code", false, this::sendSmsCode);
        // profiles and follows
        on("GET", "/users/{}/info", false, r -> myInfo(user(r.arg(0))));
        on("PUT", "/users/{}/info", true, r -> {
            User u = self(r);
            JsonNode j = r.json();
            if (j.hasNonNull("Nickname")) u.nickname = nonEmpty(j, "Nickname", "请输入昵称");
            if (j.hasNonNull("Signature")) u.signature = j.get("Signature").asText();
            return ok();
        });
        on("GET", "/users/{}/event", false, r -> chatInfo(user(r.arg(0)), r.user));
        on("POST", "/users/{}/headimage.json", true, r -> m("Id", self(r).headImage = upload(r)));
        on("POST", "/users/{}/background.json", true, r -> { self(r).background = upload(r); return ok(); });
        on("POST", "/follow.json", true, r -> follow(r.user, user(r.qi("StarId"))));
        on("DELETE", "/follow.json", true, r -> { follows.removeIf(f -> f[1] == r.user.id && f[2] == r.qi("StarId")); return ok(); });
        on("GET", "/fansList.json", false, r -> page(r, list(follows, f -> f[2] == r.qi("UserId")), this::fansView));
        on("GET", "/followList.json", false, r -> page(r, list(follows, f -> f[1] == r.qi("UserId")), this::fansView));
        // images
        image("/users/{}/headImage", r -> images.get(user(r.arg(0)).headImage));
        image("/users/{}/background", r -> images.get(user(r.arg(0)).background));
        image("/users/{}/mastercover", r -> {
            User u = user(r.arg(0));
            return u.master == null ? null : images.get(u.master.path("HeadImage").asInt());
        });
        on("POST", "/event/image.json", true, r -> m("Id", upload(r)));
        on("POST", "/upload/image.json", true, r -> m("Id", upload(r)));
        image("/event/image", r -> images.get(r.qi("ImageId")));
        image("/imageAds/{}/image.json", r -> ads.stream().filter(a -> a.path("Id").asInt() == r.arg(0))
                .findFirst().map(a -> images.get(a.path("Image").asInt())).orElse(null));
        image("/products/{}/headImage", r -> images.get(coverOf(product(r.arg(0)))));
        image("/products/{}/images/{}", r -> {
            Product p = product(r.arg(0));
            int id = r.arg(1);
            return images.get(id == 0 ? coverOf(p) : p.images.contains(id) || p.headImage == id ? id : -1);
        });
        image("/courseList/{}/cover", r -> images.get(course(r.arg(0)).cover));
        image("/courseList/{}/images/{}", r -> course(r.arg(0)).images.contains(r.arg(1)) ? images.get(r.arg(1)) : null);
        image("/videos/{}/cover", r -> images.get(video(r.arg(0)).cover));
        // start-up data
        on("GET", "/imageAds.json", false, r -> m("DataList", ads.stream()
                .map(a -> m("Id", a.path("Id").asInt(), "Url", a.path("Url").asText(), "Content", a.path("Content").asText()))
                .collect(Collectors.toList())));
        on("GET", "/version/android", false, r -> version.deepCopy());
        on("GET", "/catagoryList", false, r -> page(r, new ArrayList<>(categories.entrySet()), e -> m("Id", e.getKey(), "Name", e.getValue())));
        on("GET", "/labelList", false, r -> page(r, new ArrayList<>(labels.entrySet()), e -> m("Id", e.getKey(), "Name", e.getValue())));
        // products
        on("GET", "/products.json", false, this::productList);
        on("GET", "/products/{}.json", false, r -> m("Detail", productView(product(r.arg(0)), r.user, true)));
        on("POST", "/products", true, this::createProduct);
        on("DELETE", "/products/{}.json", true, r -> { products.remove(ownProduct(r, r.arg(0)).id); return ok(); });
        on("PUT", "/products/{}/valid", true, r -> { ownProduct(r, r.arg(0)).valid = Boolean.parseBoolean(r.q("IsValid")); return ok(); });
        on("PUT", "/favorites.json", true, r -> { r.user.favorites.add(product(r.qi("ProductId")).id); return ok(); });
        on("DELETE", "/favorites/{}.json", true, r -> { r.user.favorites.remove(r.arg(0)); return ok(); });
        on("GET", "/products/{}/comments", false, r -> page(r,
                list(orders.values(), o -> o.productId == r.arg(0) && o.type == 0 && o.userComment != null),
                o -> m("UserId", o.userId, "UserNickname", users.get(o.userId).nickname, "UserComment", o.userComment)));
        // orders
        on("POST", "/order/create", true, this::createOrder);
        on("POST", "/order/gratuity.json", true, this::createGratuity);
        on("GET", "/order/get", true, r -> orderView(partyOrder(r)));
        on("GET", "/orders/user", true, r -> {
            List<Integer> types = r.q("TypeList").isEmpty() ? List.of(0) : ints(r.q("TypeList"));
            return page(r, list(orders.values(), o -> o.userId == r.user.id && types.contains(o.type)), this::orderView);
        });
        on("GET", "/orders/owner", true, r -> page(r, list(orders.values(), o -> o.ownerId == r.user.id && o.type == 0), this::orderView));
        on("POST", "/order/pay/alipay", true, r -> {
            Order o = payable(r, 1);
            o.payInfo = String.format("partner=\"stub\"&seller_id=\"stub\"&out_trade_no=\"%s\"&subject=\"%s\"&body=\"%s\""
                            + "&total_fee=\"%.2f\"&notify_url=\"%sorder/pay/notify\"&service=\"mobile.securitypay.pay\""
                            + "&payment_type=\"1\"&_input_charset=\"utf-8\"",
                    o.orderNumber, o.name, o.name, o.price / 100.0, baseUrl);
            return m("PayInfo", o.payInfo);
        });
        on("POST", "/order/pay/wxpay", true, r -> {
            Order o = payable(r, 2);
            return m("APPID", "wxstub", "PARTNERID", "stub", "PrepayId", o.orderNumber,
                    "NonceStr", UUID.randomUUID().toString().replace("-", ""),
                    "TimeStamp", String.valueOf(System.currentTimeMillis() / 1000), "Sign", "stub");
        });
        // The payment provider's notification (out_trade_no = the order number); not an app call.
        on("POST", "/order/pay/notify", false, this::paid);
        on("POST", "/order/ship", true, r -> move(r, false, 1, 2));
        on("POST", "/order/sign", true, r -> {
            Order o = partyOrder(r);
            move(r, true, 2, 3);
            credit(users.get(o.ownerId), o.price);
            return ok();
        });
        on("POST", "/order/cancel", true, r -> {
            Order o = partyOrder(r);
            if (o.userId != r.user.id) throw new Fail("Forbidden", "只有买家可以取消订单");
            if (o.status != 0 && o.status != 1) throw new Fail("InvalidStatus", "订单已发货，不能取消");
            o.status = o.status == 0 ? 101 : 102;
            return ok();
        });
        on("POST", "/order/comment", true, r -> {
            Order o = partyOrder(r);
            String body = r.q("Body").trim();
            if (body.isEmpty()) throw new Fail("Required", "请输入评价内容");
            move(r, true, 3, 100);
            o.userComment = body;
            return ok();
        });
        // wallet, withdrawals, bank cards, addresses
        on("GET", "/wallet", true, r -> m("Money", r.user.money / 100, "Cashing", r.user.cashing / 100,
                "Cashed", r.user.cashed / 100, "All", r.user.all / 100));
        on("POST", "/cashRequest.json", true, this::withdraw);
        on("GET", "/cashRequestList", true, r -> page(r, list(withdrawals, w -> (int) w.get("UserId") == r.user.id), w -> w));
        on("GET", "/myBankCardList.json", true, r -> m("DataList", mine(cards, r.user)));
        on("PUT", "/myBankCardList.json", true, r -> m("Id", save(cards, r, 0, "CardNumber", "BankName", "Name")));
        on("POST", "/myBankCardList/{}", true, r -> { save(cards, r, r.arg(0), "CardNumber", "BankName", "Name"); return ok(); });
        on("DELETE", "/myBankCardList/{}", true, r -> { cards.remove(owned(cards, r, r.arg(0)).data.get("Id").asInt()); return ok(); });
        on("GET", "/myAddressList.json", true, r -> m("DataList", mine(addresses, r.user)));
        on("PUT", "/myAddressList.json", true, r -> { save(addresses, r, 0, "Recipient", "Contact", "Address"); return ok(); });
        on("POST", "/address.json", true, r -> {
            save(addresses, r, r.json().path("Id").asInt(), "Recipient", "Contact", "Address");
            return ok();
        });
        on("DELETE", "/address.json", true, r -> {
            addresses.remove(owned(addresses, r, r.qi("Id")).data.get("Id").asInt());
            return ok();
        });
        // events
        on("GET", "/events/recommend.json", false, r -> page(r, feed(e -> e.isPublic), e -> eventView(e, r.user)));
        on("GET", "/events/offical.json", false, r -> page(r, feed(e -> e.isPublic && users.get(e.userId).official), e -> eventView(e, r.user)));
        on("GET", "/events/user.json", false, r -> page(r,
                feed(e -> e.userId == r.qi("UserId") && (e.isPublic || r.user != null && r.user.id == e.userId)), e -> eventView(e, r.user)));
        on("POST", "/event.json", true, r -> {
            int ref = r.qi("RefEventId");
            if (ref != 0) event(ref);
            List<Integer> imgs = ints(r.q("Images")).stream().filter(images::containsKey).collect(Collectors.toList());
            if (r.q("Content").trim().isEmpty() && imgs.isEmpty() && ref == 0) throw new Fail("Required", "请输入内容");
            if (imgs.size() > 9) throw new Fail("TooManyImages", "最多9张图片");
            return m("Id", newEvent(r.user.id, r.q("Content"), !"false".equals(r.q("IsPublic")), ref, imgs).id);
        });
        on("DELETE", "/event.json", true, r -> {
            Event e = event(r.qi("EventId"));
            if (e.userId != r.user.id) throw new Fail("Forbidden", "只能删除自己的动态");
            e.deleted = true;
            return ok();
        });
        on("POST", "/event/plus.json", true, r -> { event(r.qi("EventId")).plus.add(r.user.id); return ok(); });
        on("DELETE", "/event/plus.json", true, r -> { event(r.qi("EventId")).plus.remove(r.user.id); return ok(); });
        on("GET", "/event/comments.json", false, r -> page(r, list(comments.values(), c -> c.eventId == r.qi("EventId")),
                c -> m("Id", c.id, "EventId", c.eventId, "Content", c.content, "NickName", users.get(c.userId).nickname,
                        "UserId", c.userId, "CreateTime", c.createTime)));
        on("POST", "/event/comment.json", true, r -> {
            Comment c = new Comment();
            c.eventId = event(r.qi("EventId")).id;
            c.content = r.q("Content").trim();
            if (c.content.isEmpty()) throw new Fail("Required", "请输入评论内容");
            c.id = nextId++;
            c.userId = r.user.id;
            c.createTime = now();
            comments.put(c.id, c);
            return ok();
        });
        on("DELETE", "/event/comment.json", true, r -> {
            Comment c = comments.get(r.qi("CommentId"));
            if (c == null) throw new Fail("NotFound", "评论不存在");
            if (c.userId != r.user.id && events.get(c.eventId).userId != r.user.id) throw new Fail("Forbidden", "只能删除自己的评论");
            comments.remove(c.id);
            return ok();
        });
        // dialogs and messages
        on("POST", "/sendMessage.json", true, this::sendMessage);
        on("GET", "/dialog.json", true, r -> page(r,
                list(dialogs, d -> d.a == r.user.id || d.b == r.user.id), d -> dialogView(d, r.user.id)));
        on("GET", "/message.json", true, r -> {
            Dialog d = dialog(r.user.id, r.qi("MemberId"), false);
            if (d == null) return page(r, List.of(), x -> x);
            d.unread.remove(r.user.id);
            List<Map<String, Object>> newest = new ArrayList<>(d.messages);
            java.util.Collections.reverse(newest);
            return page(r, newest, x -> x);
        });
        // masters, courses, videos
        on("GET", "/masterRequest.json", true, r -> m("RequestInfo", r.user.master == null ? null : masterRequestView(r.user.master)));
        on("POST", "/masterRequest.json", true, r -> {
            JsonNode info = r.json().path("RequestInfo");
            if (!info.isObject()) throw new Fail("Required", "请填写申请信息");
            nonEmpty(info, "Name", "请输入姓名");
            int status = r.user.master == null ? 0 : r.user.master.path("Status").asInt();
            if (status == 1 || status == 3) throw new Fail("AlreadyRequested", status == 1 ? "申请正在审核" : "您已经是高手");
            r.user.master = newMaster(r.user, (ObjectNode) info.deepCopy(), 1);
            return ok();
        });
        on("GET", "/masterList/random.json", false, r -> page(r, list(users.values(), this::isMaster), u -> masterView(u, r.user)));
        on("GET", "/courseList.json", false, r -> page(r, new ArrayList<>(courses.values()),
                c -> m("Id", c.id, "UserId", c.userId, "Price", c.price, "Unit", c.unit, "Title", c.title, "Introduce", c.introduce)));
        on("GET", "/courseList/{}", false, r -> {
            Course c = course(r.arg(0));
            return m("Id", c.id, "UserId", c.userId, "Price", c.price, "Unit", c.unit, "Title", c.title, "Introduce", c.introduce,
                    "ImageList", imgs(c.images), "IsRequested", r.user != null && c.requests.containsKey(r.user.id));
        });
        on("PUT", "/courseList/{}/request", true, r -> {
            Course c = course(r.arg(0));
            JsonNode j = r.json();
            nonEmpty(j, "Name", "请输入姓名");
            nonEmpty(j, "Phone", "请输入电话");
            if (c.requests.containsKey(r.user.id)) throw new Fail("AlreadyRequested", "您已报名");
            c.requests.put(r.user.id, j);
            return ok();
        });
        on("GET", "/videos.json", false, r -> page(r, new ArrayList<>(videos.values()), v -> m("Id", v.id,
                "CoverImage", img(v.cover), "Title", v.title, "Description", v.description, "PlayCount", v.playCount, "CreateTime", v.createTime)));
        on("GET", "/videos/{}", false, r -> {
            Video v = video(r.arg(0));
            v.playCount++;
            return m("Id", v.id, "PlayCount", v.playCount, "Description", v.description, "Title", v.title, "Url", v.url,
                    "CoverImage", img(v.cover), "CreateTime", v.createTime);
        });
    }

    // ---- account

    private Object login(Req r) {
        JsonNode j = r.json();
        User u = byPhone(j.path("UserName").asText());
        if (u == null || !j.path("Password").asText().equals(u.password)) throw new Fail("InvalidCredentials", "用户名或密码错误");
        return session(r, u);
    }

    private Object register(Req r) {
        JsonNode j = r.json();
        String phone = nonEmpty(j, "Phone", "请输入手机号");
        String password = nonEmpty(j, "Password", "请输入密码");
        checkSmsCode(j, phone);
        if (byPhone(phone) != null) throw new Fail("PhoneExists", "该手机号已注册");
        User u = newUser(phone);
        u.phone = phone;
        u.password = password;
        session(r, u);
        return m("UserId", u.id);
    }

    private Object thirdPartyLogin(Req r, String provider) {
        String thirdId = provider + ":" + nonEmpty(r.json(), "OpenId", "授权失败");
        User u = users.values().stream().filter(x -> thirdId.equals(x.thirdId)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(provider.equals("weibo") ? "微博用户" : "微信用户");
            u.thirdId = thirdId;
        }
        return session(r, u);
    }

    private Object changePassword(Req r) {
        JsonNode j = r.json();
        String phone = nonEmpty(j, "Phone", "请输入手机号");
        checkSmsCode(j, phone);
        User u = byPhone(phone);
        if (u == null) throw new Fail("NotFound", "该手机号未注册");
        u.password = nonEmpty(j, "NewPassword", "请输入新密码");
        return ok();
    }

    /**
     * The SMS service's stand-in (called by the SMSSDK stand-in): makes a 4-digit code for the phone,
     * keeps it as the one register and password change accept, and "sends" it: the code is written
     * to standard output and handed to the SMSSDK stand-in, which plays the phone.
     */
    private Object sendSmsCode(Req r) {
        String phone = r.q("Phone").trim();
        if (phone.isEmpty()) throw new Fail("Required", "请输入手机号");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS to +" + r.q("Zone") + " " + phone + ": verification code " + code);
        return m("Code", code);
    }

    private void checkSmsCode(JsonNode j, String phone) {
        if (!j.path("VerifyCode").asText().equals(smsCodes.get(phone))) throw new Fail("InvalidVerifyCode", "验证码错误");
    }

    private Map<String, Object> session(Req r, User u) {
        String id = UUID.randomUUID().toString(), pid = UUID.randomUUID().toString();
        sessions.put(id, u.id);
        sessions.put(pid, u.id);
        r.setCookies.add("ss-id=" + id + "; path=/; HttpOnly");
        r.setCookies.add("ss-pid=" + pid + "; path=/; HttpOnly");
        r.setCookies.add("ss-opt=perm; path=/; HttpOnly");
        return m("UserId", u.id, "IsMaster", isMaster(u));
    }

    private User newUser(String nickname) {
        User u = new User();
        u.id = nextId++;
        u.nickname = nickname;
        u.signature = "";
        u.city = "";
        users.put(u.id, u);
        return u;
    }

    private User byPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
    }

    // ---- profiles

    private boolean isMaster(User u) {
        return u.master != null && u.master.path("Status").asInt() == 3;
    }

    private String masterText(User u, String field) {
        return isMaster(u) ? u.master.path(field).asText(null) : null;
    }

    private Map<String, Object> myInfo(User u) {
        return m("Id", u.id, "Nickname", u.nickname, "Signature", u.signature, "HeadImage", img(u.headImage),
                "City", isMaster(u) ? masterText(u, "City") : u.city, "SimpleIntroduce", masterText(u, "SimpleIntroduce"),
                "Introduce", masterText(u, "Introduce"), "IsMaster", isMaster(u));
    }

    private Map<String, Object> chatInfo(User u, User viewer) {
        List<Event> own = list(events.values(), e -> !e.deleted && e.userId == u.id);
        return m("Id", u.id, "UserName", u.phone, "NickName", u.nickname,
                "FollowCount", list(follows, f -> f[1] == u.id).size(), "FansCount", list(follows, f -> f[2] == u.id).size(),
                "PublicEventCount", list(own, e -> e.isPublic).size(), "EventCount", own.size(), "IsFollow", follows(viewer, u));
    }

    private boolean follows(User fan, User star) {
        return fan != null && follows.stream().anyMatch(f -> f[1] == fan.id && f[2] == star.id);
    }

    private Object follow(User fan, User star) {
        if (fan.id == star.id) throw new Fail("Invalid", "不能关注自己");
        if (!follows(fan, star)) follows.add(new int[]{nextId++, fan.id, star.id});
        return ok();
    }

    private Map<String, Object> fansView(int[] f) {
        return m("Id", f[0], "UserId", f[1], "UserName", users.get(f[1]).nickname, "StarId", f[2], "StarName", users.get(f[2]).nickname);
    }

    private ObjectNode newMaster(User u, ObjectNode info, int status) {
        info.put("Id", nextId++).put("UserId", u.id).put("Status", status).put("CreateTime", now()).putNull("Result");
        return info;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> masterRequestView(ObjectNode info) {
        Map<String, Object> v = JSON.convertValue(info, LinkedHashMap.class);
        v.put("HeadImage", img(info.path("HeadImage").asInt()));
        v.put("Images", imgs(ints(info.path("Images").toString())));
        return v;
    }

    private Map<String, Object> masterView(User u, User viewer) {
        ObjectNode i = u.master;
        return m("Id", u.id, "Nickname", u.nickname, "FansCount", list(follows, f -> f[2] == u.id).size(),
                "WorkYears", i.path("WorkYears").asInt(), "City", i.path("City").asText(null), "Profession", i.path("Profession").asText(null),
                "Introduce", i.path("Introduce").asText(null), "SimpleIntroduce", i.path("SimpleIntroduce").asText(null),
                "CoverImage", img(i.path("HeadImage").asInt()), "Labels", JSON.convertValue(i.path("Labels"), List.class),
                "IsFollow", follows(viewer, u), "ImageList", imgs(ints(i.path("Images").toString())));
    }

    // ---- images

    private int upload(Req r) {
        List<Part> parts = StubServer.parseMultipart(r.contentType, r.body);
        if (parts.isEmpty() || parts.get(0).data.length == 0) throw new Fail("Required", "请选择图片");
        Part p = parts.get(0);
        int id = nextId++;
        images.put(id, image(p.data, p.type));
        return id;
    }

    private static Img image(byte[] data, String type) {
        Img i = new Img();
        i.data = data;
        i.type = type == null || type.isEmpty() ? "application/octet-stream" : type;
        try {
            java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
            if (b != null) {
                i.width = b.getWidth();
                i.height = b.getHeight();
            }
        } catch (Throwable ignored) {
            // not a picture this JDK can read: the size stays 0
        }
        return i;
    }

    private Map<String, Object> img(int id) {
        Img i = images.get(id);
        return i == null ? null : m("Id", id, "Height", i.height, "Width", i.width);
    }

    private List<Map<String, Object>> imgs(List<Integer> ids) {
        return ids.stream().map(this::img).filter(Objects::nonNull).collect(Collectors.toList());
    }

    // ---- products

    private Object productList(Req r) {
        User me = r.user;
        int owner = r.qi("FilterOwnerId");
        String name = r.q("FilterName").trim();
        boolean favorite = "true".equals(r.q("FilterFavorite"));
        if (favorite && me == null) throw new Fail("Unauthorized", "请先登录");
        List<String> wanted = List.of(r.q("FilterLabel").trim().split("[,，\\s]+"));
        String cat = r.q("FilterCatagory").trim();
        List<Product> found = list(products.values(), p ->
                (owner == 0 || p.ownerId == owner)
                        && (p.valid || me != null && me.id == p.ownerId)
                        && (name.isEmpty() || p.name.contains(name) || p.description != null && p.description.contains(name)
                        || p.labels.stream().anyMatch(l -> l.contains(name)))
                        && (!favorite || me.favorites.contains(p.id))
                        && (wanted.get(0).isEmpty() || p.labels.stream().anyMatch(wanted::contains))
                        && (cat.isEmpty() || cat.equals(p.catagory) || categories.entrySet().stream()
                        .anyMatch(e -> cat.equals(String.valueOf(e.getKey())) && e.getValue().equals(p.catagory))));
        return page(r, found, p -> productView(p, me, false));
    }

    private Map<String, Object> productView(Product p, User viewer, boolean detail) {
        User o = users.get(p.ownerId);
        Map<String, Object> v = m("Id", p.id, "Type", p.type, "Name", p.name, "Description", p.description, "Unit", p.unit,
                "Price", p.price, "Stock", p.stock, "Catagory", p.catagory, "Labels", p.labels, "Images", imgs(p.images),
                "HeadImage", img(coverOf(p)), "OfflineAddress", p.offlineAddress, "CreateTime", p.createTime,
                "IsValid", detail ? String.valueOf(p.valid) : p.valid,
                "FavoriteCount", list(users.values(), u -> u.favorites.contains(p.id)).size(),
                "IsFavorite", viewer != null && viewer.favorites.contains(p.id), "OwnerId", p.ownerId,
                "OwnerNickname", o.nickname, "OwnerProfession", masterText(o, "Profession"),
                "OwnerSimpleIntroduce", masterText(o, "SimpleIntroduce"), "OwnerHeadImage", img(o.headImage));
        if (detail) v.put("OwnerName", o.nickname);
        return v;
    }

    private Object createProduct(Req r) {
        JsonNode j = r.json();
        Product p = new Product();
        p.name = nonEmpty(j, "Name", "请输入商品名称");
        p.price = j.path("Price").asInt();
        if (p.price <= 0) throw new Fail("Required", "请输入价格");
        p.catagory = categories.get(j.path("Catagory").asInt());
        if (p.catagory == null) throw new Fail("Required", "请选择分类");
        p.id = nextId++;
        p.ownerId = r.user.id;
        p.type = j.path("Type").asInt();
        p.description = j.path("Description").asText(null);
        p.unit = j.path("Unit").asText(null);
        p.stock = j.path("Stock").asInt();
        p.offlineAddress = j.path("OfflineAddress").asText(null);
        p.images = list(ints(j.path("Images").toString()), images::containsKey);
        java.util.Collections.reverse(p.images);
        p.headImage = images.containsKey(j.path("HeadImage").asInt()) ? j.path("HeadImage").asInt() : 0;
        j.path("Label").forEach(l -> p.labels.add(l.asText()));
        p.createTime = now();
        products.put(p.id, p);
        return m("Id", p.id);
    }

    private int coverOf(Product p) {
        return p.headImage != 0 || p.images.isEmpty() ? p.headImage : p.images.get(0);
    }

    private Product ownProduct(Req r, int id) {
        Product p = product(id);
        if (p.ownerId != r.user.id) throw new Fail("Forbidden", "不是你的商品");
        return p;
    }

    // ---- orders

    private Object createOrder(Req r) {
        JsonNode j = r.json();
        Product p = product(j.path("ProductId").asInt());
        int quantity = j.path("Quantity").asInt();
        if (!p.valid) throw new Fail("Invalid", "商品已下架");
        if (quantity <= 0) throw new Fail("Invalid", "请选择数量");
        JsonNode address = owned(addresses, r, j.path("AddressId").asInt()).data;
        Order o = newOrder(r.user, p.ownerId, 0);
        o.productId = p.id;
        o.name = p.name;
        o.description = p.description;
        o.quantity = quantity;
        o.productPrice = p.price;
        o.price = p.price * quantity;
        o.note = j.path("Note").asText(null);
        o.recipient = address.path("Recipient").asText();
        o.contact = address.path("Contact").asText();
        o.address = address.path("Address").asText();
        return m("Id", o.id);
    }

    private Object createGratuity(Req r) {
        JsonNode j = r.json();
        User owner = user(j.path("OwnerId").asInt());
        if (owner.id == r.user.id) throw new Fail("Invalid", "不能打赏自己");
        int price = j.path("Price").asInt();
        if (price <= 0) throw new Fail("Invalid", "请输入金额");
        Order o = newOrder(r.user, owner.id, 1);
        o.name = "打赏";
        o.quantity = 1;
        o.productPrice = o.price = price;
        o.note = j.path("Comment").asText(null);
        return m("Id", o.id);
    }

    private Order newOrder(User buyer, int ownerId, int type) {
        Order o = new Order();
        o.id = nextId++;
        o.type = type;
        o.userId = buyer.id;
        o.ownerId = ownerId;
        o.createTime = now();
        o.orderNumber = o.createTime.replaceAll("\\D", "") + o.id;
        orders.put(o.id, o);
        return o;
    }

    private Map<String, Object> orderView(Order o) {
        return m("Id", o.id, "type", o.type, "Status", o.status, "OrderNumber", o.orderNumber, "CreateTime", o.createTime,
                "UserId", o.userId, "UserNickname", users.get(o.userId).nickname,
                "OwnerId", o.ownerId, "OwnerNickname", users.get(o.ownerId).nickname,
                "ProductId", o.productId, "Name", o.name, "Description", o.description, "ProductPrice", o.productPrice,
                "Quantity", o.quantity, "Price", o.price, "Note", o.note, "Recipient", o.recipient, "Contact", o.contact,
                "Address", o.address, "PayType", o.payType, "PayInfo", o.payInfo, "UserComment", o.userComment);
    }

    /** The order named by OrderId, if the caller is its buyer or seller. */
    private Order partyOrder(Req r) {
        Order o = orders.get(r.qi("OrderId"));
        if (o == null || (o.userId != r.user.id && o.ownerId != r.user.id)) throw new Fail("NotFound", "订单不存在");
        return o;
    }

    private Order payable(Req r, int payType) {
        Order o = partyOrder(r);
        if (o.userId != r.user.id) throw new Fail("Forbidden", "只有买家可以支付");
        if (o.status != 0) throw new Fail("InvalidStatus", "订单不是待支付状态");
        o.payType = payType;
        return o;
    }

    private Object paid(Req r) {
        String number = r.q("out_trade_no");
        if (number.isEmpty() && r.body.length > 0) {
            for (String pair : new String(r.body, java.nio.charset.StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("out_trade_no=")) number = StubServer.decode(pair.substring(13));
            }
        }
        String n = number.replace("\"", "");
        Order o = orders.values().stream().filter(x -> x.orderNumber.equals(n)).findFirst().orElse(null);
        if (o == null) throw new Fail("NotFound", "订单不存在");
        if (o.status == 0) {
            if (o.type == 1) {
                o.status = 100;
                credit(users.get(o.ownerId), o.price);
            } else {
                o.status = 1;
            }
        }
        return ok();
    }

    /** Moves the order from one status to the next; byBuyer says whose move it is. */
    private Object move(Req r, boolean byBuyer, int from, int to) {
        Order o = partyOrder(r);
        if ((byBuyer ? o.userId : o.ownerId) != r.user.id) throw new Fail("Forbidden", byBuyer ? "只有买家可以操作" : "只有卖家可以操作");
        if (o.status != from) throw new Fail("InvalidStatus", "订单状态不允许此操作");
        o.status = to;
        return ok();
    }

    private void credit(User u, int cents) {
        u.money += cents;
        u.all += cents;
    }

    // ---- wallet, cards, addresses

    private Object withdraw(Req r) {
        JsonNode j = r.json();
        JsonNode card = owned(cards, r, j.path("BankCardId").asInt()).data;
        int price = j.path("Price").asInt();
        if (price <= 0) throw new Fail("Invalid", "请输入金额");
        if (price * 100L > r.user.money) throw new Fail("NotEnoughMoney", "余额不足");
        r.user.money -= price * 100L;
        r.user.cashing += price * 100L;
        withdrawals.add(m("Id", nextId++, "UserId", r.user.id, "Price", price, "CardNumber", card.path("CardNumber").asText(),
                "BankName", card.path("BankName").asText(), "Name", card.path("Name").asText(), "Status", 1, "CreateTime", now()));
        return ok();
    }

    /** Adds (id 0) or updates one of the user's cards or addresses; returns its id. */
    private int save(Map<Integer, Owned> table, Req r, int id, String... required) {
        JsonNode j = r.json();
        ObjectNode data = JSON.createObjectNode();
        for (String f : required) data.put(f, nonEmpty(j, f, "请填写完整信息"));
        Owned o = id == 0 ? new Owned() : owned(table, r, id);
        if (id == 0) {
            o.userId = r.user.id;
            id = nextId++;
            table.put(id, o);
        }
        boolean isDefault = j.path("IsDefault").asBoolean() || mine(table, r.user).isEmpty();
        if (isDefault) mine(table, r.user).forEach(x -> x.put("IsDefault", false));
        o.data = data.put("Id", id).put("IsDefault", isDefault);
        return id;
    }

    private Owned owned(Map<Integer, Owned> table, Req r, int id) {
        Owned o = table.get(id);
        if (o == null || o.userId != r.user.id) throw new Fail("NotFound", table == cards ? "银行卡不存在" : "地址不存在");
        return o;
    }

    private List<ObjectNode> mine(Map<Integer, Owned> table, User u) {
        return table.values().stream().filter(o -> o.userId == u.id && o.data != null).map(o -> o.data).collect(Collectors.toList());
    }

    // ---- events

    private Event newEvent(int userId, String content, boolean isPublic, int ref, List<Integer> imgs) {
        Event e = new Event();
        e.id = nextId++;
        e.userId = userId;
        e.content = content;
        e.isPublic = isPublic;
        e.refEventId = ref;
        e.images = new ArrayList<>(imgs);
        e.createTime = now();
        events.put(e.id, e);
        return e;
    }

    private List<Event> feed(Predicate<Event> filter) {
        return list(events.values(), e -> !e.deleted && filter.test(e));
    }

    private Map<String, Object> eventView(Event e, User viewer) {
        return m("Id", e.id, "UserId", e.userId, "NickName", users.get(e.userId).nickname, "Content", e.content,
                "IsPublic", e.isPublic, "RefEventId", e.refEventId, "RefEvent", e.refEventId == 0 ? null : eventView(events.get(e.refEventId), viewer),
                "CommentCount", list(comments.values(), c -> c.eventId == e.id).size(),
                "RefCount", list(events.values(), x -> !x.deleted && x.refEventId == e.id).size(), "Images", e.images,
                "IsPlus", viewer != null && e.plus.contains(viewer.id), "PlusCount", e.plus.size(), "CreateTime", e.createTime);
    }

    // ---- dialogs and messages

    private Object sendMessage(Req r) {
        JsonNode j = r.json();
        String body = nonEmpty(j, "Body", "请输入发送内容");
        int type = j.path("Type").asInt();
        int to = type == 1 ? 0 : user(j.path("Reference").asInt()).id;
        if (to == r.user.id) throw new Fail("Invalid", "不能给自己发消息");
        Dialog d = dialog(r.user.id, to, true);
        d.messages.add(m("Id", nextId++, "UserId", r.user.id, "Body", body, "CreateTime", now(), "DialogId", d.id,
                "Type", type, "Reference", j.path("Reference").asInt()));
        d.unread.add(to);
        dialogs.remove(d);
        dialogs.add(d); // list() reads newest first
        return ok();
    }

    private Dialog dialog(int me, int member, boolean create) {
        for (Dialog d : dialogs) {
            if (d.a == me && d.b == member || d.a == member && d.b == me) return d;
        }
        if (!create) return null;
        Dialog d = new Dialog();
        d.id = nextId++;
        d.a = me;
        d.b = member;
        dialogs.add(d);
        return d;
    }

    private Map<String, Object> dialogView(Dialog d, int me) {
        int member = d.a == me ? d.b : d.a;
        Map<String, Object> last = d.messages.get(d.messages.size() - 1);
        return m("Id", d.id, "DialogId", d.id, "UserId", me, "MemberId", member,
                "MemberName", member == 0 ? "客服" : users.get(member).nickname,
                "LastMessageBody", last.get("Body"), "LastMessageTime", last.get("CreateTime"), "Unread", d.unread.contains(me));
    }

    // ---- lookups and helpers

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail("NotFound", "用户不存在");
        return u;
    }

    private User self(Req r) {
        if (r.arg(0) != r.user.id) throw new Fail("Forbidden", "只能修改自己的资料");
        return r.user;
    }

    private Product product(int id) {
        Product p = products.get(id);
        if (p == null) throw new Fail("NotFound", "商品不存在");
        return p;
    }

    private Event event(int id) {
        Event e = events.get(id);
        if (e == null || e.deleted) throw new Fail("NotFound", "动态不存在");
        return e;
    }

    private Course course(int id) {
        Course c = courses.get(id);
        if (c == null) throw new Fail("NotFound", "课程不存在");
        return c;
    }

    private Video video(int id) {
        Video v = videos.get(id);
        if (v == null) throw new Fail("NotFound", "视频不存在");
        return v;
    }

    private String absolute(String url) {
        return url.startsWith("/") ? baseUrl + url.substring(1) : url;
    }

    /** Newest first, for lists whose items were added in time order. */
    private static <T> List<T> list(Iterable<T> items, Predicate<T> filter) {
        List<T> out = new ArrayList<>();
        for (T t : items) if (filter.test(t)) out.add(0, t);
        return out;
    }

    private static <T> Map<String, Object> page(Req r, List<T> items, Function<T, ?> view) {
        int offset = Math.max(0, r.qi("Offset"));
        int limit = r.qi("Limit") > 0 ? r.qi("Limit") : 20;
        List<Object> rows = items.stream().skip(offset).limit(limit).map(view).collect(Collectors.toList());
        return m("DataList", rows, "Offset", offset, "Count", rows.size(), "TotalCount", items.size());
    }

    private static String nonEmpty(JsonNode j, String field, String message) {
        String v = j.path(field).asText("").trim();
        if (v.isEmpty() || j.path(field).isNull()) throw new Fail("Required", message);
        return v;
    }

    private static List<Integer> ints(String text) {
        List<Integer> out = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(text);
        while (m.find()) out.add(Integer.parseInt(m.group()));
        return out;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok() {
        return new LinkedHashMap<>();
    }

    static Map<String, Object> error(String code, String message) {
        return m("ResponseStatus", m("ErrorCode", code, "Message", message, "Errors", List.of()));
    }
}
