/*
 * Stand-in for the QR product system's servers (the production/stock server and the label check service):
 * every /api/Login, /api/Warehouse, /api/TransregionalBusiness and /api/Product path the app calls,
 * answered from QrState. SMS codes are made here and "sent" by printing them; tests read them back with
 * smsCode(phone). Labels are pre-printed in real life: newLabel(orgid) issues the text of a new one, signed
 * with this server's LABEL_KEY through com.example.cmaketest.EncodeUtil, which checks it with the public half.
 * A test reaches this module of a running server through QrApi.of(server).
 */
package localserver;

import com.example.cmaketest.EncodeUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer.Request;
import localserver.QrState.Batch;
import localserver.QrState.Holding;
import localserver.QrState.Item;
import localserver.QrState.Label;
import localserver.QrState.Model;
import localserver.QrState.Org;
import localserver.QrState.Pack;
import localserver.QrState.Product;
import localserver.QrState.Role;
import localserver.QrState.StockRecord;
import localserver.QrState.User;
import localserver.QrState.Verification;

import static localserver.LocalServer.GSON;
import static localserver.LocalServer.envelope;
import static localserver.LocalServer.fail;
import static localserver.LocalServer.ok;
import static localserver.QrState.MIDDLEMEN;
import static localserver.QrState.PACKAGE;
import static localserver.QrState.SINGLE;
import static localserver.QrState.WAREHOUSE;
import static localserver.QrState.nonEmpty;

public class QrApi {

    private static final Map<LocalServer, QrApi> BY_SERVER =
            Collections.synchronizedMap(new WeakHashMap<LocalServer, QrApi>());
    private static final String LOGIN = "/api/Login/";
    private static final String STOCK = "/api/Warehouse/";
    private static final String MANAGE = "/api/TransregionalBusiness/";
    private static final long DAY = 24L * 3600 * 1000;
    /** The server's own label signing key (P-256); it never ships with the app. */
    public static final PrivateKey LABEL_KEY;

    static {
        try {
            LABEL_KEY = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(
                    "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgMvx4XBgwlpuNuVe1zT7EvYtUJcR6AuykR1WQO4zNnpihRANCAASCjwzFRCF0X18KAqJhRScF8d3ZKwQSrjla0Lt96a6S7S7DBJdlNJhOKmoUPYwLM8t6Dp07UI2DV/alQsnAUk1M")));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public final QrState state = new QrState();
    private final SecureRandom random = new SecureRandom();

    public QrApi(LocalServer server) {
        BY_SERVER.put(server, this);
        on(server, LOGIN + "Send", this::send);
        on(server, LOGIN + "CheckLogin", this::checkLogin);
        on(server, LOGIN + "GetProductLine", this::productLine);
        on(server, LOGIN + "GetAllModels", this::allModels);
        on(server, LOGIN + "GetProductParameters", this::productParameters);
        on(server, LOGIN + "ProductLineSave", this::saveProductLine);
        on(server, LOGIN + "GetProductCodeRecord", this::todayCoded);
        on(server, LOGIN + "GetTodayPackaging", this::todayPackages);
        on(server, LOGIN + "SaveProducts", this::saveProducts);
        on(server, LOGIN + "SavePackaging", this::savePackaging);
        on(server, LOGIN + "CodeUnpacked", this::unpacked);
        on(server, LOGIN + "CurrentPackageInformation", this::packageInformation);
        on(server, LOGIN + "PackageDetails", this::packageDetails);
        on(server, LOGIN + "UnpackingInformation", this::unpack);
        on(server, LOGIN + "ModifyProductCode", this::modifyProduct);
        on(server, LOGIN + "AboutCurrentProductsPackage", this::aboutCode);
        on(server, LOGIN + "AboutCurrentProducts", this::aboutProduct);
        on(server, STOCK + "VerifyCodeId", this::verifyCode);
        on(server, STOCK + "GetStorageOutParameters", this::stockParameters);
        tier(server, WAREHOUSE, "CheckInventory", "SaveStorageInformation", "SaveTotalsEachtype",
                "SaveOutboundInformation", "UpdateInventoryInformation", "TotalNumberEntriesToday", "GetsTotalNumberToday",
                "GetInformationtodayPackaging", "GetInformationTodayItems", "GetInformationTodayPacking",
                "GetProductDeliveryInformationToday", "ModifyIncomingInformation", "ModifyProductStorageInformation",
                "ModifyPackageOutboundInformation", "ModifyProductOutboundInformation", "GetIncomingInformation");
        tier(server, MIDDLEMEN, "MiddlemenVerifyincomingAndoutgoing", "SaveWarehousingMiddlemen", "SaveBrokerInventory",
                "SaveBrokerOutboundInformation", "UpdateIntermediateInventory", "GettotalNumberMiddlemenToday",
                "TotalNumberBrokersOutStock", "MiddlemenInformationAboutTodayPackingstorage", "MiddlemenInformationTodayInventory",
                "MiddlemaninformationPackingToday", "MiddlemaninformationAboutTodayProductShipment",
                "MiddlemenModifyPackageStorageInformation", "MiddlemenModifyIncomingInformation",
                "MiddlemenModifyPackageOutboundInformation", "MiddlemenModifyoutboundInformation", "AccessintermediaryInventory");
        on(server, MANAGE + "ConditionObtainInventoryInformation",
                r -> stockLevels(r.p("orgid"), WAREHOUSE, null, r.p("Warehouse"), r.p("ProductModel")));
        on(server, MANAGE + "GetShipmentsNumber", this::fleeingCounts);
        on(server, MANAGE + "GetChannelingData", this::fleeingGoods);
        on(server, MANAGE + "GetDetailsShipment", this::shipmentDetails);
        on(server, MANAGE + "PackagingAndSheetProduction", this::production);
        on(server, MANAGE + "GetsUserRoleParameters", this::roleParameters);
        on(server, MANAGE + "GetsTotalnumberEntries", r -> ok(array(totals(byDay(r, false, null)))));
        on(server, MANAGE + "GetInformationPackaging", r -> ok(array(byDay(r, false, PACKAGE))));
        on(server, MANAGE + "GetInformationItems", r -> ok(array(byDay(r, false, SINGLE))));
        on(server, MANAGE + "ForOutbound", r -> ok(array(totals(byDay(r, true, null)))));
        on(server, MANAGE + "GetInformationPacking", r -> ok(array(byDay(r, true, PACKAGE))));
        on(server, MANAGE + "GetProductDeliveryInformation", r -> ok(array(byDay(r, true, SINGLE))));
        on(server, MANAGE + "SearchProducIinformation", this::search);
        on(server, MANAGE + "GetAuthenticationRecord", this::verificationsOf);
        on(server, MANAGE + "Getroleslist", r -> ok(GSON.toJsonTree(state.roles)));
        on(server, MANAGE + "GetlistUsers", this::listUsers);
        on(server, MANAGE + "NewUsers", this::newUser);
        on(server, MANAGE + "ModifyUser", this::modifyUser);
        on(server, MANAGE + "DeleteUser", this::deleteUser);
        on(server, "/api/Product/GetOrgClientIDFromCode", this::orgClientId);
        on(server, "/api/Product/GetQRCodeInfo", this::codeInfo);
    }

