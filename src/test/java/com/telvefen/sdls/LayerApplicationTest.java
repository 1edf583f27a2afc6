/*
 * Checks that LayerApplication restores a login from stored preferences. The test writes a User as
 * JSON, with its password passed through EncryptUtil, plus a uid string. It then runs onCreate
 * again, as on the next start, and expects the logged-in flags, the uid and the plain password
 * back.
 */
package com.telvefen.sdls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telvefen.sdls.model.User;
import com.telvefen.sdls.utils.EncryptUtil;
import com.telvefen.sdls.utils.SharePreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayerApplicationTest {

    @Test
    public void bringsBackTheUserThatLoginSaved() {
        LayerApplication app = (LayerApplication) RuntimeEnvironment.getApplication();
        // A fresh application starts logged out, so any login after onCreate comes from the stored
        // values.
        assertFalse(app.isLogin);
        User user = new User();
        user.id = "7";
        user.parnt = "10";
        user.username = "lawyer";
        // saved as Login saves it: the password through EncryptUtil
        user.password = EncryptUtil.encryptOrDecryptContent("Secret123");
        // The user and the uid are stored under separate keys, and both are written before
        // onCreate reads them.
        SharePreUtil.getInstance().putString("user", new Gson().toJson(user));
        SharePreUtil.getInstance().putString("uid", "7");

        app.onCreate(); // the next start

        assertTrue(app.isLogin);
        assertTrue(app.isLogined());
        assertEquals("7", app.uid);
        assertEquals("lawyer", LayerApplication.mUser.username);
        // The stored password is turned back into plain text on load.
        assertEquals("Secret123", LayerApplication.mUser.password);
    }
}
