/*
 * Keeps every account, advert, product and trade in maps and counters on one instance, and each
 * handler that reads or changes them is synchronized on it, so test calls such as addAdvert,
 * balance or verifyCode see the same state as requests do. A request reaches a handler through
 * Routes; the handler reads its fields with params, str and num, finds the user from uid and
 * token, and answers through ok or refuse, both sent as HTTP 200 with the outcome in the body's
 * code. Money is held as whole cents and turned into dollars only on output: a 0.3f prize is
 * stored as 30 and sent as 0.3. A sign-in makes a new 32-hex-digit token from 16 random bytes and
 * replaces the old one, so an earlier token stops working. get_vc.do must come before register.do,
 * because registering uses the phone's code up.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gold box (com.calrenor.goldlib): accounts, balance and bills, adverts and tasks, the mall.
 *
 * <p>Every request is a form post (GsonRequest) with {@code uid}, {@code token}, {@code aid},
 * {@code v} and {@code params}, a JSON object of the request's own fields. Every reply is
 * {@code {"code":100,"msg":"","data":...}}; any other code is a refusal whose {@code msg} the app
 * shows. A request that needs a user is refused with code 201 unless uid and token are those of
 * the user's last sign-in.
 *
 * <p>State: users (phone, password, token, balance), the verify codes sent to phones (a test reads
 * them with {@link #verifyCode(String)}, as a user reads the SMS), income bill lines, the adverts
 * and tasks (which of them each user has done), the products and the users' trades. A new server
 * holds a few adverts and products; a test adds its own with {@link #addAdvert} and
 * {@link #addProduct}.
 * <ul>
 * <li>/user/get_vc.do {ac,tel,type}: sends (keeps) a new 6-digit code for the phone.</li>
 * <li>/user/register.do {ac,tel,pwd,vc,invite}: the code sent to tel must match; a phone signs up
 * once. Creates the user (balance 0) and signs it in: data {uid,token,status,uname,invite}. A
 * user's invite code is its uid; signing up with it pays the inviter the invite task's prize.</li>
 * <li>/user/login.do {ac,tel,pwd}: signs in with a new token; a wrong password or an unknown phone
 * is refused (code 205).</li>
 * <li>/user/change_pwd.do {oldPwd,newPwd}: the old password must match.</li>
 * <li>/balance/basic.do: data {current, today, total}: balance, today's and all income.</li>
 * <li>/balance/income_daily.do, /balance/income_total.do: today's bill lines and all of them,
 * newest first, data [{title,amount}].</li>
 * <li>/ad/banner.do {num}: the num newest adverts that are web pages, apps or invites;
 * /ad/list.do: data {list} all adverts; /ad/tlistgdbox.do: the task wall (apps, sign-up, invite,
 * open, supply info, video, ad network). Each advert carries utStatus 1 once the user has done it;
 * an ad-network task (type 12) names its network in pname.</li>
 * <li>/balance/earn.do {adId,adType,pname}: the user did the advert: its prize is added to the
 * balance and a bill line is written, once per advert and user; a repeat is answered with prize 0.
 * data {prize,current}.</li>
 * <li>/commodity/list {cid,type,num}; /commodity/intro; /commodity/buy {cid,num,phone}: the
 * balance must cover the price, the stock must last and a top-up (type 0, 1, 4) needs a phone; the
 * price is taken off the balance and a trade with its exchange code (and the phone) is written
 * (data {tradeId,current}), else refused (401, 402, 202);
 * /commodity/tradeHistoryList {ctId,num}: the user's trades, newest first;
 * /commodity/opened {tid,stid}: the code of that trade item has been shown.</li>
 * <li>/user/scinfo/get, /user/scinfo/update {school,scyear,utype,dept,dorm}: the user's college
 * info; the first update pays the supply-info task (type 10).</li>
 * <li>/ad/page/ID: the web page of advert ID; /ad/apk/ID.apk: the package of app advert ID (a
 * zip naming the app); /ad/video/ID.mp4: the video of video advert ID (stubs/server/video.mp4,
 * a second of one colour); /ad/img/cover-ID.png, logo-ID.png, product-CID.png:
 * their pictures, one colour each, from the id.</li>
 * </ul>
 */
