/*
 * Exercises three of DBManager's stores against Robolectric's application context in a single
 * test. Encrypted-file records are looked up by encoded path, friends by phone, and stock records
 * by packing code id. Each record is inserted, found through the key the app uses, then deleted
 * and shown to be gone.
 */
package cn.renrevik.easyencryption.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.renrevik.easyencryption.bean.EncodeFileInfo;
import cn.renrevik.easyencryption.bean.IMFriendInfo;
import cn.renrevik.easyencryption.bean.qRCode.QRInStockRecordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void savedRowsAreFoundByTheAppsKeysUntilDeleted() {
        // Built with the constructor rather than the shared instance, so the test does not depend
        // on which Context that instance kept.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());

        EncodeFileInfo file = new EncodeFileInfo();
        file.setEncodePath("/dcim/a.me");
        file.setDecodePath("/dcim/1.jpg");
        file.setPassword("123456");
        db.insertEncodeFile(file);
        // A known encoded path returns the saved row and an unknown one returns null. The row
        // found here is the object handed to deleteEncodeFile.
        assertEquals("/dcim/1.jpg", db.isEncodeFileDecoded("/dcim/a.me").getDecodePath());
        assertNull(db.isEncodeFileDecoded("/dcim/b.me"));
        db.deleteEncodeFile(db.isEncodeFileDecoded("/dcim/a.me"));
        assertNull(db.isEncodeFileDecoded("/dcim/a.me"));

        IMFriendInfo friend = new IMFriendInfo();
        friend.setPhone("13800000000");
        friend.setNickName("Li%20Ming");
        db.insertIMFriend(friend);
        // The nickname is saved in URL-encoded form and comes back decoded, with %20 turned into a
        // space.
        assertEquals("Li Ming", db.queryIMFriendListByPhone("13800000000").get(0).getNickName());
        db.deleteIMFriend(db.queryIMFriendListByPhone("13800000000").get(0));
        assertTrue(db.queryIMFriendListByPhone("13800000000").isEmpty());

        QRInStockRecordInfo record = new QRInStockRecordInfo();
        record.setPacking_codeid("P-1");
        record.setIsInStock(true);
        db.insertStockInfo(record);
        // This lookup only reports whether a record with the code id exists. deletAllStockInfos
        // empties the table, so the same lookup then returns false.
        assertTrue(db.queryStockInfoListByCodeId("P-1"));
        assertTrue(db.queryAllStockInfos().get(0).getIsInStock());
        db.deletAllStockInfos();
        assertFalse(db.queryStockInfoListByCodeId("P-1"));
    }
}
