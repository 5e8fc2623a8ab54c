/*
 * Stores device records for two users through DBDao on Robolectric's SQLite, saves one record
 * twice around a rename, then checks the per-user lists, a lookup by eid and a deletion; dev
 * builds records and eids turns results into ordered strings.
 */
package com.altalix.zej2.db;

import com.altalix.zej2.models.GetDevListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The device list the login saves reads back by user, kind and lock type (xUtils on SQLite). */
@RunWith(RobolectricTestRunner.class)
public class DBDaoTest {

    @Test
    public void savesTheDeviceListAndReadsItBack() {
        DBDao dbDao = new DBDao(RuntimeEnvironment.getApplication());
        dbDao.saveDevModel(dev("u1", "E1", 0, 2));
        dbDao.saveDevModel(dev("u1", "C1", 1, 0));
        dbDao.saveDevModel(dev("u1", "C2", 1, 2));
        dbDao.saveDevModel(dev("u2", "E2", 0, 2));
        GetDevListModel renamed = dev("u1", "E3", 0, 1);
        dbDao.saveDevModel(renamed);
        // Saving the same object again after the rename must update its row, since the later
        // checks expect E3 once, with the new name.
        renamed.ename = "大门";
        dbDao.saveDevModel(renamed);

        assertEquals("[E1, E3]", eids(dbDao.getElockFromAll("u1")));
        assertEquals("[C1, C2]", eids(dbDao.getClockFromAll("u1")));
        // The expected list holds E1 and C2, the two records with etype 2, then C1; E3 and the
        // other user's E2 are left out.
        assertEquals("a box of the lock type once", "[E1, C2, C1]", eids(dbDao.getECLockList("u1", 2)));
        assertEquals("大门", dbDao.getDev("E3").ename);
        dbDao.deleteDevModel("E1");
        // A second DBDao reads the list, so the deletion has to be in the stored data.
        assertEquals("[E3]", eids(new DBDao(RuntimeEnvironment.getApplication()).getElockFromAll("u1")));
    }

    private static GetDevListModel dev(String uid, String eid, int dataType, int etype) {
        GetDevListModel d = new GetDevListModel();
        d.uid = uid;
        d.eid = eid;
        d.dataType = dataType;
        d.etype = etype;
        d.ename = eid;
        return d;
    }

    private static String eids(List<GetDevListModel> list) {
        List<String> eids = new ArrayList<>();
        for (GetDevListModel d : list) eids.add(d.eid);
        // List.toString gives the "[E1, E3]" form, so the assertions also check order.
        return eids.toString();
    }
}