public final class GoldArea implements Area {
    static final String VENDOR = "id.api.vendor.example";
    static final String SERVICE = "id.api.service.example";

    static final int OK = 100;
    static final int NOT_SIGNED_IN = 201;
    static final int BAD_INPUT = 202;
    static final int WRONG_CODE = 203;
    static final int TAKEN = 204;
    static final int WRONG_LOGIN = 205;
    static final int NO_SUCH = 301;
    static final int TOO_POOR = 401;
    static final int SOLD_OUT = 402;

    /** Advert types (the app's income types) that the task wall lists and that banners show. */
    private static final Set<Integer> TASK_TYPES = Set.of(2, 3, 7, 8, 10, 11, 12, 13);
    private static final Set<Integer> BANNER_TYPES = Set.of(1, 2, 7);
    /** Product types that go to a phone number (top-ups), which a buy must name. */
    private static final Set<Integer> PHONE_TYPES = Set.of(0, 1, 4);

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Map<String, User> usersByTel = new HashMap<String, User>();
    private final Map<String, String> sentCodes = new HashMap<String, String>();
    private final Map<Long, Advert> adverts = new LinkedHashMap<Long, Advert>();
    private final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
    private long nextUid = 10001;
    private long nextAdvertId = 1;
    private int nextCid = 1;
    private long nextTradeId = 1;
    private int nextItemId = 1;

    private static final class User {
        long uid;
        String tel;
        String ac;
        String pwd;
        String token;
        String invite;
        long cents;
        final List<Bill> bills = new ArrayList<Bill>();
        final Set<Long> done = new HashSet<Long>();
        final List<Trade> trades = new ArrayList<Trade>();
        Map<String, Object> college;
    }

    private static final class Bill {
        String title;
        long cents;
        long time;
    }

    private static final class Advert {
        long id;
        int type;
        String title;
        String content;
        long prizeCents;
        String packageName;
        String description;
        String pname = "";
    }

    private static final class Product {
        int cid;
        int type;
        String title;
        long priceCents;
        int restStock;
        int exchangedNum;
        String desc;
    }

    private static final class Trade {
        long tradeId;
        Product product;
        long priceCents;
        long time;
        int itemId;
        String code;
        int itemStatus = 1;
    }

    public GoldArea() {
        addAdvert(1, "Today's deals", 0.5f);
        addAdvert(2, "Note pad", 1.0f);
        addAdvert(7, "Invite a friend", 2.0f);
        addAdvert(10, "Tell us about your college", 0.3f);
        for (String network : new String[] {"admob", "uc_inter", "unity_video", "adcolony_video"}) {
            adverts.get(addAdvert(12, "Watch an ad (" + network + ")", 0.1f)).pname = network;
        }
        addAdvert(13, "Watch a Vungle ad", 0.1f);
        addProduct("Phone top-up 1 $", 1.0f, 100, 4);
        addProduct("Gift card 10 $", 10.0f, 20, 2);
    }

    @Override
    public void register(Routes routes) {
        routes.add(VENDOR, "/user/get_vc.do", this::sendCode);
        routes.add(SERVICE, "/user/register.do", this::register);
        routes.add(VENDOR, "/user/login.do", this::login);
        routes.add(VENDOR, "/user/change_pwd.do", this::changePassword);
        routes.add(VENDOR, "/balance/basic.do", this::balance);
        routes.add(SERVICE, "/balance/income_daily.do", r -> bills(r, true));
        routes.add(VENDOR, "/balance/income_total.do", r -> bills(r, false));
        routes.add(VENDOR, "/balance/earn.do", this::earn);
        routes.add(VENDOR, "/ad/banner.do", this::banners);
        routes.add(VENDOR, "/ad/list.do", this::advertList);
        routes.add(SERVICE, "/ad/tlistgdbox.do", this::tasks);
        routes.prefix(VENDOR, "/ad/page/", this::advertPage);
        routes.prefix(VENDOR, "/ad/img/", this::picture);
        routes.prefix(VENDOR, "/ad/apk/", this::apk);
        routes.prefix(VENDOR, "/ad/video/", this::video);
        routes.add(VENDOR, "/commodity/list", this::productList);
        routes.add(VENDOR, "/commodity/intro", this::intro);
        routes.add(VENDOR, "/commodity/buy", this::buy);
        routes.add(VENDOR, "/commodity/tradeHistoryList", this::tradeHistory);
        routes.add(SERVICE, "/commodity/opened", this::opened);
        routes.add(VENDOR, "/user/scinfo/get", this::collegeInfo);
        routes.add(VENDOR, "/user/scinfo/update", this::updateCollegeInfo);
    }

