/*
 * Stand-in for the app's own servers (account, friends, traffic flow, feedback, news, version, member
 * products, orders, video tutorials and the avatar store): every /appAccount, /appFriends, /appMsgs,
 * /appMsghis, /appFeedback, /appNews, /appVersion, /appProduction, /appOrder and /appVt path the app calls,
 * plus /upload, answered from AppState. SMS codes are made here and "sent" by printing them; tests read
 * them back with smsCode(phone). Orders are only created: payment is the Alipay stand-in, which always
 * answers unpaid, so no order raises a VIP level.
 * A test reaches this module of a running server through AppApi.of(server).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import localserver.AppState.Account;
import localserver.AppState.Comment;
import localserver.AppState.Feedback;
import localserver.AppState.Flow;
import localserver.AppState.News;
import localserver.AppState.Order;
import localserver.AppState.Production;
import localserver.AppState.Tutorial;
import localserver.AppState.Version;
import localserver.LocalServer.Request;

import static localserver.LocalServer.GSON;
import static localserver.LocalServer.envelope;
import static localserver.LocalServer.fail;
import static localserver.LocalServer.ok;

public class AppApi {

    /** Sends (of pictures, voice, video, files) a free account may make in a day before saveAccountFlow answers "0". */
    public static final int FREE_SENDS = 10;

    private static final Map<LocalServer, AppApi> BY_SERVER =
            Collections.synchronizedMap(new WeakHashMap<LocalServer, AppApi>());

    public final AppState state;
    private final Map<String, byte[]> files;
    private final String url;
    private final SecureRandom random = new SecureRandom();

    public AppApi(LocalServer server) {
        files = server.files;
        url = server.url();
        state = new AppState(url);
        BY_SERVER.put(server, this);
        on(server, "/appAccount/appSendsms", this::sendCode);
        on(server, "/appAccount/appSendVertifyCode", this::sendCode);
        on(server, "/appAccount/appCheckVertifyCode", this::checkCode);
        on(server, "/appAccount/appLogin", this::login);
        on(server, "/appAccount/confirmLogin", this::confirmLogin);
        on(server, "/appAccount/editAcInfo", this::editAccount);
        on(server, "/appAccount/createPwd", this::createPwd);
        on(server, "/appAccount/closePwd", this::closePwd);
        on(server, "/appAccount/accountOutLine", this::outLine);
        on(server, "/appAccount/buildSatisfact", this::satisfaction);
        on(server, "/appAccount/checkAccount", this::checkAccounts);
        on(server, "/appAccount/queryFriendsByPhone", r -> byPhone(r, true));
        on(server, "/appAccount/querySingleAccount", r -> byPhone(r, false));
        on(server, "/appFriends/getFriends", this::getFriends);
        on(server, "/appFriends/createFriends", this::createFriends);
        on(server, "/appFriends/deleteFriends", this::deleteFriends);
        on(server, "/appMsgs/saveAccountFlow", this::saveFlow);
        on(server, "/appMsghis/queryDecodeHistory", this::decodeHistory);
        on(server, "/appFeedback/appendFeedback", this::feedback);
        on(server, "/appNews/queryNews", this::queryNews);
        on(server, "/appVersion/queryMaxVersion", this::maxVersion);
        on(server, "/appProduction/queryProduction", this::productions);
        on(server, "/appOrder/createAliPay", r -> createOrder(r, "alipay"));
        on(server, "/appOrder/createWechartPay", r -> createOrder(r, "wechat"));
        on(server, "/appOrder/userAllOrders", this::userOrders);
        on(server, "/appVt/queryVt", this::tutorials);
        on(server, "/appVt/queryVtComment", this::comments);
        on(server, "/appVt/discussVt", this::discuss);
        on(server, "/appVt/likeVt", this::like);
        on(server, "/appVt/learnVt", this::learn);
        on(server, "/upload", this::upload);
    }

    /** This module of a server started with LocalServer.start. */
    public static AppApi of(LocalServer server) {
        return BY_SERVER.get(server);
    }

    /** The code last sent to a phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return state.smsCodes.get(phone);
    }

    /** Registers a release: queryMaxVersion offers it to apps with a lower version code. */
    public synchronized Version publishVersion(int code, String name, String note, byte[] bytes) {
        String path = "/appVersion/download/" + code + ".apk";
        files.put(path, bytes);
        Version version = new Version();
        version.code = code;
        version.versionctVersion = name;
        version.versionctCreatetime = AppState.now();
        version.versionctNote = note;
        // the address under the version service's own host, as the app names it; the app's setting points it here
        version.versionctUri = "http://updates.example" + path;
        state.versions.add(version);
        return version;
    }

    private void on(LocalServer server, String path, LocalServer.Handler handler) {
        server.register(path, request -> {
            // getFromServiceByString may send its map as a JSON body
            if (request.bodyText().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(request.bodyText()).getAsJsonObject().entrySet()) {
                    if (!request.params.containsKey(e.getKey()) && e.getValue().isJsonPrimitive()) {
                        request.params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
            synchronized (this) {
                return handler.handle(request);
            }
        });
    }

    // ---- account

    private Object sendCode(Request r) {
        String phone = r.p("phoneNum");
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        state.smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": verification code " + code);
        return envelope(true, "发送成功", null, null);
    }

    /** Checks and uses up the code sent to the phone. */
    private boolean useCode(String phone, String code) {
        String sent = state.smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        state.smsCodes.remove(phone);
        return true;
    }

    private Object checkCode(Request r) {
        return useCode(r.p("phoneNum"), r.p("vertifyCode")) ? envelope(true, "验证成功", null, null) : fail("验证码错误");
    }

    private Object login(Request r) {
        String phone = r.p("phoneNum");
        if (!useCode(phone, r.p("vertifyCode"))) {
            return fail("验证码错误");
        }
        Account account = state.account(phone);
        if (account == null) {
            account = state.newAccount(phone);
        }
        account.accountOstype = number(r.p("accountOstype"));
        account.accountOsversion = r.p("accountOsversion");
        account.accountViewstage = r.p("accountViewstage");
        account.accountTocken = r.p("accountTocken");
        account.accountLongitude = r.p("accountLongitude");
        account.accountLatitude = r.p("accountLatitude");
        account.online = true;
        JsonObject json = accountJson(account, true);
        if (!account.confirmed) {
            // an empty id sends the app to the profile screen (confirmLogin)
            json.addProperty("id", "");
        }
        return envelope(true, "登录成功", json, null);
    }

    private Object confirmLogin(Request r) {
        Account account = state.account(r.p("phoneNum"));
        if (account == null) {
            return fail("请先登录");
        }
        if (r.p("accountNickname").isEmpty()) {
            return fail("请设置昵称");
        }
        account.accountNickname = r.p("accountNickname");
        setIcon(account, r.p("accountIcon"));
        account.confirmed = true;
        return envelope(true, "登录成功", accountJson(account, false), null);
    }

    private Object editAccount(Request r) {
        Account account = account(r, "acId");
        if (account == null) {
            return fail("账号不存在");
        }
        if (!r.p("accountNickname").isEmpty()) {
            account.accountNickname = r.p("accountNickname");
        }
        setIcon(account, r.p("accountIcon"));
        return envelope(true, "修改成功", accountJson(account, true), null);
    }

    /** The icon name is the avatar's object name: the picture uploaded under the phone is served under it too. */
    private void setIcon(Account account, String icon) {
        if (icon.isEmpty() || icon.equals("null")) {
            return;
        }
        account.accountIcon = icon;
        byte[] avatar = files.get("/" + account.accountTelephone);
        if (avatar != null) {
            files.put("/" + icon, avatar);
        }
    }

    private Object createPwd(Request r) {
        Account account = account(r, "id");
        if (account == null) {
            return fail("账号不存在");
        }
        if (r.p("accountPwd").isEmpty()) {
            return fail("密码不能为空");
        }
        account.accountPwd = r.p("accountPwd");
        return envelope(true, "设置成功", null, null);
    }

    private Object closePwd(Request r) {
        Account account = account(r, "id");
        if (account == null) {
            return fail("账号不存在");
        }
        account.accountPwd = "";
        return envelope(true, "关闭成功", null, null);
    }

    private Object outLine(Request r) {
        Account account = account(r, "id");
        if (account == null) {
            return fail("账号不存在");
        }
        account.online = false;
        return ok(null);
    }

    private Object satisfaction(Request r) {
        Account account = account(r, "acId");
        int score = number(r.p("score"));
        if (account == null) {
            return fail("账号不存在");
        }
        if (score < 1 || score > 10) {
            return fail("评分无效");
        }
        account.accountSatisfaction = score;
        return envelope(true, "评价成功", null, null);
    }

    private Object checkAccounts(Request r) {
        JsonArray found = new JsonArray();
        for (String phone : r.p("telephones").split(",")) {
            Account account = state.account(phone.trim());
            if (account != null && account.confirmed) {
                JsonObject item = new JsonObject();
                item.addProperty("accountTelephone", account.accountTelephone);
                found.add(item);
            }
        }
        return ok(found);
    }

    /** queryFriendsByPhone's readers URL-decode the nickname, querySingleAccount's reader does not. */
    private Object byPhone(Request r, boolean encodeNickname) {
        Account account = state.account(r.p("phoneNumber"));
        if (account == null || !account.confirmed) {
            return fail("该用户未注册");
        }
        return ok(accountJson(account, encodeNickname));
    }

    // ---- friends

    private Object getFriends(Request r) {
        Account own = account(r, "ownId");
        if (own == null) {
            return fail("账号不存在");
        }
        JsonArray list = new JsonArray();
        for (int id : state.friendsOf(own.id)) {
            list.add(accountJson(state.accounts.get(id), true));
        }
        return ok(list, list.size());
    }

    private Object createFriends(Request r) {
        Account own = account(r, "ownId");
        Account friend = account(r, "friendId");
        if (friend == null) {
            friend = state.account(r.p("friendId"));
        }
        if (own == null || friend == null) {
            return fail("账号不存在");
        }
        if (own == friend) {
            return fail("不能添加自己为好友");
        }
        state.friendsOf(own.id).add(friend.id);
        state.friendsOf(friend.id).add(own.id);
        return envelope(true, "添加成功", null, null);
    }

    private Object deleteFriends(Request r) {
        Account own = account(r, "ownId");
        if (own == null) {
            return fail("账号不存在");
        }
        int other = number(r.p("relationId"));
        state.friendsOf(own.id).remove(other);
        state.friendsOf(other).remove(own.id);
        return envelope(true, "删除成功", null, null);
    }

    // ---- traffic, history, feedback, news

    /** Records a flow; answers the sends left in the free quota ("0" = used up). */
    private Object saveFlow(Request r) {
        Account account = account(r, "id");
        if (account == null) {
            return fail("账号不存在");
        }
        Flow flow = new Flow();
        flow.accountId = account.id;
        flow.msgTypes = number(r.p("msgTypes"));
        flow.msgSendstyle = number(r.p("msgSendstyle"));
        flow.msgReceiveorsend = number(r.p("msgReceiveorsend"));
        flow.msgSize = decimal(r.p("msgSize"));
        flow.time = AppState.now();
        // the home screen's check sends size 0; text and received messages are free
        flow.counted = account.accountViplevel == 0 && flow.msgReceiveorsend == 0 && flow.msgTypes != 0 && flow.msgSize > 0;
        state.flows.add(flow);
        return ok(String.valueOf(state.remainingSends(account.id)));
    }

    /** Nothing in the app records decode history on the server, so every account's list is empty. */
    private Object decodeHistory(Request r) {
        return ok(new JsonArray(), 0);
    }

    private Object feedback(Request r) {
        Account account = account(r, "acId");
        if (account == null) {
            return fail("账号不存在");
        }
        if (r.p("contentTx").trim().isEmpty()) {
            return fail("内容不能为空");
        }
        Feedback feedback = new Feedback();
        feedback.acId = account.id;
        feedback.contentTx = r.p("contentTx");
        feedback.time = AppState.now();
        state.feedbacks.add(feedback);
        return envelope(true, "提交成功", null, null);
    }

    /** The news after id "start" (the app sends the last id it holds), oldest first, "limit" at most; null past the end. */
    private Object queryNews(Request r) {
        int start = number(r.p("start"));
        int limit = r.p("limit").isEmpty() ? 10 : number(r.p("limit"));
        JsonArray page = new JsonArray();
        for (News item : state.news) {
            if (item.id > start && page.size() < limit) {
                page.add(GSON.toJsonTree(item));
            }
        }
        return ok(page.size() == 0 ? null : page, state.news.size());
    }

    // ---- version, products, orders

    private Object maxVersion(Request r) {
        int now = number(r.p("versionNow"));
        Version newest = null;
        for (Version version : state.versions) {
            if (version.code > now && (newest == null || version.code > newest.code)) {
                newest = version;
            }
        }
        return ok(newest);
    }

    /** Products in level order; the account owns each up to its VIP level. */
    private Object productions(Request r) {
        Account account = account(r, "acId");
        if (account == null) {
            return fail("账号不存在");
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < state.productions.size(); i++) {
            JsonObject item = GSON.toJsonTree(state.productions.get(i)).getAsJsonObject();
            item.addProperty("productionOwn", i <= account.accountViplevel ? 1 : 0);
            list.add(item);
        }
        return ok(list, list.size());
    }

    private Object createOrder(Request r, String payType) throws Exception {
        Account account = account(r, "accId");
        Production production = null;
        for (Production p : state.productions) {
            if (p.id == number(r.p("proId"))) {
                production = p;
            }
        }
        if (account == null) {
            return fail("账号不存在");
        }
        if (production == null || production.productionPrice <= 0) {
            return fail("该商品不能购买");
        }
        Order order = new Order();
        order.id = state.orders.size() + 1;
        order.tradeNo = String.format("%d%06d", System.currentTimeMillis(), order.id);
        order.accId = account.id;
        order.proId = production.id;
        order.price = production.productionPrice;
        order.payType = payType;
        order.createtime = AppState.now();
        state.orders.add(order);
        String info = "out_trade_no=" + order.tradeNo + "&subject=" + URLEncoder.encode(production.productionName, "UTF-8")
                + "&total_amount=" + String.format("%.2f", order.price) + "&product_id=" + production.id;
        if (payType.equals("alipay")) {
            return ok(info);
        }
        JsonObject wechat = new JsonObject();
        wechat.addProperty("tradeNo", order.tradeNo);
        wechat.addProperty("partnerid", "local");
        wechat.addProperty("prepayid", "wx" + order.tradeNo);
        wechat.addProperty("noncestr", new BigInteger(64, random).toString(16));
        wechat.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wechat.addProperty("packageStr", "Sign=WXPay");
        // a digest of the order, not a merchant signature: no payment service is behind it
        wechat.addProperty("sign", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                .digest(info.getBytes(StandardCharsets.UTF_8))).toString(16));
        return ok(wechat);
    }

    private Object userOrders(Request r) {
        Account account = account(r, "id");
        if (account == null) {
            return fail("账号不存在");
        }
        JsonArray list = new JsonArray();
        for (Order order : state.orders) {
            if (order.accId == account.id) {
                JsonObject item = GSON.toJsonTree(order).getAsJsonObject();
                JsonObject owner = accountJson(account, true);
                // no order is ever paid here, so no VIP days remain
                owner.addProperty("accountRemaindDay", 0);
                item.add("mbencriptionAccount", owner);
                list.add(item);
            }
        }
        return ok(list, list.size());
    }

    // ---- video tutorials

    /** The tutorial list (the first commit names no path for it; EasyLearnFragmentText reads it here). */
    private Object tutorials(Request r) {
        return ok(state.tutorials, state.tutorials.size());
    }

    private Tutorial tutorial(Request r) {
        for (Tutorial tutorial : state.tutorials) {
            if (String.valueOf(tutorial.id).equals(r.p("vtId"))) {
                return tutorial;
            }
        }
        return null;
    }

    /** Comments on a tutorial, newest first. */
    private Object comments(Request r) {
        Tutorial tutorial = tutorial(r);
        if (tutorial == null) {
            return fail("视频不存在");
        }
        JsonArray list = new JsonArray();
        for (int i = state.comments.size() - 1; i >= 0; i--) {
            Comment comment = state.comments.get(i);
            if (comment.vtId == tutorial.id) {
                JsonObject item = new JsonObject();
                item.addProperty("commentText", comment.commentText);
                item.addProperty("commentCreatetime", comment.commentCreatetime);
                item.add("mbencriptionAccount", accountJson(state.accounts.get(comment.acId), true));
                list.add(item);
            }
        }
        return ok(list, list.size());
    }

    private Object discuss(Request r) {
        Tutorial tutorial = tutorial(r);
        Account account = account(r, "acId");
        if (tutorial == null || account == null) {
            return fail("视频或账号不存在");
        }
        if (r.p("commentText").trim().isEmpty()) {
            return fail("评论内容不能为空");
        }
        Comment comment = new Comment();
        comment.vtId = tutorial.id;
        comment.acId = account.id;
        comment.commentText = r.p("commentText");
        comment.commentCreatetime = AppState.now();
        state.comments.add(comment);
        return envelope(true, "评论成功", null, null);
    }

    /** One like per account and tutorial. */
    private Object like(Request r) {
        Tutorial tutorial = tutorial(r);
        Account account = account(r, "acId");
        if (tutorial == null || account == null) {
            return fail("视频或账号不存在");
        }
        if (!tutorial.likers.add(account.id)) {
            return fail("已经点过赞了");
        }
        tutorial.videotutorClicks++;
        return envelope(true, "点赞成功", null, null);
    }

    private Object learn(Request r) {
        Tutorial tutorial = tutorial(r);
        if (tutorial == null) {
            return fail("视频不存在");
        }
        tutorial.videotutorWatchs++;
        return ok(null);
    }

    // ---- avatar store

    /** VolleyUtil.upload: the raw picture as the body, its object name in "objectName"; served back at "/<name>". */
    private Object upload(Request r) {
        String name = r.p("objectName");
        if (name.isEmpty() || name.contains("/") || r.body.length == 0) {
            return fail("上传失败");
        }
        files.put("/" + name, r.body);
        return envelope(true, "上传成功", name, null);
    }

    // ---- helpers

    private Account account(Request r, String name) {
        return state.accounts.get(number(r.p(name)));
    }

    /** An account as the app reads it; most readers URL-decode the nickname, so it travels encoded to them. */
    private static JsonObject accountJson(Account account, boolean encodeNickname) {
        JsonObject json = GSON.toJsonTree(account).getAsJsonObject();
        if (encodeNickname) {
            try {
                json.addProperty("accountNickname", URLEncoder.encode(account.accountNickname, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return json;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