    /** This module of a server started with LocalServer.start. */
    public static QrApi of(LocalServer server) {
        return BY_SERVER.get(server);
    }

    /** The code last sent to a phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return state.smsCodes.get(phone);
    }

    /**
     * Issues a new label of the organisation and returns its text, as printed in its QR code:
     * "label?c={"id":…,"productid":…,"code_type":"1"}". The coding and stock screens read the id (the JSON
     * after the last "="), the label check reads productid (the JSON after "c="), which EncodeUtil opens
     * with the organisation's client id into the label's guid.
     */
    public synchronized String newLabel(String orgid) {
        Org org = state.org(orgid);
        Label label = new Label();
        label.id = "C" + String.format("%08d", state.nextId());
        label.orgid = orgid;
        label.guid = UUID.randomUUID().toString();
        label.autograph = EncodeUtil.make_autograph_short(org.orgclientid, label.guid, LABEL_KEY);
        state.labels.put(label.id, label);
        JsonObject text = new JsonObject();
        text.addProperty("id", label.id);
        text.addProperty("productid", label.autograph);
        text.addProperty("code_type", "1");
        return "label?c=" + GSON.toJson(text);
    }

    private void on(LocalServer server, String path, LocalServer.Handler handler) {
        server.register(path, request -> {
            // getFromServiceByString may send its map as a JSON body or as k=v pairs
            String body = request.bodyText().trim();
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    if (!request.params.containsKey(e.getKey()) && e.getValue().isJsonPrimitive()) {
                        request.params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else if (!request.contentType.startsWith("application/x-www-form-urlencoded") && body.contains("=")) {
                LocalServer.parseForm(body, request.params);
            }
            synchronized (this) {
                return handler.handle(request);
            }
        });
    }

    /** The paths of one stock tier, in the order of the names. */
    private void tier(LocalServer server, String tier, String... names) {
        on(server, STOCK + names[0], r -> checkInventory(r, tier));
        on(server, STOCK + names[1], r -> saveMoves(r, tier, false));
        on(server, STOCK + names[2], r -> saveSummary(r, "qrInStockRecordInfos"));
        on(server, STOCK + names[3], r -> saveMoves(r, tier, true));
        on(server, STOCK + names[4], r -> saveSummary(r, "qrOutStockRecordInfoList"));
        on(server, STOCK + names[5], r -> ok(array(totals(today(r, tier, false, null)))));
        on(server, STOCK + names[6], r -> ok(array(totals(today(r, tier, true, null)))));
        on(server, STOCK + names[7], r -> ok(array(today(r, tier, false, PACKAGE))));
        on(server, STOCK + names[8], r -> ok(array(today(r, tier, false, SINGLE))));
        on(server, STOCK + names[9], r -> ok(array(today(r, tier, true, PACKAGE))));
        on(server, STOCK + names[10], r -> ok(array(today(r, tier, true, SINGLE))));
        on(server, STOCK + names[11], r -> modifyMove(r, tier, false, PACKAGE));
        on(server, STOCK + names[12], r -> modifyMove(r, tier, false, SINGLE));
        on(server, STOCK + names[13], r -> modifyMove(r, tier, true, PACKAGE));
        on(server, STOCK + names[14], r -> modifyMove(r, tier, true, SINGLE));
        on(server, STOCK + names[15], r -> stockLevels(r.p("orgid"), tier, tier.equals(MIDDLEMEN) ? r.p("userid") : null,
                "", r.p("ProductModel")));
    }

    private static JsonArray array(Object list) {
        return list instanceof JsonArray ? (JsonArray) list : GSON.toJsonTree(list).getAsJsonArray();
    }

    private static JsonArray array(JsonObject one) {
        JsonArray array = new JsonArray();
        array.add(one);
        return array;
    }

    private static int count(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- login and users

    private Object send(Request r) {
        String phone = r.p("PhoneNumber");
        if (state.userByPhone(phone) == null) {
            return fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        state.smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": verification code " + code);
        return envelope(true, "发送成功", null, null);
    }

    private Object checkLogin(Request r) {
        String phone = r.p("PhoneNumber");
        String sent = state.smsCodes.get(phone);
        User user = state.userByPhone(phone);
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (sent == null || !sent.equals(r.p("Verification"))) {
            return fail("验证码错误");
        }
        state.smsCodes.remove(phone);
        return envelope(true, "登录成功", user, null);
    }

    private Object listUsers(Request r) {
        List<User> list = new ArrayList<>();
        for (User user : state.users.values()) {
            if (user.orgid.equals(r.p("orgid"))) {
                list.add(user);
            }
        }
        return ok(array(list));
    }

    private Object roleParameters(Request r) {
        Org org = state.org(r.p("orgid"));
        if (org == null) {
            return fail("组织不存在");
        }
        JsonArray list = new JsonArray();
        for (String dept : org.departments) {
            list.add(parameter("部门", dept));
        }
        for (String job : org.jobs) {
            list.add(parameter("岗位", job));
        }
        return ok(list);
    }

    private static JsonObject parameter(String name, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("ParameterName", name);
        row.addProperty("ParameterValue", value);
        return row;
    }

    /** Checks the fields of a user being added or changed; null when they are fine. */
    private String userProblem(User user, String roleName, String phone) {
        if (state.roleByName(roleName) == null) {
            return "角色不存在";
        }
        if (!phone.matches("1\\d{10}")) {
            return "手机号格式错误";
        }
        User other = state.userByPhone(phone);
        return other != null && other != user ? "该手机号已被使用" : null;
    }

    private Object newUser(Request r) {
        User creator = state.user(r.p("userid"));
        if (creator == null || !creator.role_id.equals("1") || !creator.orgid.equals(r.p("orgid"))) {
            return fail("没有添加用户的权限");
        }
        if (r.p("username").trim().isEmpty()) {
            return fail("姓名不能为空");
        }
        String problem = userProblem(null, r.p("roleName"), r.p("PhoneNumber"));
        if (problem != null) {
            return fail(problem);
        }
        User user = new User();
        int id = state.nextId();
        user.userid = "U" + (2000 + id);
        user.orgid = creator.orgid;
        user.username = r.p("username").trim();
        user.SerialNumber = "QR" + String.format("%04d", id);
        setUser(user, r);
        state.users.put(user.userid, user);
        return envelope(true, "添加成功", user, null);
    }

    private void setUser(User user, Request r) {
        Role role = state.roleByName(r.p("roleName"));
        user.role_id = role.role_id;
        user.role_name = role.role_name;
        user.Dept = r.p("dept");
        user.Jobs = r.p("Jobs");
        user.PhoneNumber = r.p("PhoneNumber");
    }

    private Object modifyUser(Request r) {
        User user = state.user(r.p("userid"));
        if (user == null) {
            return fail("用户不存在");
        }
        String problem = userProblem(user, r.p("roleName"), r.p("PhoneNumber"));
        if (problem == null && user.role_id.equals("1") && !r.p("roleName").equals(user.role_name) && managers(user.orgid) == 1) {
            problem = "不能取消唯一的管理员";
        }
        if (problem != null) {
            return fail(problem);
        }
        setUser(user, r);
        return envelope(true, "修改成功", user, null);
    }

    private Object deleteUser(Request r) {
        User user = state.user(r.p("userid"));
        if (user == null || !user.orgid.equals(r.p("orgid"))) {
            return fail("用户不存在");
        }
        if (user.role_id.equals("1") && managers(user.orgid) == 1) {
            return fail("不能删除唯一的管理员");
        }
        state.users.remove(user.userid);
        return envelope(true, "删除成功", null, null);
    }

    private int managers(String orgid) {
        int n = 0;
        for (User user : state.users.values()) {
            if (user.orgid.equals(orgid) && user.role_id.equals("1")) {
                n++;
            }
        }
        return n;
    }

    // ---- product lines and coding

    private Object productLine(Request r) {
        Batch latest = null;
        for (Batch batch : state.batches) {
            if (batch.orgid.equals(r.p("orgid"))) {
                latest = batch;
            }
        }
        return latest == null ? fail("暂无产品线，请先选择产品") : ok(latest);
    }

    private JsonObject modelJson(String orgid, Model model) {
        JsonObject row = GSON.toJsonTree(model).getAsJsonObject();
        row.addProperty("orgid", orgid);
        return row;
    }

    private Object allModels(Request r) {
        Org org = state.org(r.p("orgid"));
        if (org == null) {
            return fail("组织不存在");
        }
        JsonArray list = new JsonArray();
        for (Model model : org.models) {
            list.add(modelJson(org.orgid, model));
        }
        return ok(list);
    }

    private Object productParameters(Request r) {
        Model model = state.model(r.p("orgid"), r.p("ProductModel"));
        return model == null ? fail("没有此型号的产品") : ok(array(modelJson(r.p("orgid"), model)));
    }

    private Object saveProductLine(Request r) {
        User user = state.user(r.p("UserId"));
        Model model = state.model(r.p("orgid"), r.p("ProductModel"));
        if (user == null || !user.orgid.equals(r.p("orgid"))) {
            return fail("用户不存在");
        }
        if (model == null) {
            return fail("没有此型号的产品");
        }
        Batch batch = state.newBatch(user.orgid, user.userid, model);
        batch.ProductName = nonEmpty(r.p("ProductName"), batch.ProductName);
        batch.ProductSpecification = nonEmpty(r.p("ProductSpecification"), batch.ProductSpecification);
        batch.AppearanceColor = nonEmpty(r.p("AppearanceColor"), batch.AppearanceColor);
        batch.PackingStandard = nonEmpty(r.p("PackingStandard"), batch.PackingStandard);
        batch.ProductCategory = nonEmpty(r.p("ProductCategory"), batch.ProductCategory);
        batch.ProductImageLink = nonEmpty(r.p("ProductImageLink"), batch.ProductImageLink);
        return envelope(true, "保存成功", batch.BatchNumber, null);
    }

    /** Today's work of a user; a manager sees the whole organisation's. */
    private boolean todayOf(Request r, String userid, String orgid, long at) {
        User asker = state.user(r.p("userid"));
        boolean all = asker != null && asker.role_id.equals("1");
        return orgid.equals(r.p("orgid")) && (all || userid.equals(r.p("userid")))
                && QrState.format(at, "yyyy-MM-dd").equals(QrState.today());
    }

    private static JsonObject codingRecord(Product product) {
        JsonObject row = new JsonObject();
        row.addProperty("EncodingTime", product.EncodingTime);
        row.addProperty("ProductModel", product.ProductModel);
        row.addProperty("productid", product.productid);
        row.addProperty("PackingNumber", product.PackingNumber);
        row.addProperty("BatchNumber", product.BatchNumber);
        return row;
    }

    private Object todayCoded(Request r) {
        JsonArray list = new JsonArray();
        for (Product product : state.products.values()) {
            if (todayOf(r, product.userid, product.orgid, product.at)) {
                list.add(codingRecord(product));
            }
        }
        return ok(list);
    }

    private Object todayPackages(Request r) {
        JsonArray list = new JsonArray();
        int id = 0;
        for (Pack pack : state.packs.values()) {
            id++;
            if (todayOf(r, pack.userid, pack.orgid, pack.at)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(id));
                row.addProperty("PackingNumber", pack.PackingNumber);
                row.addProperty("PackagingcodeTime", pack.PackagingcodeTime);
                row.addProperty("PackagePicture", pack.PackagePicture);
                row.addProperty("PackageLabelPicture", pack.PackageLabelPicture);
                row.addProperty("WrapperTagarray", pack.WrapperTagarray == null ? "" : pack.WrapperTagarray.toString());
                row.addProperty("AppKey", "");
                row.addProperty("number", String.valueOf(pack.products.size()));
                list.add(row);
            }
        }
        return ok(list);
    }

    /** Whether a label id may go on something of the organisation: unused, and not another organisation's label. */
    private String labelProblem(String code, String orgid) {
        if (code == null || code.isEmpty()) {
            return "二维码编码不能为空";
        }
        if (state.codeUsed(code)) {
            return "二维码" + code + "已经赋码";
        }
        Label label = state.labels.get(code);
        return label != null && !label.orgid.equals(orgid) ? "二维码" + code + "不属于本公司" : null;
    }

    private static JsonArray list(Request r, String key) {
        JsonElement list = JsonParser.parseString(r.p("AppKey")).getAsJsonObject().get(key);
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    private Object saveProducts(Request r) {
        List<Product> saved = new ArrayList<>();
        Set<String> codes = new LinkedHashSet<>();
        for (JsonElement element : list(r, "qRCodingProductInfosTemp")) {
            Product product = GSON.fromJson(element, Product.class);
            User user = state.user(product.userid);
            Batch batch = state.batch(product.BatchNumber);
            if (user == null || batch == null || !batch.orgid.equals(user.orgid)) {
                return fail(user == null ? "用户不存在" : "生产批次不存在");
            }
            String problem = labelProblem(product.product_codeid, user.orgid);
            if (problem != null || !codes.add(product.product_codeid)) {
                return fail(problem != null ? problem : "二维码" + product.product_codeid + "重复");
            }
            product.orgid = user.orgid;
            product.productname = nonEmpty(product.productname, batch.ProductName);
            product.ProductModel = nonEmpty(product.ProductModel, batch.ProductModel);
            product.ProductSpecification = nonEmpty(product.ProductSpecification, batch.ProductSpecification);
            product.AppearanceColor = nonEmpty(product.AppearanceColor, batch.AppearanceColor);
            product.PackingStandard = nonEmpty(product.PackingStandard, batch.PackingStandard);
            product.ProductionDepartment = nonEmpty(product.ProductionDepartment, user.Dept);
            saved.add(product);
        }
        if (saved.isEmpty()) {
            return fail("没有要保存的产品");
        }
        for (Product product : saved) {
            product.productid = state.number("P");
            product.PackingNumber = "";
            product.at = System.currentTimeMillis();
            product.EncodingTime = QrState.now();
            state.products.put(product.productid, product);
        }
        return envelope(true, "保存成功", array(saved), null);
    }

    /** A package holds every product of its batch that was not packed yet (the request names no products). */
    private Object savePackaging(Request r) {
        List<Pack> saved = new ArrayList<>();
        Set<String> taken = new LinkedHashSet<>();
        for (JsonElement element : list(r, "qrPackingProductInfoList")) {
            Pack pack = GSON.fromJson(element, Pack.class);
            Batch batch = state.batch(pack.BatchNumber);
            if (batch == null) {
                return fail("生产批次不存在");
            }
            String problem = labelProblem(pack.Packing_codeid, batch.orgid);
            if (problem != null || !taken.add(pack.Packing_codeid)) {
                return fail(problem != null ? problem : "二维码" + pack.Packing_codeid + "重复");
            }
            pack.products = new ArrayList<>();
            for (Product product : state.products.values()) {
                if (product.BatchNumber.equals(batch.BatchNumber) && product.PackingNumber.isEmpty() && taken.add(product.productid)) {
                    pack.products.add(product.productid);
                }
            }
            if (pack.products.isEmpty()) {
                return fail("该批次没有待包装的产品");
            }
            pack.orgid = batch.orgid;
            pack.userid = batch.UserId;
            saved.add(pack);
        }
        if (saved.isEmpty()) {
            return fail("没有要保存的包装");
        }
        for (Pack pack : saved) {
            pack.PackingNumber = state.number("B");
            pack.at = System.currentTimeMillis();
            pack.PackagingcodeTime = QrState.now();
            for (String productid : pack.products) {
                state.products.get(productid).PackingNumber = pack.PackingNumber;
            }
            state.packs.put(pack.PackingNumber, pack);
        }
        return envelope(true, "包装成功", array(saved), null);
    }

    private Object unpacked(Request r) {
        JsonArray list = new JsonArray();
        for (Product product : state.products.values()) {
            if (product.BatchNumber.equals(r.p("BatchNumber")) && product.PackingNumber.isEmpty()) {
                list.add(codingRecord(product));
            }
        }
        return ok(list);
    }

    /** A product as a QRProductInfo row, with the raw key productname some callers read. */
    private JsonObject productJson(Product product) {
        Model model = state.model(product.orgid, product.ProductModel);
        Pack pack = state.packs.get(product.PackingNumber);
        JsonObject row = new JsonObject();
        row.addProperty("Id", product.productid);
        row.addProperty("productid", product.productid);
        row.addProperty("ProductName", product.productname);
        row.addProperty("productname", product.productname);
        row.addProperty("ProductModel", product.ProductModel);
        row.addProperty("ProductSpecification", product.ProductSpecification);
        row.addProperty("AppearanceColor", product.AppearanceColor);
        row.addProperty("PackingStandard", product.PackingStandard);
        row.addProperty("ProductCategory", model == null ? "" : model.ProductCategory);
        row.addProperty("ProductImageLink", model == null ? "" : model.ProductImageLink);
        row.addProperty("BatchNumber", product.BatchNumber);
        row.addProperty("UserId", product.userid);
        row.addProperty("orgid", product.orgid);
        row.addProperty("AddTime", product.EncodingTime);
        row.addProperty("EncodingTime", product.EncodingTime);
        row.addProperty("PackingNumber", product.PackingNumber);
        row.addProperty("PackagingcodeTime", pack == null ? "" : pack.PackagingcodeTime);
        row.addProperty("product_codeid", product.product_codeid);
        row.addProperty("Packing_codeid", pack == null ? "" : pack.Packing_codeid);
        row.addProperty("SweepCodeType", SINGLE);
        row.addProperty("shuliang", "1");
        row.addProperty("NumberPieces", "1");
        row.addProperty("NumberCases", "0");
        return row;
    }

    /** One row per product of a package, each saying it is the package. */
    private JsonArray packageRows(Pack pack) {
        JsonArray list = new JsonArray();
        for (String productid : pack.products) {
            JsonObject row = productJson(state.products.get(productid));
            row.addProperty("SweepCodeType", PACKAGE);
            row.addProperty("shuliang", String.valueOf(pack.products.size()));
            row.addProperty("NumberPieces", String.valueOf(pack.products.size()));
            row.addProperty("NumberCases", "1");
            list.add(row);
        }
        return list;
    }

    private Object packageInformation(Request r) {
        Pack pack = state.packs.get(r.p("PackingNumber"));
        return pack == null ? fail("包装不存在") : ok(packageRows(pack));
    }

    private Object packageDetails(Request r) {
        Pack pack = state.packs.get(r.p("PackingNumber"));
        if (pack == null) {
            return fail("包装不存在");
        }
        JsonArray list = new JsonArray();
        for (String productid : pack.products) {
            list.add(GSON.toJsonTree(state.products.get(productid)));
        }
        return ok(list);
    }

    private Object unpack(Request r) {
        Pack pack = state.packs.get(r.p("PackingNumber"));
        if (pack == null) {
            return fail("包装不存在");
        }
        if (state.latest(WAREHOUSE, false, pack.products) != null || state.latest(MIDDLEMEN, false, pack.products) != null) {
            return fail("此包装已入库，不能解除包装");
        }
        for (String productid : pack.products) {
            state.products.get(productid).PackingNumber = "";
        }
        state.packs.remove(pack.PackingNumber);
        return envelope(true, "已解除包装", null, null);
    }

    private Object modifyProduct(Request r) {
        Product product = state.products.get(r.p("productid"));
        if (product == null) {
            return fail("产品不存在");
        }
        product.productname = nonEmpty(r.p("productname"), product.productname);
        product.ProductModel = nonEmpty(r.p("ProductModel"), product.ProductModel);
        product.ProductSpecification = nonEmpty(r.p("ProductSpecification"), product.ProductSpecification);
        product.AppearanceColor = nonEmpty(r.p("AppearanceColor"), product.AppearanceColor);
        return envelope(true, "修改成功", null, null);
    }

    private Object aboutCode(Request r) {
        Item item = state.item(r.p("CodeId"));
        if (item == null) {
            return fail("未找到此二维码的产品");
        }
        return ok(item.pack != null ? packageRows(item.pack) : array(productJson(item.product)));
    }

    private Object aboutProduct(Request r) {
        Product product = state.products.get(r.p("productid"));
        return product == null ? fail("产品不存在") : ok(array(productJson(product)));
    }

    // ---- stock

    private Object verifyCode(Request r) {
        return state.codeUsed(r.p("CodeId")) ? envelope(true, "此二维码已经赋码", null, null)
                : envelope(false, "此二维码尚未赋码，可以使用", null, null);
    }

    private Object stockParameters(Request r) {
        Org org = state.org(r.p("orgid"));
        Map<String, List<String>> names = org == null ? null : org.parameters.get(r.p("LinkName"));
        if (names == null) {
            return fail("没有此环节的参数");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<String>> e : names.entrySet()) {
            for (String value : e.getValue()) {
                list.add(parameter(e.getKey(), value));
            }
        }
        if (r.p("LinkName").equals("出库")) {
            for (User user : state.users.values()) {
                if (user.orgid.equals(org.orgid) && QrState.isMiddleman(user)) {
                    list.add(parameter("中间商", user.username));
                }
            }
        }
        return ok(list);
    }

    /** state "1": is the code in stock already; state "0": has it gone out already (a code never in stock cannot go out). */
    private Object checkInventory(Request r, String tier) {
        Item item = state.item(r.p("CodeId"));
        if (item == null || item.products.isEmpty()) {
            return fail("未找到此二维码的产品");
        }
        Map<String, Holding> stock = state.stock(item.orgid, tier);
        int in = 0;
        boolean out = false;
        for (String productid : item.products) {
            in += stock.containsKey(productid) ? 1 : 0;
            out |= state.everOut(item.orgid, tier, productid);
        }
        boolean result;
        if (r.p("state").equals("1")) {
            result = in > 0;
        } else if (in == item.products.size()) {
            result = false;
        } else if (in == 0 && out) {
            result = true;
        } else {
            return fail(in == 0 ? "此产品尚未入库，不能出库" : "此包装中有产品不在库存中");
        }
        JsonObject answer = JsonParser.parseString(envelope(true, "", null, null)).getAsJsonObject();
        answer.addProperty("verificationResult", result);
        return GSON.toJson(answer);
    }

    /** Saves stock-in or stock-out records; all or none, refusing codes in stock (in) or not in stock (out). */
    private Object saveMoves(Request r, String tier, boolean out) {
        List<StockRecord> saved = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        Map<String, Map<String, Holding>> stocks = new LinkedHashMap<>();
        Set<String> moved = new LinkedHashSet<>();
        for (JsonElement element : list(r, out ? "qrOutStockRecordInfoList" : "qrInStockRecordInfos")) {
            StockRecord record = GSON.fromJson(element, StockRecord.class);
            User user = state.user(record.userid);
            if (user == null || QrState.isMiddleman(user) != tier.equals(MIDDLEMEN) || user.role_id.equals("2")) {
                return fail("没有此操作的权限");
            }
            Item item = state.item(PACKAGE.equals(record.StorageType) ? nonEmpty(record.Packing_codeid, record.PackingNumber)
                    : nonEmpty(record.product_codeid, record.productid));
            if (item == null || !item.orgid.equals(user.orgid) || item.products.isEmpty()) {
                return fail("未找到产品" + nonEmpty(record.productid, record.PackingNumber));
            }
            Map<String, Holding> stock = stocks.get(item.orgid);
            if (stock == null) {
                stock = state.stock(item.orgid, tier);
                stocks.put(item.orgid, stock);
            }
            for (String productid : item.products) {
                if (!moved.add(productid)) {
                    return fail(item.code() + "重复提交");
                }
                if (stock.containsKey(productid) != out) {
                    return fail(out ? item.code() + "不在库存中，不能出库" : item.code() + "已经入库");
                }
            }
            record.orgid = user.orgid;
            record.Warehouse = user.Dept;
            saved.add(record);
            items.add(item);
        }
        if (saved.isEmpty()) {
            return fail("没有要保存的记录");
        }
        for (int i = 0; i < saved.size(); i++) {
            StockRecord record = saved.get(i);
            Item item = items.get(i);
            Product first = state.products.get(item.products.get(0));
            record._id = (long) state.nextId();
            record.tier = tier;
            record.out = out;
            record.products = item.products;
            record.at = System.currentTimeMillis();
            record.isInStock = !out;
            record.isOutStock = out;
            record.StorageType = item.kind;
            record.InventoryType = item.kind;
            record.ProductModel = first.ProductModel;
            record.productid = item.product == null ? "" : item.product.productid;
            record.product_codeid = item.product == null ? null : item.product.product_codeid;
            record.PackingNumber = item.pack == null ? "" : item.pack.PackingNumber;
            record.Packing_codeid = item.pack == null ? null : item.pack.Packing_codeid;
            record.NumberCases = item.pack == null ? "0" : "1";
            record.NumberPieces = String.valueOf(item.products.size());
            record.shuliang = record.NumberPieces;
            if (out) {
                record.DeliverytTime = nonEmpty(record.DeliverytTime, QrState.now());
            } else {
                record.StorageTime = nonEmpty(record.StorageTime, QrState.now());
            }
            state.records.add(record);
        }
        return envelope(true, "保存成功", null, null);
    }

    /** The per-model summary the app sends after its records; the levels are worked out from the records. */
    private Object saveSummary(Request r, String key) {
        JsonArray rows = list(r, key);
        for (JsonElement row : rows) {
            if (!row.isJsonObject() || !row.getAsJsonObject().has("ProductModel")) {
                return fail("数据格式错误");
            }
        }
        return rows.size() == 0 ? fail("没有要保存的记录") : envelope(true, "操作成功", null, null);
    }

    private static JsonObject totals(List<StockRecord> records) {
        int cases = 0;
        int packed = 0;
        int single = 0;
        for (StockRecord record : records) {
            if (PACKAGE.equals(record.StorageType)) {
                cases += count(record.NumberCases);
                packed += count(record.NumberPieces);
            } else {
                single += count(record.NumberPieces);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("XiangShu", String.valueOf(cases));
        row.addProperty("ActualNumber", String.valueOf(packed));
        row.addProperty("JianShu", String.valueOf(single));
        return row;
    }

    /** Records of a tier and day: the warehouse's of the whole organisation, a middleman's of his own. */
    private List<StockRecord> moves(String orgid, String userid, String tier, boolean out, String type, String day, String dept) {
        List<StockRecord> list = new ArrayList<>();
        for (StockRecord record : state.records) {
            if (record.tier.equals(tier) && record.out == out && record.orgid.equals(orgid)
                    && (userid == null || record.userid.equals(userid)) && (type == null || type.equals(record.StorageType))
                    && QrState.format(record.at, "yyyy-MM-dd").equals(day) && allOr(dept, record.Warehouse)) {
                list.add(record);
            }
        }
        return list;
    }

    private static boolean allOr(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals("全部") || filter.equals(value);
    }

    private List<StockRecord> today(Request r, String tier, boolean out, String type) {
        return moves(r.p("orgid"), tier.equals(MIDDLEMEN) ? r.p("userid") : null, tier, out, type, QrState.today(), null);
    }

    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

    private List<StockRecord> byDay(Request r, boolean out, String type) {
        Matcher m = DATE.matcher(r.p("StorageTime"));
        String day = m.find() ? String.format("%s-%02d-%02d", m.group(1), count(m.group(2)), count(m.group(3))) : QrState.today();
        return moves(r.p("orgid"), null, WAREHOUSE, out, type, day, r.p("Warehouse"));
    }

    private Object modifyMove(Request r, String tier, boolean out, String type) {
        String key = PACKAGE.equals(type) ? r.p("PackingNumber") : r.p("productid");
        StockRecord found = null;
        for (StockRecord record : state.records) {
            if (record.tier.equals(tier) && record.out == out && type.equals(record.StorageType)
                    && key.equals(PACKAGE.equals(type) ? record.PackingNumber : record.productid)) {
                found = record;
            }
        }
        if (found == null) {
            return fail(out ? "未找到出库记录" : "未找到入库记录");
        }
        if (out) {
            found.PickupParty = r.p("PickupParty");
            found.DiHuoRen = r.p("DiHuoRen");
            found.DeliveryArea = r.p("DeliveryArea");
            found.Middlemen = r.p("Middlemen");
            found.SalesOrder = r.p("SalesOrder");
        } else {
            found.SourceProducts = r.p("SourceProducts");
            found.DeliveryMan = r.p("DeliveryMan");
        }
        return envelope(true, "修改成功", null, null);
    }

    /**
     * Stock levels per model and type: a package in stock whole counts as a case, the products left of
     * an opened one and single products as pieces.
     */
    private Object stockLevels(String orgid, String tier, String userid, String dept, String model) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (Holding holding : new LinkedHashSet<>(state.stock(orgid, tier).values())) {
            StockRecord record = holding.record;
            if ((userid != null && !userid.equals(record.userid)) || !allOr(dept, record.Warehouse)) {
                continue;
            }
            boolean whole = PACKAGE.equals(record.StorageType) && holding.left.size() == record.products.size();
            boolean first = true;
            for (String productid : holding.left) {
                Product product = state.products.get(productid);
                String type = whole ? PACKAGE : SINGLE;
                String key = product.ProductModel + "/" + type;
                if (!allOr(model, product.ProductModel)) {
                    continue;
                }
                JsonObject row = rows.get(key);
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("ProductModel", product.ProductModel);
                    row.addProperty("ProductName", product.productname);
                    row.addProperty("StorageType", type);
                    row.addProperty("InventoryType", type);
                    row.addProperty("NumberCases", "0");
                    row.addProperty("NumberPieces", "0");
                    row.addProperty("orgid", orgid);
                    row.addProperty("userid", userid == null ? "" : userid);
                    row.addProperty("UpdateTime", QrState.now());
                    rows.put(key, row);
                }
                row.addProperty("NumberPieces", String.valueOf(count(row.get("NumberPieces").getAsString()) + 1));
                if (whole && first) {
                    row.addProperty("NumberCases", String.valueOf(count(row.get("NumberCases").getAsString()) + 1));
                }
                first = false;
            }
        }
        return ok(array(new ArrayList<>(rows.values())));
    }

    // ---- manager

    private List<JsonObject> fleeingSince(String orgid, long since) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject flee : state.fleeing(orgid)) {
            if (flee.get("at").getAsLong() >= since) {
                list.add(flee);
            }
        }
        return list;
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private Object fleeingCounts(Request r) {
        long now = System.currentTimeMillis();
        JsonObject row = new JsonObject();
        row.addProperty("XiangShu", String.valueOf(fleeingSince(r.p("orgid"), startOfToday()).size()));
        row.addProperty("ActualNumber", String.valueOf(fleeingSince(r.p("orgid"), now - 7 * DAY).size()));
        row.addProperty("JianShu", String.valueOf(fleeingSince(r.p("orgid"), now - 15 * DAY).size()));
        return ok(array(row));
    }

    private Object fleeingGoods(Request r) {
        long now = System.currentTimeMillis();
        String interval = r.p("TimeInterval");
        long since;
        if (interval.equals("今天")) {
            since = startOfToday();
        } else if (interval.equals("本年度")) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startOfToday());
            c.set(Calendar.DAY_OF_YEAR, 1);
            since = c.getTimeInMillis();
        } else if (interval.matches("\\d+天内")) {
            since = now - count(interval.replace("天内", "")) * DAY;
        } else {
            return fail("时间段无效");
        }
        JsonArray list = new JsonArray();
        List<JsonObject> found = fleeingSince(r.p("orgid"), since);
        Collections.reverse(found);
        for (JsonObject flee : found) {
            flee.remove("at");
            list.add(flee);
        }
        return ok(list);
    }

    private Object shipmentDetails(Request r) {
        Item item = state.item(r.p("productid"));
        if (item == null) {
            return fail("产品不存在");
        }
        return ok(item.pack != null ? packageRows(item.pack) : array(productJson(item.product)));
    }

    /** Today's production of the organisation, by department ("2") or by model ("1"). */
    private Object production(Request r) {
        boolean byDept = !r.p("type").equals("1");
        Map<String, int[]> groups = new LinkedHashMap<>();
        for (Product product : state.products.values()) {
            if (product.orgid.equals(r.p("orgid")) && QrState.format(product.at, "yyyy-MM-dd").equals(QrState.today())) {
                group(groups, byDept ? product.ProductionDepartment : product.ProductModel)[2]++;
            }
        }
        for (Pack pack : state.packs.values()) {
            if (pack.orgid.equals(r.p("orgid")) && QrState.format(pack.at, "yyyy-MM-dd").equals(QrState.today())) {
                User owner = state.user(pack.userid);
                Product first = state.products.get(pack.products.get(0));
                int[] sums = group(groups, byDept ? (owner == null ? first.ProductionDepartment : owner.Dept) : first.ProductModel);
                sums[0]++;
                sums[1] += pack.products.size();
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, int[]> e : groups.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("ProductionDepartment", byDept ? e.getKey() : "");
            row.addProperty("ProductModel", byDept ? "" : e.getKey());
            row.addProperty("PackingQuantity", String.valueOf(e.getValue()[0]));
            row.addProperty("ItemNumber", String.valueOf(e.getValue()[1]));
            row.addProperty("ProductQuantity", String.valueOf(e.getValue()[2]));
            list.add(row);
        }
        return ok(list);
    }

    private static int[] group(Map<String, int[]> groups, String key) {
        int[] sums = groups.get(key);
        if (sums == null) {
            sums = new int[3];
            groups.put(key, sums);
        }
        return sums;
    }

    /** Everything known of a code: product, package, and its latest warehouse and middleman moves. */
    private Object search(Request r) {
        Item item = state.item(r.p("QueryNumber").trim());
        if (item == null || !item.orgid.equals(r.p("orgid"))) {
            return fail("未找到此编码的产品");
        }
        Product product = state.products.get(item.products.get(0));
        StockRecord in = state.latest(WAREHOUSE, false, item.products);
        StockRecord out = state.latest(WAREHOUSE, true, item.products);
        StockRecord middleIn = state.latest(MIDDLEMEN, false, item.products);
        StockRecord middleOut = state.latest(MIDDLEMEN, true, item.products);
        StockRecord last = null;
        for (StockRecord record : new StockRecord[]{in, out, middleIn, middleOut}) {
            if (record != null && (last == null || record._id > last._id)) {
                last = record;
            }
        }
        String state;
        if (last == null) {
            state = item.pack != null || !product.PackingNumber.isEmpty() ? "已包装" : "已赋码";
        } else {
            state = (last.tier.equals(MIDDLEMEN) ? "中间商" : "") + (last.out ? "已出库" : "已入库");
        }
        JsonObject row = new JsonObject();
        row.addProperty("type", item.kind);
        row.addProperty("state", state);
        row.addProperty("PackingNumber", item.pack != null ? item.pack.PackingNumber : product.PackingNumber);
        row.addProperty("productid", item.pack != null ? "" : product.productid);
        row.addProperty("productname", product.productname);
        row.addProperty("ProductModel", product.ProductModel);
        row.addProperty("ProductSpecification", product.ProductSpecification);
        row.addProperty("AppearanceColor", product.AppearanceColor);
        row.addProperty("PackingQuantity", String.valueOf(item.products.size()));
        row.addProperty("ProductionDepartment", product.ProductionDepartment);
        row.addProperty("EncodingTime", item.pack != null ? item.pack.PackagingcodeTime : product.EncodingTime);
        row.addProperty("StorageTime", in == null ? "" : in.StorageTime);
        row.addProperty("warehouse", in == null ? "" : in.Warehouse);
        row.addProperty("DeliveryTime", out == null ? "" : out.DeliverytTime);
        row.addProperty("PickupParty", out == null ? "" : out.PickupParty);
        row.addProperty("DiHuoRen", out == null ? "" : out.DiHuoRen);
        row.addProperty("SalesOrder", out == null ? "" : out.SalesOrder);
        row.addProperty("DeliveryArea", out == null ? "" : out.DeliveryArea);
        row.addProperty("Middlemen", out == null ? "" : out.Middlemen);
        row.addProperty("MiddlemenStorageTime", middleIn == null ? "" : middleIn.StorageTime);
        row.addProperty("MiddlemenDeliveryTime", middleOut == null ? "" : middleOut.DeliverytTime);
        return ok(array(row));
    }

    private Object verificationsOf(Request r) {
        Item item = state.item(r.p("QueryNumber").trim());
        if (item == null || !item.orgid.equals(r.p("orgid"))) {
            return fail("未找到此编码的产品");
        }
        List<Verification> list = new ArrayList<>();
        for (Verification verification : state.verifications) {
            if (item.products.contains(verification.productid)) {
                list.add(0, verification);
            }
        }
        return ok(array(list));
    }

    // ---- the consumer's label check

    private Label labelBy(String autograph, String guid) {
        for (Label label : state.labels.values()) {
            if (label.autograph.equals(autograph) || label.guid.equals(guid)) {
                return label;
            }
        }
        return null;
    }

    private Object orgClientId(Request r) {
        Label label = labelBy(r.p("Autograph"), null);
        if (label == null) {
            return fail("未找到此标签");
        }
        JsonObject row = new JsonObject();
        row.addProperty("orgclientid", state.org(label.orgid).orgclientid);
        return ok(array(row));
    }

    /** Counts the check and answers the product (each product of a package), one row per picture. */
    private Object codeInfo(Request r) {
        Label label = labelBy(null, r.p("guid"));
        Item item = label == null ? null : state.item(label.id);
        if (item == null) {
            return fail(label == null ? "未找到此标签" : "此标签尚未赋码");
        }
        String now = QrState.now();
        JsonArray list = new JsonArray();
        for (String productid : item.products) {
            Product product = state.products.get(productid);
            product.verifycount++;
            product.firstverifytime = nonEmpty(product.firstverifytime, now);
            product.lastverifytime = now;
            Verification verification = new Verification();
            verification.productid = productid;
            verification.orgid = product.orgid;
            verification.AddTime = now;
            verification.CounterfeitDetectionTime = now;
            verification.PseudoDate = now.substring(0, 10);
            verification.CounterfeitSite = "消费者扫码验证（第" + product.verifycount + "次）";
            state.verifications.add(verification);
            StockRecord sold = state.latest(MIDDLEMEN, true, Collections.singletonList(productid));
            if (sold == null) {
                sold = state.latest(WAREHOUSE, true, Collections.singletonList(productid));
            }
            JsonObject row = new JsonObject();
            row.addProperty("productname", product.productname);
            row.addProperty("productid", product.productid);
            row.addProperty("specs", product.ProductSpecification);
            row.addProperty("verifycount", String.valueOf(product.verifycount));
            row.addProperty("firstverifytime", product.firstverifytime);
            row.addProperty("lastverifytime", product.lastverifytime);
            row.addProperty("soldtime", sold == null ? "" : sold.DeliverytTime);
            row.addProperty("orgname", state.org(product.orgid).orgname);
            row.addProperty("description", nonEmpty(product.ProductDescription,
                    product.ProductModel + " " + product.AppearanceColor + " " + product.PackingStandard));
            List<String[]> pictures = new ArrayList<>();
            for (String[] picture : new String[][]{{product.ProductPicture, "产品图"}, {product.LabelImages, "标签图"}}) {
                if (!picture[0].isEmpty()) {
                    pictures.add(picture);
                }
            }
            if (pictures.isEmpty()) {
                pictures.add(new String[]{"", ""});
            }
            for (String[] picture : pictures) {
                JsonObject copy = row.deepCopy();
                copy.addProperty("imglink", picture[0]);
                copy.addProperty("imgdescription", picture[1]);
                list.add(copy);
            }
        }
        return ok(list);
    }
}