    /** Adds an advert (type: the app's income type) and returns its id. Web pages are /ad/page/ID. */
    public synchronized long addAdvert(int type, String title, float prize) {
        Advert advert = new Advert();
        advert.id = nextAdvertId++;
        advert.type = type;
        advert.title = title;
        advert.prizeCents = Math.round(prize * 100);
        advert.content = type == 1 ? "https://" + VENDOR + "/ad/page/" + advert.id
                : type == 2 ? "https://" + VENDOR + "/ad/apk/" + advert.id + ".apk"
                : type == 11 ? "https://" + VENDOR + "/ad/video/" + advert.id + ".mp4" : "";
        advert.packageName = type == 2 ? "com.example.advert" + advert.id : "";
        advert.description = title;
        adverts.put(advert.id, advert);
        return advert.id;
    }

    /** Adds a product (type: 0, 1 and 4 need a phone number) and returns its cid. */
    public synchronized int addProduct(String title, float price, int stock, int type) {
        Product product = new Product();
        product.cid = nextCid++;
        product.type = type;
        product.title = title;
        product.priceCents = Math.round(price * 100);
        product.restStock = stock;
        product.desc = title;
        products.put(product.cid, product);
        return product.cid;
    }

    /** The balance of the user with that phone, or null when none signed up with it. */
    public synchronized Double balance(String tel) {
        User user = usersByTel.get(tel);
        return user == null ? null : money(user.cents);
    }

    /** The last verify code sent to the phone (what its SMS said), or null. */
    public synchronized String verifyCode(String tel) {
        return sentCodes.get(tel);
    }

    // ---- accounts

