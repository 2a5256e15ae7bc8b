/*
 * Drives the driver app's account screens under Robolectric against the StubServer that
 * AppTestBase starts: splash routing, login, forgotten password with image captcha and SMS code,
 * the saved-code dropdown, password change and the two logout paths. Helpers read started
 * activities from the application's shadow queue, so each test must pop every intent it causes in
 * order, or a later screen assertion sees an earlier screen. verified() chains captcha, SMS code
 * and verification and feeds the change-password tests. assertLoggedOut checks the end state both
 * logout paths share.
 */
package com.dorralix.huoyun.driver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterel.common.mvp.work.WorkActivity;
import com.evterel.common.push.MinaService;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.DymOrder;
import com.evterel.component.entity.Employ;
import com.evterel.component.loc.LocService;
import com.evterel.component.network.ApiManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.personal.McService;
import com.evterel.personal.activity.ChangePswActivity;
import com.evterel.personal.activity.ForgetPswActivity;
import com.evterel.personal.activity.LoginActivity;
import com.evterel.personal.activity.SetActivity;
import com.evterel.personal.activity.SplashActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

public class AccountTest extends AppTestBase {
    /**
     * These match the entries AppTestBase.login types, so the tests' own logins reach the same
     * server driver, whose id the tests expect to be 1001.
     */
    static final String QIYE = "E1001", PHONE = "13800000001";

    /**
     * Pops the oldest activity intent started on the application, or returns null when none is
     * queued; it does not wait, so callers either act after a finished screen or wait first, as
     * assertLoggedOut does.
     */
    static Intent next() {
        return shadowOf(XApp.getInstance()).getNextStartedActivity();
    }

    /**
     * Needs an explicit intent; the register link is an implicit ACTION_VIEW intent with no
     * component, which is why that test checks its action and data instead.
     */
    static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A missing key reads as "", so the token check in assertLoggedOut passes whether the token
     * was removed or cleared.
     */
    static String pref(String key) {
        return XApp.getMyPreferences().getString(key, "");
    }

    static String str(int id) {
        return XApp.getInstance().getString(id);
    }

    /**
     * Stores one local running order (status 3), so the logout tests can check that logging out
     * deletes local DymOrder rows.
     */
    static void saveRunning() {
        DymOrder o = new DymOrder();
        o.orderId = "HY004";
        o.orderStatus = 3;
        o.companyId = 11;
        o.save();
    }

    /** The stored driver, token and running orders are gone, push and location stopped, login opened. */
    static void assertLoggedOut() {
        assertNull(EmUtil.getEmployInfo());
        assertEquals("", pref("token"));
        assertTrue(DymOrder.findAll().isEmpty());
        List<String> stopped = new ArrayList<>();
        // Drains the whole stopped-service queue; the order of the stops is not assumed, only that
        // both services appear in it.
        for (Intent i; (i = shadowOf(XApp.getInstance()).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertTrue(stopped.contains(MinaService.class.getName()) && stopped.contains(LocService.class.getName()));
        // The login screen may open after the stops have been processed, so this waits with peek,
        // which leaves the intent queued, and next() then pops it.
        waitFor(() -> shadowOf(XApp.getInstance()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), screen(next()));
    }

    ForgetPswActivity forget(String qiye, String phone) {
        // Passing null extras, as one test does, leaves both fields empty so the validation toasts
        // can be reached.
        return start(ForgetPswActivity.class, new Intent(XApp.getInstance(), ForgetPswActivity.class)
                .putExtra("qiyeCode", qiye).putExtra("phone", phone));
    }

    /** Forgot password as the login screen opens it: captcha, SMS code with countdown, verify. */
    Intent verified() {
        ForgetPswActivity f = forget(QIYE, PHONE);
        // The screen asks for a captcha when it opens; this waits until the server has issued one
        // for this code and phone before typing it.
        waitFor(() -> server.captcha(QIYE, PHONE) != null);
        type(f, R.id.edit_img_code, server.captcha(QIYE, PHONE));
        click(f, R.id.hy_get_code);
        // Waits for both the issued SMS code and the button's switch to countdown text such as
        // "59s", which the regex matches.
        waitFor(() -> server.smsCode(QIYE, PHONE) != null && text(f, R.id.hy_get_code).matches("\\d+s"));
        type(f, R.id.edit_code, server.smsCode(QIYE, PHONE));
        click(f, R.id.find_psw);
        // A successful verification finishes this screen, and the screen it started is returned.
        waitFor(f::isFinishing);
        return next();
    }

    @Test
    public void appStartOpensLoginOrHome() {
        // With no stored driver, the splash routes to login; after login() the home intent from
        // login is discarded, so the second splash's own choice is the next intent.
        start(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), screen(next()));
        login();
        next();
        start(SplashActivity.class, new Intent());
        assertEquals(WorkActivity.class.getName(), screen(next()));
    }

    @Test
    public void loginStoresDriverAndOpensLinks() {
        // One saved code is stored first; the final check shows the newly used code is appended
        // after it, comma-separated.
        XApp.getPreferencesEditor().putString("qiye_code", "E2002").apply();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.edit_qiye, QIYE);
        type(login, R.id.edit_account, PHONE);
        // The forgotten-password link carries the code and phone already typed as extras.
        click(login, R.id.forget_psw);
        Intent forget = next();
        assertEquals(ForgetPswActivity.class.getName(), screen(forget));
        assertEquals(QIYE, forget.getStringExtra("qiyeCode"));
        assertEquals(PHONE, forget.getStringExtra("phone"));
        click(login, R.id.register);
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The register link is REGISTER_URL with ENTERPRISE_ID appended.
        assertEquals(Config.REGISTER_URL + Config.ENTERPRISE_ID, web.getDataString());
        type(login, R.id.edit_psw, "123456");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(WorkActivity.class.getName(), screen(next()));
        assertEquals(1001L, EmUtil.getEmployId());
        assertEquals("粤B12345", EmUtil.getEmployInfo().numberPlate);
        assertFalse(pref("token").isEmpty());
        assertEquals("E2002,E1001", pref("qiye_code"));
    }

