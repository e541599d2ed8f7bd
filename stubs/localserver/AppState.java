/*
 * Stand-in state of the app's own servers (see AppApi), kept in memory: accounts, SMS codes, friends,
 * traffic flows, feedback, news, versions, member products, orders and video tutorials with their comments.
 * Field names are the JSON keys the app reads. The few news items, products and tutorials the server
 * starts with are content, listed in the constructor.
 */
package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AppState {

    public static class Account {
        public int id;
        public String accountTelephone;
        public String accountNickname = "";
        public String accountIcon = "";
        public int accountViplevel;
        public String accountPwd = "";
        public String accountType = "0";
        public String accountCreatetime;
        public int accountOstype;
        public String accountOsversion = "";
        public String accountViewstage = "";
        public int accountSatisfaction;
        public String accountTocken = "";
        public String accountAppuuid;
        public String accountActivated = "1";
        public String accountLatitude = "0";
        public String accountLongitude = "0";
        /** Profile completed by confirmLogin; until then a login answers an empty id and searches miss it. */
        public transient boolean confirmed;
        public transient boolean online;
    }

    public static class Flow {
        public int accountId;
        public int msgTypes;
        public int msgSendstyle;
        public int msgReceiveorsend;
        public double msgSize;
        public String time;
        /** A send of a free account, counted against its quota. */
        public boolean counted;
    }

    public static class Feedback {
        public int acId;
        public String contentTx;
        public String time;
    }

    public static class News {
        public int id;
        public String newsContent;
        public String newsCreatetime;
        public String newsUri = "";
    }

    public static class Version {
        public transient int code;
        public String versionctVersion;
        public String versionctCreatetime;
        public String versionctNote;
        public String versionctUri;
    }

    public static class Production {
        public int id;
        public String productionName;
        public String productionDescription;
        public double productionPrice;
        public String productionCreatetime;
    }

    public static class Order {
        public int id;
        public String tradeNo;
        public int accId;
        public int proId;
        public double price;
        public String payType;
        /** "0" unpaid: payment goes through the billing stand-in, which never pays. */
        public String status = "0";
        public String createtime;
    }

    public static class Tutorial {
        public int id;
        public String videotutorName;
        public String videotutorUrl;
        public String videotutorThumbnail;
        public int videotutorWatchs;
        public int videotutorClicks;
        public transient Set<Integer> likers = new HashSet<>();
    }

    public static class Comment {
        public int vtId;
        public int acId;
        public String commentText;
        public String commentCreatetime;
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** The code last sent to each phone and not used yet. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<Integer, Set<Integer>> friends = new HashMap<>();
    public final List<Flow> flows = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    public final List<News> news = new ArrayList<>();
    public final List<Version> versions = new ArrayList<>();
    public final List<Production> productions = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Tutorial> tutorials = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();

    AppState(String baseUrl) {
        addNews("欢迎使用隐客：文字、图片、语音和文件都可以用6位密码加密后再发送。", "");
        addNews("新功能：明密文混排，用 { } 括起来的文字会被加密，其余保持明文。", "");
        addNews("提示：设置手势密码后，每次打开应用都需要解锁。", "");
        addProduction(1, "普通会员", "注册即可使用，每天可免费发送少量加密文件", 0);
        addProduction(2, "黄金会员", "30天内不限次数发送加密图片、语音、视频和文件", 12);
        addProduction(3, "钻石会员", "365天内不限次数发送加密图片、语音、视频和文件", 98);
        addTutorial(baseUrl, "如何加密一段文字");
        addTutorial(baseUrl, "如何加密照片和视频");
        addTutorial(baseUrl, "如何给好友发送加密文件");
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public Account account(String phone) {
        for (Account account : accounts.values()) {
            if (account.accountTelephone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    Account newAccount(String phone) {
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.accountTelephone = phone;
        account.accountCreatetime = now();
        account.accountAppuuid = UUID.randomUUID().toString();
        accounts.put(account.id, account);
        return account;
    }

    public Set<Integer> friendsOf(int id) {
        Set<Integer> set = friends.get(id);
        if (set == null) {
            set = new LinkedHashSet<>();
            friends.put(id, set);
        }
        return set;
    }

    /** Sends left in today's free quota of an account. */
    public int remainingSends(int accountId) {
        String today = now().substring(0, 10);
        int used = 0;
        for (Flow flow : flows) {
            if (flow.accountId == accountId && flow.counted && flow.time.startsWith(today)) {
                used++;
            }
        }
        return Math.max(0, AppApi.FREE_SENDS - used);
    }

    public News addNews(String content, String uri) {
        News item = new News();
        item.id = news.size() + 1;
        item.newsContent = content;
        item.newsCreatetime = now();
        item.newsUri = uri;
        news.add(item);
        return item;
    }

    private void addProduction(int id, String name, String description, double price) {
        Production production = new Production();
        production.id = id;
        production.productionName = name;
        production.productionDescription = description;
        production.productionPrice = price;
        production.productionCreatetime = "2019-01-01 00:00:00";
        productions.add(production);
    }

    private void addTutorial(String baseUrl, String name) {
        Tutorial tutorial = new Tutorial();
        tutorial.id = tutorials.size() + 1;
        tutorial.videotutorName = name;
        tutorial.videotutorUrl = baseUrl + "/videotutor/" + tutorial.id + ".mp4";
        tutorial.videotutorThumbnail = baseUrl + "/videotutor/" + tutorial.id + ".png";
        tutorials.add(tutorial);
    }
}