    private synchronized Reply sendCode(Request request) {
        Map<String, Object> p = params(request);
        String tel = str(p, "tel");
        if (tel.isEmpty()) {
            return refuse(BAD_INPUT, "Enter a phone number");
        }
        sentCodes.put(tel, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    private synchronized Reply register(Request request) {
        Map<String, Object> p = params(request);
        String tel = str(p, "tel");
        String pwd = str(p, "pwd");
        if (tel.isEmpty() || pwd.isEmpty()) {
            return refuse(BAD_INPUT, "Enter a phone number and a password");
        }
        if (usersByTel.containsKey(tel)) {
            return refuse(TAKEN, "This phone number has an account already");
        }
        String code = sentCodes.get(tel);
        if (code == null || !code.equals(str(p, "vc"))) {
            return refuse(WRONG_CODE, "Wrong verify code");
        }
        sentCodes.remove(tel);
        User user = new User();
        user.uid = nextUid++;
        user.tel = tel;
        user.ac = str(p, "ac");
        user.pwd = pwd;
        user.invite = String.valueOf(user.uid);
        users.put(user.uid, user);
        usersByTel.put(tel, user);
        User inviter = null;
        try {
            inviter = users.get(Long.parseLong(str(p, "invite")));
        } catch (NumberFormatException e) {
            // no invite code, or not one of ours
        }
        if (inviter != null && inviter != user) {
            for (Advert advert : adverts.values()) {
                if (advert.type == 7) {
                    inviter.done.add(advert.id);
                    credit(inviter, advert.title, advert.prizeCents);
                }
            }
        }
        return ok(signIn(user));
    }

    private synchronized Reply login(Request request) {
        Map<String, Object> p = params(request);
        User user = usersByTel.get(str(p, "tel"));
        if (user == null || !user.pwd.equals(str(p, "pwd"))) {
            return refuse(WRONG_LOGIN, "Wrong phone number or password");
        }
        return ok(signIn(user));
    }

    private Map<String, Object> signIn(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        user.token = token.toString();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("uid", user.uid);
        data.put("token", user.token);
        data.put("status", 1);
        data.put("uname", user.tel);
        data.put("invite", user.invite);
        return data;
    }

    private synchronized Reply changePassword(Request request) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        Map<String, Object> p = params(request);
        if (!user.pwd.equals(str(p, "oldPwd"))) {
            return refuse(WRONG_LOGIN, "The current password is wrong");
        }
        if (str(p, "newPwd").isEmpty()) {
            return refuse(BAD_INPUT, "Enter a new password");
        }
        user.pwd = str(p, "newPwd");
        return ok(null);
    }

    // ---- balance and bills

    private synchronized Reply balance(Request request) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        long today = 0;
        long total = 0;
        long midnight = todayStart();
        for (Bill bill : user.bills) {
            total += bill.cents;
            if (bill.time >= midnight) {
                today += bill.cents;
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("current", money(user.cents));
        data.put("today", money(today));
        data.put("total", money(total));
        return ok(data);
    }

    private synchronized Reply bills(Request request, boolean todayOnly) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        long midnight = todayStart();
        List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
        for (int i = user.bills.size() - 1; i >= 0; i--) {
            Bill bill = user.bills.get(i);
            if (!todayOnly || bill.time >= midnight) {
                Map<String, Object> line = new LinkedHashMap<String, Object>();
                line.put("title", bill.title);
                line.put("amount", money(bill.cents));
                lines.add(line);
            }
        }
        return ok(lines);
    }

    private synchronized Reply earn(Request request) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        Map<String, Object> p = params(request);
        Advert advert = adverts.get((long) num(p, "adId"));
        if (advert == null) {
            return refuse(NO_SUCH, "No such task");
        }
        long prize = 0;
        if (user.done.add(advert.id)) {
            prize = advert.prizeCents;
            credit(user, advert.title, prize);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("prize", money(prize));
        data.put("current", money(user.cents));
        return ok(data);
    }

    private void credit(User user, String title, long cents) {
        Bill bill = new Bill();
        bill.title = title;
        bill.cents = cents;
        bill.time = System.currentTimeMillis();
        user.bills.add(bill);
        user.cents += cents;
    }

    // ---- adverts and tasks

    private synchronized Reply banners(Request request) {
        User user = user(request);
        int num = (int) num(params(request), "num");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Advert> newestFirst = new ArrayList<Advert>(adverts.values());
        Collections.reverse(newestFirst);
        for (Advert advert : newestFirst) {
            if (BANNER_TYPES.contains(advert.type) && (num <= 0 || list.size() < num)) {
                list.add(advertJson(advert, user));
            }
        }
        return ok(list);
    }

    private synchronized Reply advertList(Request request) {
        User user = user(request);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Advert advert : adverts.values()) {
            list.add(advertJson(advert, user));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", list);
        return ok(data);
    }

    private synchronized Reply tasks(Request request) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Advert advert : adverts.values()) {
            if (TASK_TYPES.contains(advert.type)) {
                list.add(advertJson(advert, user));
            }
        }
        return ok(list);
    }

    private Map<String, Object> advertJson(Advert advert, User user) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", advert.id);
        json.put("type", advert.type);
        json.put("title", advert.title);
        json.put("content", advert.content);
        json.put("cover", "https://" + VENDOR + "/ad/img/cover-" + advert.id + ".png");
        json.put("logo", "https://" + VENDOR + "/ad/img/logo-" + advert.id + ".png");
        json.put("prize", money(advert.prizeCents));
        json.put("packageName", advert.packageName);
        json.put("description", advert.description);
        json.put("taskDesc", advert.description);
        json.put("pname", advert.pname);
        json.put("utStatus", user != null && user.done.contains(advert.id) ? 1 : 0);
        return json;
    }

    private synchronized Reply advertPage(Request request) {
        Advert advert = null;
        try {
            advert = adverts.get(Long.parseLong(request.path().substring("/ad/page/".length())));
        } catch (NumberFormatException e) {
            // no such page
        }
        if (advert == null || advert.type != 1) {
            return Reply.text(404, "no advert page " + request.path());
        }
        String html = "<html><head><title>" + advert.title + "</title></head><body><h1>" + advert.title
                + "</h1><p>" + advert.description + "</p></body></html>";
        return Reply.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized Reply apk(Request request) throws IOException {
        Advert advert = null;
        Matcher m = Pattern.compile("(\\d+)\\.apk").matcher(request.path().substring("/ad/apk/".length()));
        if (m.matches()) {
            advert = adverts.get(Long.parseLong(m.group(1)));
        }
        if (advert == null || advert.type != 2) {
            return Reply.text(404, "no package " + request.path());
        }
        return Reply.apk("app.txt", advert.packageName + "\n" + advert.title + "\n");
    }

    private synchronized Reply video(Request request) throws IOException {
        Matcher m = Pattern.compile("(\\d+)\\.mp4").matcher(request.path().substring("/ad/video/".length()));
        Advert advert = m.matches() ? adverts.get(Long.parseLong(m.group(1))) : null;
        if (advert == null || advert.type != 11) {
            return Reply.text(404, "no video " + request.path());
        }
        return Reply.bytes(200, "video/mp4", Files.readAllBytes(
                Paths.get(System.getProperty("stubserver.hosts", "stubs/server/hosts.txt")).resolveSibling("video.mp4")));
    }

    private Reply picture(Request request) throws IOException {
        String name = request.path().substring("/ad/img/".length());
        Matcher m = Pattern.compile("(cover|logo|product)-(\\d+)\\.png").matcher(name);
        if (!m.matches()) {
            return Reply.text(404, "no picture " + name);
        }
        boolean cover = m.group(1).equals("cover");
        int id = Integer.parseInt(m.group(2));
        int rgb = Color.HSBtoRGB(((id * 37 + m.group(1).length() * 101) % 360) / 360f, 0.6f, 0.85f);
        return Reply.bytes(200, "image/png", Reply.png(cover ? 320 : 96, cover ? 160 : 96, rgb));
    }

    // ---- mall

    private synchronized Reply productList(Request request) {
        Map<String, Object> p = params(request);
        int cid = (int) num(p, "cid");
        int type = (int) num(p, "type");
        int max = (int) num(p, "num");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Product product : products.values()) {
            if ((cid < 0 || product.cid == cid) && (type < 0 || product.type == type)
                    && (max <= 0 || list.size() < max)) {
                Map<String, Object> json = new LinkedHashMap<String, Object>();
                json.put("cid", product.cid);
                json.put("type", product.type);
                json.put("price", money(product.priceCents));
                json.put("title", product.title);
                json.put("restStock", product.restStock);
                json.put("exchangedNum", product.exchangedNum);
                json.put("desc", product.desc);
                json.put("picSmall", "https://" + VENDOR + "/ad/img/product-" + product.cid + ".png");
                list.add(json);
            }
        }
        return ok(list);
    }

    private synchronized Reply intro(Request request) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("intro", "Earn money with tasks, then exchange it here for any of the " + products.size()
                + " products. Codes are shown in your buy history.");
        return ok(data);
    }

    private synchronized Reply buy(Request request) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        Map<String, Object> p = params(request);
        Product product = products.get((int) num(p, "cid"));
        int count = Math.max(1, (int) num(p, "num"));
        if (product == null) {
            return refuse(NO_SUCH, "No such product");
        }
        if (product.restStock < count) {
            return refuse(SOLD_OUT, "Sold out");
        }
        String phone = str(p, "phone");
        if (PHONE_TYPES.contains(product.type) && phone.isEmpty()) {
            return refuse(BAD_INPUT, "Enter the phone number for this product");
        }
        long price = product.priceCents * count;
        if (user.cents < price) {
            return refuse(TOO_POOR, "Your balance is too low for this product");
        }
        user.cents -= price;
        product.restStock -= count;
        product.exchangedNum += count;
        Trade trade = new Trade();
        trade.tradeId = nextTradeId++;
        trade.product = product;
        trade.priceCents = price;
        trade.time = System.currentTimeMillis();
        trade.itemId = nextItemId++;
        trade.code = String.format("%04d-%04d", random.nextInt(10000), random.nextInt(10000))
                + (phone.isEmpty() ? "" : " (" + phone + ")");
        user.trades.add(trade);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("tradeId", trade.tradeId);
        data.put("current", money(user.cents));
        return ok(data);
    }

    private synchronized Reply tradeHistory(Request request) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        Map<String, Object> p = params(request);
        long ctId = num(p, "ctId");
        int max = (int) num(p, "num");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = user.trades.size() - 1; i >= 0 && (max <= 0 || list.size() < max); i--) {
            Trade trade = user.trades.get(i);
            if (ctId >= 0 && trade.tradeId != ctId) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("commodityId", trade.product.cid);
            item.put("tradeTime", String.valueOf(trade.time));
            item.put("itemInfo", trade.code);
            item.put("autoReward", 0);
            item.put("tradeId", trade.itemId);
            item.put("tradeStatus", trade.itemStatus);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            items.add(item);
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("tradeId", trade.tradeId);
            json.put("title", trade.product.title);
            json.put("price", money(trade.priceCents));
            json.put("description", trade.product.desc);
            json.put("pictureSmall", "https://" + VENDOR + "/ad/img/product-" + trade.product.cid + ".png");
            json.put("timestamp", trade.time);
            json.put("status", 1);
            json.put("subItems", items);
            list.add(json);
        }
        return ok(list);
    }

    private synchronized Reply opened(Request request) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        Map<String, Object> p = params(request);
        for (Trade trade : user.trades) {
            if (trade.tradeId == num(p, "tid") && trade.itemId == num(p, "stid")) {
                trade.itemStatus = 2;
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("tradeId", trade.tradeId);
                data.put("current", money(user.cents));
                return ok(data);
            }
        }
        return refuse(NO_SUCH, "No such trade");
    }

    // ---- college info

    private synchronized Reply collegeInfo(Request request) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        return ok(user.college);
    }

    private synchronized Reply updateCollegeInfo(Request request) {
        User user = user(request);
        if (user == null) {
            return notSignedIn();
        }
        Map<String, Object> p = params(request);
        if (str(p, "school").isEmpty()) {
            return refuse(BAD_INPUT, "Enter your college");
        }
        Map<String, Object> college = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"school", "scyear", "dept", "dorm"}) {
            college.put(key, str(p, key));
        }
        college.put("utype", (int) num(p, "utype"));
        user.college = college;
        long prize = 0;
        for (Advert advert : adverts.values()) {
            if (advert.type == 10 && user.done.add(advert.id)) {
                prize += advert.prizeCents;
                credit(user, advert.title, advert.prizeCents);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("prize", money(prize));
        return ok(data);
    }

    // ---- helpers

    /** The signed-in user the request names (uid and the token of its last sign-in), else null. */
    private User user(Request request) {
        try {
            User user = users.get(Long.parseLong(request.param("uid")));
            return user != null && user.token != null && user.token.equals(request.param("token")) ? user : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The request's own fields: the JSON object of the form field "params" (empty when absent). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> params(Request request) {
        String json = request.param("params");
        if (json == null || json.isEmpty()) {
            return new HashMap<String, Object>();
        }
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        return gson.fromJson(object, Map.class);
    }

    private static String str(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value == null ? "" : String.valueOf(value).trim();
    }

    /** A number field (Gson reads JSON numbers as doubles; text is parsed), 0 when absent. */
    private static long num(Map<String, Object> p, String key) {
        Object value = p.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : (long) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double money(long cents) {
        return cents / 100.0;
    }

    private static long todayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Reply ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", OK);
        reply.put("msg", "");
        if (data != null) {
            reply.put("data", data);
        }
        return Reply.json(200, reply);
    }

    private static Reply refuse(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("msg", msg);
        return Reply.json(200, reply);
    }

    private static Reply notSignedIn() {
        return refuse(NOT_SIGNED_IN, "Please sign in first");
    }
}
