/*
 * Stand-in state of the QR product system's server (see QrApi), kept in memory: organisations with their
 * departments, jobs, stock parameters and product models, roles and users (all read from qr-seed.json at
 * start, since nothing in the app creates an organisation, its first manager or its models), SMS codes,
 * product lines (batches), labels, coded products, packages, the stock in/out records of the warehouse
 * tier (role 3) and the middlemen tier (roles 4 and 5) and consumer verifications. Field names are the
 * JSON keys the app reads. Stock levels and fleeing goods are derived from the saved records.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QrState {

    static final String WAREHOUSE = "warehouse";
    static final String MIDDLEMEN = "middlemen";
    static final String PACKAGE = "包装";
    static final String SINGLE = "单品";
    static final String SEED = "stubs/localserver/qr-seed.json";

    public static class Role {
        public String role_id;
        public String role_name;
    }

    public static class Model {
        public String ProductName = "";
        public String ProductModel = "";
        public String ProductCategory = "";
        public String ProductSpecification = "";
        public String AppearanceColor = "";
        public String PackingStandard = "";
        public String ProductImageLink = "";
    }

    public static class Org {
        public String orgid;
        public String orgname;
        /** The key its labels are signed for (EncodeUtil.make_autograph_short). */
        public String orgclientid;
        public List<String> departments = new ArrayList<>();
        public List<String> jobs = new ArrayList<>();
        /** LinkName ("入库"/"出库") → parameter name → values. */
        public Map<String, Map<String, List<String>>> parameters = new LinkedHashMap<>();
        public List<Model> models = new ArrayList<>();
        /** The product line open at start: UserId and ProductModel. */
        public Map<String, String> productLine;
    }

    public static class User {
        public String userid;
        public String orgid;
        public String username;
        public String PhoneNumber;
        public String role_id;
        public String role_name;
        public String Jobs;
        public String Dept;
        public String SerialNumber;
    }

    /** A product line saved by ProductLineSave; its BatchNumber ties the coded products together. */
    public static class Batch {
        public String BatchNumber;
        public String UserId;
        public String orgid;
        public String ProductName = "";
        public String ProductModel = "";
        public String ProductSpecification = "";
        public String AppearanceColor = "";
        public String PackingStandard = "";
        public String ProductCategory = "";
        public String ProductImageLink = "";
        public String AddTime;
    }

    /** A pre-printed label: its id is what the coding and stock screens scan, its autograph what consumers check. */
    public static class Label {
        public String id;
        public String orgid;
        public String guid;
        public String autograph;
    }

    /** A coded product (keys of QRCodingProductInfo). */
    public static class Product {
        public String productname = "";
        public String userid = "";
        public String orgid = "";
        public String ProductDescription = "";
        public JsonElement TagArray;
        public String BatchNumber = "";
        public String ProductPicture = "";
        public String LocalProductPicture = "";
        public String LabelImages = "";
        public String locaclLabelImages = "";
        public String ProductModel = "";
        public String ProductSpecification = "";
        public String AppearanceColor = "";
        public String productid = "";
        public String PackingNumber = "";
        public String EncodingTime = "";
        public String ProductionDepartment = "";
        public String product_codeid;
        public String PackingStandard = "";
        transient long at;
        transient int verifycount;
        transient String firstverifytime = "";
        transient String lastverifytime = "";
    }

    /** A package of coded products (keys of QRPackingProductInfo). */
    public static class Pack {
        public String PackingNumber;
        public String Packing_codeid = "";
        public String BatchNumber = "";
        public String PackagePicture = "";
        public String LocalPackagePicture = "";
        public String PackageLabelPicture = "";
        public String locaclPackageLabelPicture = "";
        public JsonElement WrapperTagarray;
        public String PackagingcodeTime;
        public String userid;
        public String orgid;
        public List<String> products = new ArrayList<>();
        transient long at;
    }

    /** One stock-in or stock-out record (keys of QRInStockRecordInfo and QROutStockRecordInfo together). */
    public static class StockRecord {
        public Long _id;
        public String StorageTime = "";
        public String DeliverytTime = "";
        public String productid = "";
        public String InventoryCoding = "";
        public String shuliang = "";
        public String PackingNumber = "";
        public String ProductModel = "";
        public boolean isInStock;
        public boolean isOutStock;
        public String StorageType = "";
        public String SourceProducts = "";
        public String DeliveryMan = "";
        public String PickupParty = "";
        public String DiHuoRen = "";
        public String DeliveryArea = "";
        public String Middlemen = "";
        public String SalesOrder = "";
        public String orgid = "";
        public String userid = "";
        public String NumberPieces = "";
        public String NumberCases = "";
        public String InventoryType = "";
        /** The department of the user who saved it. */
        public String Warehouse = "";
        public String product_codeid;
        public String Packing_codeid;
        transient String tier;
        transient boolean out;
        /** The products the record moved, fixed when it was saved. */
        transient List<String> products = new ArrayList<>();
        transient long at;
    }

    /** A consumer's check of a product label (keys of QRScannerInfo). */
    public static class Verification {
        public String PseudoDate;
        public String CounterfeitSite;
        public String productid;
        public String AddTime;
        public String CounterfeitDetectionTime;
        transient String orgid;
    }

    /** What a scanned or typed code stands for: a package or a single product. */
    public static class Item {
        public String kind;
        public Product product;
        public Pack pack;
        public String orgid;
        public List<String> products = new ArrayList<>();

        /** The label id if there is one, else the number. */
        String code() {
            if (pack != null) {
                return pack.Packing_codeid.isEmpty() ? pack.PackingNumber : pack.Packing_codeid;
            }
            return product.product_codeid == null || product.product_codeid.isEmpty() ? product.productid : product.product_codeid;
        }
    }

    /** What is left in stock of one in-record. */
    static class Holding {
        final StockRecord record;
        final Set<String> left;

        Holding(StockRecord record) {
            this.record = record;
            left = new LinkedHashSet<>(record.products);
        }
    }

    public final List<Role> roles = new ArrayList<>();
    public final Map<String, Org> orgs = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** The code last sent to each phone and not used yet. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Batch> batches = new ArrayList<>();
    public final Map<String, Label> labels = new LinkedHashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    public final Map<String, Pack> packs = new LinkedHashMap<>();
    public final List<StockRecord> records = new ArrayList<>();
    public final List<Verification> verifications = new ArrayList<>();
    private int sequence;

    private static class Seed {
        List<Role> roles;
        List<Org> organisations;
        List<User> users;
    }

    QrState() {
        Seed seed;
        try (Reader reader = new InputStreamReader(openSeed(), StandardCharsets.UTF_8)) {
            seed = LocalServer.GSON.fromJson(reader, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        roles.addAll(seed.roles);
        for (Org org : seed.organisations) {
            orgs.put(org.orgid, org);
        }
        for (User user : seed.users) {
            user.role_name = role(user.role_id).role_name;
            users.put(user.userid, user);
        }
        for (Org org : seed.organisations) {
            if (org.productLine != null) {
                Model model = model(org.orgid, org.productLine.get("ProductModel"));
                newBatch(org.orgid, org.productLine.get("UserId"), model);
            }
        }
    }

    /** The seed next to the working directory (where Maven and the README run), else from the class path. */
    private static InputStream openSeed() throws Exception {
        File file = new File(SEED);
        if (file.isFile()) {
            return Files.newInputStream(file.toPath());
        }
        InputStream in = QrState.class.getResourceAsStream("qr-seed.json");
        if (in == null) {
            throw new IllegalStateException("no " + SEED);
        }
        return in;
    }

    static String now() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    static String today() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** A new number: prefix, today's date and a running count. */
    String number(String prefix) {
        return prefix + format(System.currentTimeMillis(), "yyyyMMdd") + String.format("%04d", ++sequence);
    }

    int nextId() {
        return ++sequence;
    }

    public Org org(String orgid) {
        return orgs.get(orgid);
    }

    public User user(String userid) {
        return users.get(userid);
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.PhoneNumber.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public Role role(String roleId) {
        for (Role role : roles) {
            if (role.role_id.equals(roleId)) {
                return role;
            }
        }
        return null;
    }

    public Role roleByName(String name) {
        for (Role role : roles) {
            if (role.role_name.equals(name)) {
                return role;
            }
        }
        return null;
    }

    static boolean isMiddleman(User user) {
        return user != null && (user.role_id.equals("4") || user.role_id.equals("5"));
    }

    public Model model(String orgid, String name) {
        Org org = org(orgid);
        if (org != null) {
            for (Model model : org.models) {
                if (model.ProductModel.equals(name)) {
                    return model;
                }
            }
        }
        return null;
    }

    Batch newBatch(String orgid, String userId, Model model) {
        Batch batch = new Batch();
        batch.BatchNumber = number("PC");
        batch.UserId = userId;
        batch.orgid = orgid;
        batch.ProductName = model.ProductName;
        batch.ProductModel = model.ProductModel;
        batch.ProductSpecification = model.ProductSpecification;
        batch.AppearanceColor = model.AppearanceColor;
        batch.PackingStandard = model.PackingStandard;
        batch.ProductCategory = model.ProductCategory;
        batch.ProductImageLink = model.ProductImageLink;
        batch.AddTime = now();
        batches.add(batch);
        return batch;
    }

    public Batch batch(String number) {
        for (Batch batch : batches) {
            if (batch.BatchNumber.equals(number)) {
                return batch;
            }
        }
        return null;
    }

    /** Whether a product or package carries the label id. */
    boolean codeUsed(String code) {
        for (Product product : products.values()) {
            if (code.equals(product.product_codeid)) {
                return true;
            }
        }
        for (Pack pack : packs.values()) {
            if (code.equals(pack.Packing_codeid)) {
                return true;
            }
        }
        return false;
    }

    /** A label id, product number or package number, or null when nothing has it. */
    public Item item(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        for (Pack pack : packs.values()) {
            if (code.equals(pack.Packing_codeid) || code.equals(pack.PackingNumber)) {
                return packItem(pack);
            }
        }
        for (Product product : products.values()) {
            if (code.equals(product.product_codeid) || code.equals(product.productid)) {
                Item item = new Item();
                item.kind = SINGLE;
                item.product = product;
                item.orgid = product.orgid;
                item.products.add(product.productid);
                return item;
            }
        }
        return null;
    }

    Item packItem(Pack pack) {
        Item item = new Item();
        item.kind = PACKAGE;
        item.pack = pack;
        item.orgid = pack.orgid;
        item.products.addAll(pack.products);
        return item;
    }

    /** The products of an organisation in stock at a tier, each with the in-record holding it. */
    Map<String, Holding> stock(String orgid, String tier) {
        Map<String, Holding> at = new LinkedHashMap<>();
        for (StockRecord record : records) {
            if (!record.tier.equals(tier) || !record.orgid.equals(orgid)) {
                continue;
            }
            Holding holding = record.out ? null : new Holding(record);
            for (String productid : record.products) {
                Holding before = holding == null ? at.remove(productid) : at.put(productid, holding);
                if (before != null) {
                    before.left.remove(productid);
                }
            }
        }
        return at;
    }

    boolean everOut(String orgid, String tier, String productid) {
        for (StockRecord record : records) {
            if (record.out && record.tier.equals(tier) && record.orgid.equals(orgid) && record.products.contains(productid)) {
                return true;
            }
        }
        return false;
    }

    /** The latest record of a tier and direction that moved any of the products, or null. */
    StockRecord latest(String tier, boolean out, List<String> productids) {
        return latest(tier, out, productids, records.size());
    }

    /**
     * Fleeing goods: a middleman's stock-in of goods that the warehouse sent out to another region
     * (its out-record's DeliveryArea differs from the middleman's department).
     */
    List<JsonObject> fleeing(String orgid) {
        List<JsonObject> found = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            StockRecord in = records.get(i);
            User middleman = user(in.userid);
            if (in.out || !in.tier.equals(MIDDLEMEN) || !in.orgid.equals(orgid) || middleman == null) {
                continue;
            }
            StockRecord sent = latest(WAREHOUSE, true, in.products, i);
            if (sent == null || sent.DeliveryArea.isEmpty() || sent.DeliveryArea.equals(middleman.Dept)) {
                continue;
            }
            JsonObject flee = new JsonObject();
            flee.addProperty("TransregionalCoding", PACKAGE.equals(in.StorageType) ? nonEmpty(in.Packing_codeid, in.PackingNumber)
                    : nonEmpty(in.product_codeid, in.productid));
            flee.addProperty("DeliveryArea", sent.DeliveryArea);
            flee.addProperty("NowIn", middleman.Dept);
            flee.addProperty("productid", in.products.isEmpty() ? "" : in.products.get(0));
            flee.addProperty("PackingNumber", in.PackingNumber);
            flee.addProperty("TransregionalDate", format(in.at, "yyyy-MM-dd"));
            flee.addProperty("TransregionalTime", format(in.at, "yyyy-MM-dd HH:mm:ss"));
            flee.addProperty("AddlTime", format(in.at, "yyyy-MM-dd HH:mm:ss"));
            flee.addProperty("at", in.at);
            found.add(flee);
        }
        return found;
    }

    /** The latest record before index end of a tier and direction that moved any of the products. */
    private StockRecord latest(String tier, boolean out, List<String> productids, int end) {
        StockRecord found = null;
        for (int i = 0; i < end; i++) {
            StockRecord record = records.get(i);
            if (record.tier.equals(tier) && record.out == out && !Collections.disjoint(record.products, productids)) {
                found = record;
            }
        }
        return found;
    }

    static String nonEmpty(String first, String second) {
        return first == null || first.isEmpty() ? second : first;
    }
}