    @Test
    public void loginChecksFieldsAndKeepsOneDriverRow() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Fields are checked in order, code then phone then password, each with its own toast,
        // before any request is sent.
        click(login, R.id.login_btn);
        assertEquals(str(R.string.login_pl_edit_qiye), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_qiye, QIYE);
        click(login, R.id.login_btn);
        assertEquals(str(R.string.login_pl_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_account, PHONE);
        click(login, R.id.login_btn);
        assertEquals(str(R.string.login_pl_psw), ShadowToast.getTextOfLatestToast());
        // A wrong password gets the server's rejection toast; the screen stays and no driver is
        // stored.
        type(login, R.id.edit_psw, "000000");
        click(login, R.id.login_btn);
        waitFor(() -> "企业编码、手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(EmUtil.getEmployInfo());
        // Logging in twice must not duplicate the stored driver row or the saved code in the
        // preference.
        login();
        login();
        assertEquals(1, Employ.findAll().size());
        assertEquals(QIYE, pref("qiye_code"));
    }

    @Test
    public void forgotPasswordSendsCodeAndOpensChange() {
        // The change screen receives the phone and the code, the latter under the extra name
        // "enterpriseId".
        Intent change = verified();
        assertEquals(ChangePswActivity.class.getName(), screen(change));
        assertEquals(PHONE, change.getStringExtra("phone"));
        assertEquals(QIYE, change.getStringExtra("enterpriseId"));
    }

    @Test
    public void forgotPasswordChecksFieldsAndCodes() {
        ForgetPswActivity f = forget(null, null);
        click(f, R.id.hy_get_code);
        assertEquals(str(R.string.login_pl_edit_qiye), ShadowToast.getTextOfLatestToast());
        type(f, R.id.edit_qiye, QIYE);
        click(f, R.id.hy_get_code);
        assertEquals(str(R.string.login_pl_phone), ShadowToast.getTextOfLatestToast());
        type(f, R.id.edit_account, PHONE);
        click(f, R.id.hy_get_code);
        assertEquals(str(R.string.login_pl_img_code), ShadowToast.getTextOfLatestToast());
        // Verification stays disabled while the SMS code field is empty.
        assertFalse(f.findViewById(R.id.find_psw).isEnabled());
        // A wrong captcha is rejected by the server, no SMS code is issued and the button keeps
        // its label instead of counting down.
        type(f, R.id.edit_img_code, "0000");
        click(f, R.id.hy_get_code);
        waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.smsCode(QIYE, PHONE));
        assertEquals(str(R.string.hy_get_code), text(f, R.id.hy_get_code));
        type(f, R.id.edit_code, "000000");
        // Any text in the SMS field enables verification, even with no code sent; the server then
        // rejects it and the screen stays open.
        assertTrue(f.findViewById(R.id.find_psw).isEnabled());
        click(f, R.id.find_psw);
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());
    }

    @Test
    public void savedCodesDropDownPicksAndDeletes() {
        XApp.getPreferencesEditor().putString("qiye_code", "E1001,E2002,E3003").apply();
        // The dropdown is opened with an empty code field.
        ForgetPswActivity f = forget("", PHONE);
        click(f, R.id.xiala);
        PopupWindow pop = shadowOf(XApp.getInstance()).getLatestPopupWindow();
        RecyclerView list = pop.getContentView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 3);
        // While the popup shows, the container below the field is made INVISIBLE.
        assertEquals(View.INVISIBLE, f.findViewById(R.id.hide_able_con).getVisibility());
        // Deleting row 1 removes E2002 from the saved list, leaving the other two in their order.
        assertTrue(list.getChildAt(1).findViewById(R.id.delete).performClick());
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("E1001,E3003", pref("qiye_code"));
        // After the delete, row 1 is E3003; picking it fills the field, dismisses the popup and
        // shows the container again.
        assertTrue(list.getChildAt(1).findViewById(R.id.qiye_text).performClick());
        assertEquals("E3003", text(f, R.id.edit_qiye));
        assertFalse(pop.isShowing());
        waitFor(() -> f.findViewById(R.id.hide_able_con).getVisibility() == View.VISIBLE);
    }

    @Test
    public void changePasswordThenLogsInWithIt() {
        ChangePswActivity c = start(ChangePswActivity.class, verified());
        type(c, R.id.edit_psw, "abc789");
        type(c, R.id.edit_psw_again, "abc789");
        click(c, R.id.sure_change);
        waitFor(c::isFinishing);
        // The new password is stored on the server, and the login that follows proves it is used.
        assertEquals("abc789", server.driver(1001).get("password").getAsString());
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.edit_qiye, QIYE);
        type(login, R.id.edit_account, PHONE);
        type(login, R.id.edit_psw, "abc789");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(1001L, EmUtil.getEmployId());
    }

    @Test
    public void changePasswordNeedsTwoEqualEntries() {
        // Without phone and code extras the screen finishes at once.
        assertTrue(start(ChangePswActivity.class, new Intent()).isFinishing());
        ChangePswActivity c = start(ChangePswActivity.class, new Intent()
                .putExtra("phone", PHONE).putExtra("enterpriseId", QIYE));
        View sure = c.findViewById(R.id.sure_change);
        // The button stays unclickable until both password fields hold text.
        assertFalse(sure.isClickable());
        type(c, R.id.edit_psw, "abc789");
        assertFalse(sure.isClickable());
        // Unequal entries still make the button clickable; the mismatch is caught on click by a
        // toast, and the server password keeps its seed value.
        type(c, R.id.edit_psw_again, "abc788");
        assertTrue(sure.isClickable());
        click(c, R.id.sure_change);
        assertEquals("前后两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        assertEquals("123456", server.driver(1001).get("password").getAsString());
    }

    @Test
    public void rejectedRegistrationLogsOut() throws Exception {
        // Copies the seed data with the first driver's userStatus set to 2, writes it to a temp
        // file and restarts the server on it; Config is pointed again at the new server.
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(StubServer.SEED)), UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("userStatus", 2);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(UTF_8));
        server.stop();
        server = StubServer.start(file.toString(), 0, 0, 0);
        server.pointAppConfig();
        login();
        saveRunning();
        // Opening home with the intent the login started lets it read the status 2 and log the
        // driver out with a toast.
        start(WorkActivity.class, next());
        waitFor(() -> EmUtil.getEmployInfo() == null);
        assertEquals("注册信息审核被拒，请重新提交注册", ShadowToast.getTextOfLatestToast());
        assertLoggedOut();
    }

    @Test
    public void settingsLogoutGoesOfflineFirst() {
        login();
        next();
        // Sets driver 1001's server status to 1 beforehand, blocking for the reply, so the later
        // check that logout leaves 0 means something.
        ApiManager.getInstance().createApi(Config.HOST, McService.class).onOffline(1, 1001L).toBlocking().first();
        saveRunning();
        SetActivity set = start(SetActivity.class, new Intent());
        String host = Config.HOST;
        // An unreachable host makes the logout request fail: the net error toast shows, the screen
        // stays and the driver stays stored, so local logout happens only after the server call
        // succeeds.
        Config.HOST = "http://127.0.0.1:1/";
        click(set, R.id.logout);
        waitFor(() -> str(R.string.component_net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(set.isFinishing());
        assertEquals(1001L, EmUtil.getEmployInfo().id);
        // With the host restored, the same click finishes the screen and sets the server status to
        // 0 before the local logout checks.
        Config.HOST = host;
        click(set, R.id.logout);
        waitFor(set::isFinishing);
        assertEquals(0, server.driver(1001).get("status").getAsInt());
        assertLoggedOut();
    }
}
