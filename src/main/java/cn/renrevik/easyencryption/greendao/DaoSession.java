/*
 * Gives the app one access object per stored entity type, all sharing a single database. The
 * constructor copies each per-table config from the supplied map and sets up an identity scope of
 * the requested type on each copy. It then builds each access object from its copy and this
 * session, and registers it under its entity class. The getters hand out those fixed instances,
 * and clear() empties every entity cache at once. The configs and access objects are created
 * together and never replaced, so both stay valid for the session's whole life.
 */
package cn.renrevik.easyencryption.greendao;

import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.bean.GroupFriendInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.InviteFriendInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRModelInfo;
import cn.renrevik.easyencryption.bean.qRCode.QROutStockRecordInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per table, copied from the shared map, so the identity scope set up below is
     * attached to the copy rather than to the map's entry.
     */
    private final DaoConfig encodeFileInfoDaoConfig;
    private final DaoConfig groupFriendInfoDaoConfig;
    private final DaoConfig iMFriendInfoDaoConfig;
    private final DaoConfig inviteFriendInfoDaoConfig;
    private final DaoConfig qRInStockRecordInfoDaoConfig;
    private final DaoConfig qRModelInfoDaoConfig;
    private final DaoConfig qROutStockRecordInfoDaoConfig;

    /**
     * Each access object is final and bound to the matching config field above, so the pair lasts
     * as long as the session.
     */
    private final EncodeFileInfoDao encodeFileInfoDao;
    private final GroupFriendInfoDao groupFriendInfoDao;
    private final IMFriendInfoDao iMFriendInfoDao;
    private final InviteFriendInfoDao inviteFriendInfoDao;
    private final QRInStockRecordInfoDao qRInStockRecordInfoDao;
    private final QRModelInfoDao qRModelInfoDao;
    private final QROutStockRecordInfoDao qROutStockRecordInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database, and the access objects built below reach it through
        // this session.
        super(db);

        // Each class must have an entry in the map: get returns null for a missing key, and the
        // clone call then throws NullPointerException. initIdentityScope applies the requested
        // scope type to this copy only.
        encodeFileInfoDaoConfig = daoConfigMap.get(EncodeFileInfoDao.class).clone();
        encodeFileInfoDaoConfig.initIdentityScope(type);

        groupFriendInfoDaoConfig = daoConfigMap.get(GroupFriendInfoDao.class).clone();
        groupFriendInfoDaoConfig.initIdentityScope(type);

        iMFriendInfoDaoConfig = daoConfigMap.get(IMFriendInfoDao.class).clone();
        iMFriendInfoDaoConfig.initIdentityScope(type);

        inviteFriendInfoDaoConfig = daoConfigMap.get(InviteFriendInfoDao.class).clone();
        inviteFriendInfoDaoConfig.initIdentityScope(type);

        qRInStockRecordInfoDaoConfig = daoConfigMap.get(QRInStockRecordInfoDao.class).clone();
        qRInStockRecordInfoDaoConfig.initIdentityScope(type);

        qRModelInfoDaoConfig = daoConfigMap.get(QRModelInfoDao.class).clone();
        qRModelInfoDaoConfig.initIdentityScope(type);

        qROutStockRecordInfoDaoConfig = daoConfigMap.get(QROutStockRecordInfoDao.class).clone();
        qROutStockRecordInfoDaoConfig.initIdentityScope(type);

        // The access objects are built only after every config is ready, each from its own config
        // plus this session.
        encodeFileInfoDao = new EncodeFileInfoDao(encodeFileInfoDaoConfig, this);
        groupFriendInfoDao = new GroupFriendInfoDao(groupFriendInfoDaoConfig, this);
        iMFriendInfoDao = new IMFriendInfoDao(iMFriendInfoDaoConfig, this);
        inviteFriendInfoDao = new InviteFriendInfoDao(inviteFriendInfoDaoConfig, this);
        qRInStockRecordInfoDao = new QRInStockRecordInfoDao(qRInStockRecordInfoDaoConfig, this);
        qRModelInfoDao = new QRModelInfoDao(qRModelInfoDaoConfig, this);
        qROutStockRecordInfoDao = new QROutStockRecordInfoDao(qROutStockRecordInfoDaoConfig, this);

        // Registering each access object under its entity class lets the base session's generic
        // entity methods, such as insert or load, route an object to the right access object by
        // its class.
        registerDao(EncodeFileInfo.class, encodeFileInfoDao);
        registerDao(GroupFriendInfo.class, groupFriendInfoDao);
        registerDao(IMFriendInfo.class, iMFriendInfoDao);
        registerDao(InviteFriendInfo.class, inviteFriendInfoDao);
        registerDao(QRInStockRecordInfo.class, qRInStockRecordInfoDao);
        registerDao(QRModelInfo.class, qRModelInfoDao);
        registerDao(QROutStockRecordInfo.class, qROutStockRecordInfoDao);
    }
    
    /**
     * Empties the cached entities of all seven identity scopes, so later loads build objects from
     * the rows again instead of returning earlier instances.
     */
    public void clear() {
        encodeFileInfoDaoConfig.getIdentityScope().clear();
        groupFriendInfoDaoConfig.getIdentityScope().clear();
        iMFriendInfoDaoConfig.getIdentityScope().clear();
        inviteFriendInfoDaoConfig.getIdentityScope().clear();
        qRInStockRecordInfoDaoConfig.getIdentityScope().clear();
        qRModelInfoDaoConfig.getIdentityScope().clear();
        qROutStockRecordInfoDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same instance on every call.
     */
    public EncodeFileInfoDao getEncodeFileInfoDao() {
        return encodeFileInfoDao;
    }

    public GroupFriendInfoDao getGroupFriendInfoDao() {
        return groupFriendInfoDao;
    }

    public IMFriendInfoDao getIMFriendInfoDao() {
        return iMFriendInfoDao;
    }

    public InviteFriendInfoDao getInviteFriendInfoDao() {
        return inviteFriendInfoDao;
    }

    public QRInStockRecordInfoDao getQRInStockRecordInfoDao() {
        return qRInStockRecordInfoDao;
    }

    public QRModelInfoDao getQRModelInfoDao() {
        return qRModelInfoDao;
    }

    public QROutStockRecordInfoDao getQROutStockRecordInfoDao() {
        return qROutStockRecordInfoDao;
    }

}
