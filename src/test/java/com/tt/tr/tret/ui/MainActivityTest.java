package com.tt.tr.tret.ui;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.tt.tr.tret.TestSupport;
import com.tt.tr.tret.helper.preferenceManager.UniversalPreferManager;
import com.tt.tr.tret.model.shop.UserAuthZShopList;
import com.tt.tr.tret.server.TretServer;
import com.tt.tr.tret.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TretServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(TestSupport.MOBILE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsTheAuthorisedShops() {
        TestSupport.addShop(server, TestSupport.MOBILE, "S1", "First shop");
        TestSupport.addShop(server, TestSupport.MOBILE, "S2", "Second shop");
        MainActivity activity = TestSupport.launchMain(null);
        UniversalPreferManager prefs = new UniversalPreferManager(activity);
        TestSupport.idleUntil(() -> prefs.getJsonUserAuthZShopList() != null);
        UserAuthZShopList list = new Gson().fromJson(prefs.getJsonUserAuthZShopList(), UserAuthZShopList.class);
        assertEquals(2, list.userAuthZShopList.size());
        assertEquals("", activity.getUserAuthZShop().shopId);
    }
}
