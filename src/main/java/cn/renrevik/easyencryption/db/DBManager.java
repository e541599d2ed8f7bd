/*
 * Stores and reads seven kinds of record in one SQLite database through greenDAO: IM friends,
 * group friends, invite friends, encoded-file entries, inbound and outbound QR stock records, and
 * QR model entries. Callers get the shared instance from getInstance and then call the per-table
 * insert, update, delete and query methods. These methods can run in any order, since none relies
 * on state left by another. Every data method opens the database through the one shared open
 * helper, wraps it in a new DaoMaster and DaoSession, takes that table's DAO and runs a single
 * operation, so no session or query state is kept between calls. The three friend tables
 * URL-decode nicknames before a single-row insert.
 */
package cn.renrevik.easyencryption.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.bean.GroupFriendInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.InviteFriendInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRModelInfo;
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;
import cn.renrevik.easyencryption.greendao.DaoMaster;
import cn.renrevik.easyencryption.greendao.DaoSession;
import cn.renrevik.easyencryption.greendao.EncodeFileInfoDao;
import cn.renrevik.easyencryption.greendao.GroupFriendInfoDao;
import cn.renrevik.easyencryption.greendao.IMFriendInfoDao;
import cn.renrevik.easyencryption.greendao.InviteFriendInfoDao;
import cn.renrevik.easyencryption.greendao.QRInStockRecordInfoDao;
import cn.renrevik.easyencryption.greendao.QRModelInfoDao;
import cn.renrevik.easyencryption.greendao.QROutStockRecordInfoDao;
import cn.renrevik.easyencryption.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBManager {

    /**
     * Context used to build the open helper. It is kept for the life of the instance so the helper
     * can be rebuilt in getReadableDatabase or getWritableDatabase.
     */
    private Context context;
    /**
     * Name of the SQLite database file. Every helper made here opens this same file, so all seven
     * tables live in it.
     */
    private static final String dbName = "encryption_db";
    /**
     * Shared instance created on the first getInstance call. It is volatile so a thread that sees
     * it non-null also sees the fully built object.
     */
    private static volatile DBManager mInstance;
    /**
     * Open helper that owns the connection. SQLiteOpenHelper caches the opened database, so
     * repeated calls reuse one connection instead of reopening the file.
     */
    private DaoMaster.DevOpenHelper openHelper;

     /**
      * Only builds the helper and does not touch the file. The database is first opened, and
      * created if absent, when a data method asks for it.
      */
     public DBManager(Context context){
         this.context = context;
         openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
     }

     /**
      * Returns the shared instance, creating it once with double-checked locking. The outer null
      * test skips the lock on every later call, and the inner test stops a thread that waited on
      * the lock from making a second instance. The Context from the first call is the one kept,
      * and arguments to later calls are ignored.
      */
     public static DBManager getInstance(Context context){
        if(mInstance ==null){
            synchronized (DBManager.class){
                if(mInstance == null){
                    mInstance = new DBManager(context);
                }
            }
        }

         return mInstance;
     }

    /**
     * Returns the database used by the queries, rebuilding the helper first if the field is null.
     */
    private SQLiteDatabase getReadableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        SQLiteDatabase db = openHelper.getReadableDatabase();
        return db;
    }

    /**
     * Works like getReadableDatabase but asks for a writable database. Every insert and update
     * uses it, as do most delete methods.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        return db;
    }

    /**
     * Inserts one IM friend after URL-decoding its nickname as UTF-8 in place, so the caller's
     * object also holds the decoded name afterwards. For example, "Li%20Wei" and "Li+Wei" are both
     * stored as "Li Wei". A malformed escape such as a lone trailing % makes URLDecoder throw
     * IllegalArgumentException, which is not caught here, so no row is written.
     */
    public void insertIMFriend(IMFriendInfo friendInfo){
        String nickName = friendInfo.getNickName();
        if(!StringUtils.isEmpty(nickName)){
            try {
                friendInfo.setNickName(URLDecoder.decode(friendInfo.getNickName(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this catch is not expected to run. If
                // it did, the nickname would be stored undecoded.
                e.printStackTrace();
            }
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        IMFriendInfoDao friendInfoDao = daoSession.getIMFriendInfoDao();
        // A greenDAO insert adds a new row. A primary key that already exists fails with an SQLite
        // constraint error instead of replacing the old row.
        friendInfoDao.insert(friendInfo);
    }

    /**
     * Inserts all friends in one transaction, so either every row is written or none is. A null or
     * empty list returns before the database is opened. Nicknames are stored as given, without the
     * decoding done by insertIMFriend.
     */
    public void insertIMFriendList(List<IMFriendInfo> friendInfos){
         if(friendInfos == null||friendInfos.isEmpty()){
             return;
         }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        IMFriendInfoDao friendInfoDao = daoSession.getIMFriendInfoDao();
        friendInfoDao.insertInTx(friendInfos);
    }

    /**
     * Deletes the row whose primary key matches the entity's key; other fields are not compared.
     */
    public void deleteIMFriend(IMFriendInfo friendInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        IMFriendInfoDao friendInfoDao = daoSession.getIMFriendInfoDao();
        friendInfoDao.delete(friendInfo);
    }

    /**
     * Deletes every listed friend by key inside a single transaction.
     */
    public void deleteIMFriendList(List<IMFriendInfo> friendInfos){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        IMFriendInfoDao friendInfoDao = daoSession.getIMFriendInfoDao();
        friendInfoDao.deleteInTx(friendInfos);
    }

    /**
     * Removes all rows from the IM friend table; the table itself stays.
     */
    public void deleteAllIMFriendList(){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        IMFriendInfoDao friendInfoDao = daoSession.getIMFriendInfoDao();
        friendInfoDao.deleteAll();
    }

    /**
     * Overwrites every column of the row that has the entity's key with the entity's current
     * values.
     */
    public void updateIMFriend(IMFriendInfo friendInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        IMFriendInfoDao friendInfoDao = daoSession.getIMFriendInfoDao();
        friendInfoDao.update(friendInfo);
    }

    /**
     * Updates each listed friend by key within one transaction.
     */
    public void updateIMFriendList(List<IMFriendInfo> friendInfos){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        IMFriendInfoDao friendInfoDao = daoSession.getIMFriendInfoDao();
        friendInfoDao.updateInTx(friendInfos);
    }

    /**
     * Returns every IM friend row. No order clause is set, so the order is whatever SQLite yields,
     * and an empty table gives an empty list.
     */
    public List<IMFriendInfo> queryIMFriendList(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        IMFriendInfoDao friendInfoDao = daoSession.getIMFriendInfoDao();
        QueryBuilder<IMFriendInfo> qb = friendInfoDao.queryBuilder();
        List<IMFriendInfo> list = qb.list();
        return list;
    }

    /**
     * Returns the IM friends whose Phone column equals phone exactly. A value of "123" does not
     * match a stored "1 23".
     */
    public List<IMFriendInfo> queryIMFriendListByPhone(String phone){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        IMFriendInfoDao friendInfoDao = daoSession.getIMFriendInfoDao();
        QueryBuilder<IMFriendInfo> qb = friendInfoDao.queryBuilder();
        qb.where(IMFriendInfoDao.Properties.Phone.eq(phone));
        List<IMFriendInfo> list = qb.list();
        return list;
    }

    /**
     * Group-table counterpart of insertIMFriend. It decodes the nickname as UTF-8 in place, then
     * inserts one row.
     */
    public void insertGroupIMFriend(GroupFriendInfo friendInfo){
        String nickName = friendInfo.getNickName();
        if(!StringUtils.isEmpty(nickName)){
            try {
                friendInfo.setNickName(URLDecoder.decode(friendInfo.getNickName(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        GroupFriendInfoDao friendInfoDao = daoSession.getGroupFriendInfoDao();
        friendInfoDao.insert(friendInfo);
    }

    /**
     * Batch insert for group friends in one transaction. It returns early on null or empty input
     * and, unlike insertGroupIMFriend, does not decode nicknames.
     */
    public void insertGroupIMFriendList(List<GroupFriendInfo> friendInfos){
        if(friendInfos == null||friendInfos.isEmpty()){
            return;
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        GroupFriendInfoDao friendInfoDao = daoSession.getGroupFriendInfoDao();
        friendInfoDao.insertInTx(friendInfos);
    }

    public void deleteGroupIMFriend(GroupFriendInfo friendInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        GroupFriendInfoDao friendInfoDao = daoSession.getGroupFriendInfoDao();
        friendInfoDao.delete(friendInfo);
    }

    /**
     * Deletes the listed group friends by key in a single transaction.
     */
    public void deleteGroupIMFriendList(List<GroupFriendInfo> friendInfos){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        GroupFriendInfoDao friendInfoDao = daoSession.getGroupFriendInfoDao();
        friendInfoDao.deleteInTx(friendInfos);
    }

    /**
     * Clears the whole group friend table.
     */
    public void deleteAllGroupIMFriendList(){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        GroupFriendInfoDao friendInfoDao = daoSession.getGroupFriendInfoDao();
        friendInfoDao.deleteAll();
    }

    /**
     * Replaces the stored group friend row that has the same key.
     */
    public void updateGroupIMFriend(GroupFriendInfo friendInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        GroupFriendInfoDao friendInfoDao = daoSession.getGroupFriendInfoDao();
        friendInfoDao.update(friendInfo);
    }

    public void updateGroupIMFriendList(List<GroupFriendInfo> friendInfos){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        GroupFriendInfoDao friendInfoDao = daoSession.getGroupFriendInfoDao();
        friendInfoDao.updateInTx(friendInfos);
    }

    public List<GroupFriendInfo> queryGroupIMFriendList(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        GroupFriendInfoDao friendInfoDao = daoSession.getGroupFriendInfoDao();
        QueryBuilder<GroupFriendInfo> qb = friendInfoDao.queryBuilder();
        List<GroupFriendInfo> list = qb.list();
        return list;
    }

    /**
     * Exact match on the group friend table's Phone column.
     */
    public List<GroupFriendInfo> queryGroupIMFriendListByPhone(String phone){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        GroupFriendInfoDao friendInfoDao = daoSession.getGroupFriendInfoDao();
        QueryBuilder<GroupFriendInfo> qb = friendInfoDao.queryBuilder();
        qb.where(GroupFriendInfoDao.Properties.Phone.eq(phone));
        List<GroupFriendInfo> list = qb.list();
        return list;
    }

    /**
     * Invite-table counterpart of insertIMFriend. It uses the same in-place UTF-8 nickname
     * decoding and fails the same way, without inserting, on a malformed escape.
     */
    public void insertInviteFriend(InviteFriendInfo friendInfo){
        String nickName = friendInfo.getNickName();
        if(!StringUtils.isEmpty(nickName)){
            try {
                friendInfo.setNickName(URLDecoder.decode(friendInfo.getNickName(),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        InviteFriendInfoDao friendInfoDao = daoSession.getInviteFriendInfoDao();
        friendInfoDao.insert(friendInfo);
    }

    /**
     * Transactional batch insert for invite friends. It skips null or empty input and stores
     * nicknames undecoded.
     */
    public void insertInviteFriendList(List<InviteFriendInfo> friendInfos){
        if(friendInfos == null||friendInfos.isEmpty()){
            return;
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        InviteFriendInfoDao friendInfoDao = daoSession.getInviteFriendInfoDao();
        friendInfoDao.insertInTx(friendInfos);
    }

    public void deleteInviteFriend(InviteFriendInfo friendInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        InviteFriendInfoDao friendInfoDao = daoSession.getInviteFriendInfoDao();
        friendInfoDao.delete(friendInfo);
    }

    public void deleteInviteFriendList(List<InviteFriendInfo> friendInfos){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        InviteFriendInfoDao friendInfoDao = daoSession.getInviteFriendInfoDao();
        friendInfoDao.deleteInTx(friendInfos);
    }

    /**
     * Clears every invite friend row.
     */
    public void deleteAllInviteFriendList(){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        InviteFriendInfoDao friendInfoDao = daoSession.getInviteFriendInfoDao();
        friendInfoDao.deleteAll();
    }

    public void updateInviteFriend(InviteFriendInfo friendInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        InviteFriendInfoDao friendInfoDao = daoSession.getInviteFriendInfoDao();
        friendInfoDao.update(friendInfo);
    }

    public void updateInviteFriendList(List<InviteFriendInfo> friendInfos){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        InviteFriendInfoDao friendInfoDao = daoSession.getInviteFriendInfoDao();
        friendInfoDao.updateInTx(friendInfos);
    }

    public List<InviteFriendInfo> queryInviteFriendList(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        InviteFriendInfoDao friendInfoDao = daoSession.getInviteFriendInfoDao();
        QueryBuilder<InviteFriendInfo> qb = friendInfoDao.queryBuilder();
        List<InviteFriendInfo> list = qb.list();
        return list;
    }

    /**
     * Exact match on the invite friend table's Phone column.
     */
    public List<InviteFriendInfo> queryInviteFriendListByPhone(String phone){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        InviteFriendInfoDao friendInfoDao = daoSession.getInviteFriendInfoDao();
        QueryBuilder<InviteFriendInfo> qb = friendInfoDao.queryBuilder();
        qb.where(InviteFriendInfoDao.Properties.Phone.eq(phone));
        List<InviteFriendInfo> list = qb.list();
        return list;
    }

    /**
     * Records one encoded file. isEncodeFileDecoded later finds such rows by their EncodePath.
     */
    public void insertEncodeFile(EncodeFileInfo fileInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        EncodeFileInfoDao fileInfoDao = daoSession.getEncodeFileInfoDao();
        fileInfoDao.insert(fileInfo);
    }

    /**
     * Removes the encoded-file row that has the same primary key.
     */
    public void deleteEncodeFile(EncodeFileInfo fileInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        EncodeFileInfoDao fileInfoDao = daoSession.getEncodeFileInfoDao();
        fileInfoDao.delete(fileInfo);
    }

    /**
     * Finds the stored entry for an encoded file by its EncodePath and returns the first match. It
     * returns null when StringUtils.isEmpty reports the path empty or no row matches. The query
     * sets no order, so when several rows share a path, SQLite decides which comes back. The
     * result is the entity itself, not a flag, so callers test it for null.
     */
    public EncodeFileInfo isEncodeFileDecoded(String path){
        EncodeFileInfo info = null;
        if(!StringUtils.isEmpty(path)){
            DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            EncodeFileInfoDao fileInfoDao = daoSession.getEncodeFileInfoDao();
            QueryBuilder<EncodeFileInfo> qb = fileInfoDao.queryBuilder();
            qb.where(EncodeFileInfoDao.Properties.EncodePath.eq(path));
            List<EncodeFileInfo> list = qb.list();
            if(list!=null&&list.size()>0){
                info = list.get(0);
            }
        }
        return info;
    }

    /**
     * Adds one inbound stock record.
     */
    public void insertStockInfo(QRInStockRecordInfo qrStockInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRInStockRecordInfoDao qrStockInfoDao = daoSession.getQRInStockRecordInfoDao();
        qrStockInfoDao.insert(qrStockInfo);
    }

    /**
     * Returns inbound records whose ProductModel equals model and whose StorageType equals type.
     * Both must hold, so a record of the right model but another storage type is left out.
     */
    public List<QRInStockRecordInfo> queryStockInfoListByModelAndType(String model,String type){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRInStockRecordInfoDao qrStockInfoDao = daoSession.getQRInStockRecordInfoDao();
        QueryBuilder<QRInStockRecordInfo> qb = qrStockInfoDao.queryBuilder();
        qb.where(qb.and(QRInStockRecordInfoDao.Properties.ProductModel.eq(model), QRInStockRecordInfoDao.Properties.StorageType.eq(type)));
        List<QRInStockRecordInfo> list = qb.list();
        return list;
    }

    /**
     * Returns inbound records matching only on StorageType, whatever their model.
     */
    public List<QRInStockRecordInfo> queryStockInfoListByType(String type){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRInStockRecordInfoDao qrStockInfoDao = daoSession.getQRInStockRecordInfoDao();
        QueryBuilder<QRInStockRecordInfo> qb = qrStockInfoDao.queryBuilder();
        qb.where(QRInStockRecordInfoDao.Properties.StorageType.eq(type));
        List<QRInStockRecordInfo> list = qb.list();
        return list;
    }

    /**
     * Reports whether any inbound record has codeId as its packing code id or its product code id.
     * For codeId "A", a row with Packing_codeid "A" and Product_codeid "B" counts, as does a row
     * with "B" and "A".
     */
    public boolean queryStockInfoListByCodeId(String codeId){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRInStockRecordInfoDao qrStockInfoDao = daoSession.getQRInStockRecordInfoDao();
        QueryBuilder<QRInStockRecordInfo> qb = qrStockInfoDao.queryBuilder();
        qb.where(qb.or(QRInStockRecordInfoDao.Properties.Packing_codeid.eq(codeId),
                QRInStockRecordInfoDao.Properties.Product_codeid.eq(codeId)));
        List<QRInStockRecordInfo> list = qb.list();
        return (list!=null&&list.size()>0);
    }

    /**
     * Removes every inbound stock record. On Android, getReadableDatabase returns the same
     * writable connection unless the file can only be opened read-only, so the delete normally
     * goes through.
     */
    public void deletAllStockInfos(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRInStockRecordInfoDao qrStockInfoDao = daoSession.getQRInStockRecordInfoDao();
        qrStockInfoDao.deleteAll();
    }

    /**
     * Replaces the inbound record that has the same key with the given values.
     */
    public void updateStockInfo(QRInStockRecordInfo qrInStockRecordInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRInStockRecordInfoDao qrStockInfoDao = daoSession.getQRInStockRecordInfoDao();
        qrStockInfoDao.update(qrInStockRecordInfo);
    }

    /**
     * Returns all inbound stock records, in no set order.
     */
    public List<QRInStockRecordInfo> queryAllStockInfos(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();

        QRInStockRecordInfoDao qrStockInfoDao = daoSession.getQRInStockRecordInfoDao();
        QueryBuilder<QRInStockRecordInfo> qb = qrStockInfoDao.queryBuilder();
        List<QRInStockRecordInfo> list = qb.list();
        return list;
    }

    /**
     * Adds one outbound stock record.
     */
    public void insertOutStockInfo(QROutStockRecordInfo qrStockInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QROutStockRecordInfoDao qrStockInfoDao = daoSession.getQROutStockRecordInfoDao();
        qrStockInfoDao.insert(qrStockInfo);
    }

    /**
     * Returns outbound records matching both model and StorageType; either one alone is not
     * enough.
     */
    public List<QROutStockRecordInfo> queryOutStockInfoListByModelAndType(String model,String type){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QROutStockRecordInfoDao qrStockInfoDao = daoSession.getQROutStockRecordInfoDao();
        QueryBuilder<QROutStockRecordInfo> qb = qrStockInfoDao.queryBuilder();
        qb.where(qb.and(QROutStockRecordInfoDao.Properties.ProductModel.eq(model), QROutStockRecordInfoDao.Properties.StorageType.eq(type)));
        List<QROutStockRecordInfo> list = qb.list();
        return list;
    }

    /**
     * Returns outbound records with the given StorageType.
     */
    public List<QROutStockRecordInfo> queryOutStockInfoListByType(String type){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QROutStockRecordInfoDao qrStockInfoDao = daoSession.getQROutStockRecordInfoDao();
        QueryBuilder<QROutStockRecordInfo> qb = qrStockInfoDao.queryBuilder();
        qb.where(QROutStockRecordInfoDao.Properties.StorageType.eq(type));
        List<QROutStockRecordInfo> list = qb.list();
        return list;
    }

    /**
     * Reports whether any outbound record has codeId in either its packing or its product code id
     * column. This works the same as queryStockInfoListByCodeId, but on the outbound table.
     */
    public boolean queryOutStockInfoListByCodeId(String codeId){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QROutStockRecordInfoDao qrStockInfoDao = daoSession.getQROutStockRecordInfoDao();
        QueryBuilder<QROutStockRecordInfo> qb = qrStockInfoDao.queryBuilder();
        qb.where(qb.or(QROutStockRecordInfoDao.Properties.Packing_codeid.eq(codeId),
                QROutStockRecordInfoDao.Properties.Product_codeid.eq(codeId)));
        List<QROutStockRecordInfo> list = qb.list();
        return (list!=null&&list.size()>0);
    }

    /**
     * Removes every outbound stock record through the readable handle, which is normally the
     * writable connection.
     */
    public void deletAllOutStockInfos(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QROutStockRecordInfoDao qrStockInfoDao = daoSession.getQROutStockRecordInfoDao();
        qrStockInfoDao.deleteAll();
    }

    /**
     * Returns all outbound stock records, in no set order.
     */
    public List<QROutStockRecordInfo> queryAllOutStockInfos(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QROutStockRecordInfoDao qrStockInfoDao = daoSession.getQROutStockRecordInfoDao();
        QueryBuilder<QROutStockRecordInfo> qb = qrStockInfoDao.queryBuilder();
        List<QROutStockRecordInfo> list = qb.list();
        return list;
    }

    /**
     * Replaces the outbound record that has the same key with the given values.
     */
    public void updateOutStockInfo (QROutStockRecordInfo qrOutStockRecordInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QROutStockRecordInfoDao qrStockInfoDao = daoSession.getQROutStockRecordInfoDao();
        qrStockInfoDao.update(qrOutStockRecordInfo);
    }

    /**
     * Adds one model entry. This method does not consult isExitThisModel, so callers that want one
     * entry per model check that first.
     */
    public void insertModleInfo(QRModelInfo modelInfo){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRModelInfoDao qrModelInfoDao = daoSession.getQRModelInfoDao();
        qrModelInfoDao.insert(modelInfo);
    }

    /**
     * Reports whether any model entry has a ProductModel equal to the argument. The parameter
     * named type is compared against the ProductModel column.
     */
    public boolean isExitThisModel(String type){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRModelInfoDao qrModelInfoDao = daoSession.getQRModelInfoDao();
        QueryBuilder<QRModelInfo> qb = qrModelInfoDao.queryBuilder();
        qb.where(QRModelInfoDao.Properties.ProductModel.eq(type));
        List<QRModelInfo> list = qb.list();
        return (list!=null&&list.size()>0);
    }

    /**
     * Returns every model entry, in no set order.
     */
    public List<QRModelInfo> queryAllModelList(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRModelInfoDao qrModelInfoDao = daoSession.getQRModelInfoDao();
        QueryBuilder<QRModelInfo> qb = qrModelInfoDao.queryBuilder();
        List<QRModelInfo> list = qb.list();
        return list;
    }

    /**
     * Removes all model entries through the readable handle, which is normally the writable
     * connection.
     */
    public void deletAllModelInfos(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        QRModelInfoDao qrModelInfoDao = daoSession.getQRModelInfoDao();
        qrModelInfoDao.deleteAll();
    }
}
