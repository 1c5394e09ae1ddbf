/*
 * Opens login screens by intent in a stub host and drives them as a user would: typing into fields
 * and clicking. Each test then waits until no activity is left on top and reads the saved login
 * from SharedPreference. Helpers imported from other test classes set up an account, supply a
 * code, capture or look up requests and switch the app offline. Every wait goes through host.until
 * with a limit in milliseconds.
 */
package com.ku6.client.ui;

import static com.ku6.duanku.ui.LoginJobsTest.account;
import static com.ku6.duanku.ui.LoginJobsTest.code;
import static com.ku6.duanku.ui.LoginJobsTest.connections;
import static com.ku6.duanku.ui.LoginJobsTest.offline;
import static com.ku6.duanku.ui.LoginJobsTest.toast;
import static com.ku6.duanku.ui.NetMusicJobsTest.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ku6.client.data.SharedPreference;
import com.ku6.duanku.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Host;

/** The screens nothing in the app opens, reached by their intent, each logging in through UserLogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    final Host host = new Host(null);
    final Context app = RuntimeEnvironment.getApplication();

    <T extends Activity> T open(Class<T> screen) {
        // The cast throws ClassCastException if host.start returns a different screen from the one
        // requested.
        return screen.cast(host.start(new Intent(app, screen)));
    }

    void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Logged in, with the login screens closed. */
    String loggedIn() {
        // Waits up to 10 seconds for every login screen to close. It then requires the login flag
        // and returns the stored uid, so callers can compare users across logins.
        host.until(() -> host.top() == null, 10000);
        assertTrue(SharedPreference.isLogin(app));
        return SharedPreference.getLoginUserInfo(app).getUid();
    }

    /** The picture-code dialog a first password login brings up. */
    void pictureCode() {
        // Waits for the dialog, fills the first EditText found in its window with a code and
        // confirms with the positive button.
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = find((ViewGroup) dialog.getWindow().getDecorView());
        code.setText("7k3p");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static EditText find(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            // Searches depth first: a child EditText is returned at once, a ViewGroup is searched,
            // anything else is skipped. Returns null when nothing is found.
            EditText e = v instanceof EditText ? (EditText) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
            if (e != null) return e;
        }
        return null;
    }

    void sdLogin() {
        UserSDLogin login = open(UserSDLogin.class);
        type(login, R.id.login_user_edittext, "sd_user1");
        type(login, R.id.login_pwd_edittext, "secret1");
        login.findViewById(R.id.phone_login_button).performClick();
    }

    @Test
    public void userSDLoginWithThePictureCodeThenAgainAsTheSameUser() {
        sdLogin();
        pictureCode();
        String uid = loggedIn();
        assertTrue(uid.matches("\\d+"));
        sdLogin(); // the second time, no picture code
        // The same account must map to the same uid across logins.
        assertEquals(uid, loggedIn());
    }

    @Test
    public void userPhoneLoginOneTapThenBySms() {
        // Before the SIM is marked absent, the one-tap button logs in without any further input.
        open(UserPhoneLogin.class).findViewById(R.id.auto_login_button).performClick();
        String oneTap = loggedIn();

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        UserPhoneLogin login = open(UserPhoneLogin.class);
        login.findViewById(R.id.auto_login_button).performClick();
        // With no SIM, the same button shows the phone number form instead, and the test goes on
        // with an SMS code login.
        assertEquals(View.VISIBLE, login.findViewById(R.id.phonenum_layout).getVisibility());
        type(login, R.id.login_phone_edittext, "13800000010");
        login.findViewById(R.id.get_captcha_id).performClick();
        type(login, R.id.login_code_edittext, "123456");
        login.findViewById(R.id.phone_login_button).performClick();
        // The SMS login must produce a different user from the one-tap login.
        assertNotEquals(oneTap, loggedIn());
    }

    @Test
    public void ku6UserPhoneLoginPartnerTabAndWeibo() {
        Ku6UserPhoneLogin login = open(Ku6UserPhoneLogin.class);
        login.findViewById(R.id.sd_login_textview).performClick();
        // Clicking the sd_login_textview tab hides the phone login layout.
        assertEquals(View.GONE, login.findViewById(R.id.phone_login_layout).getVisibility());
        type(login, R.id.sd_user_edittext, "sd_user2");
        type(login, R.id.login_pwd_edittext, "secret2");
        // Everything in the block runs while connections records the requests sent, which the
        // assertion below checks.
        List<String> sent = connections(() -> {
            login.findViewById(R.id.phone_login_button).performClick();
            pictureCode();
            String partner = loggedIn();

            open(Ku6UserPhoneLogin.class).findViewById(R.id.weibo_login_layout).performClick();
            // A Weibo login after the partner login must give a different uid.
            assertNotEquals(partner, loggedIn());
        });
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList( // the session id and Weibo's token go over https
                "https://new.videosite.example/mobile/ios/loginforwoa", "https://mapi.videosite.example/dk/user/login")));
    }

    @Test
    public void resetThePasswordThenLogInWithIt() throws Exception {
        account("13800000005", "secret5");
        Ku6UserPhoneLogin login = open(Ku6UserPhoneLogin.class);
        login.findViewById(R.id.findpassword_textview).performClick();
        PhoneRegister phone = host.until(PhoneRegister.class, 5000);
        type(phone, R.id.login_user_edittext, "13800000005");
        phone.findViewById(R.id.header_right_layout).performClick();
        // The confirm dialog must be accepted before the code screen opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        InputCapcha capcha = host.until(InputCapcha.class, 10000);
        // The code typed is the one that code returns for this number.
        type(capcha, R.id.capcha_edittext, code("13800000005"));
        capcha.findViewById(R.id.header_right_layout).performClick();
        ResetPassword reset = host.until(ResetPassword.class, 5000);
        type(reset, R.id.password_edittext, "secret6");
        type(reset, R.id.repassword_edittext, "secret6");
        reset.findViewById(R.id.header_right_layout).performClick();
        toast(host, "密码已重置");
        // assertSame requires the original login screen to come back, not a new instance.
        assertSame(login, host.until(Ku6UserPhoneLogin.class, 5000));

        type(login, R.id.login_user_edittext, "13800000005");
        type(login, R.id.login_pwd_edittext, "secret6");
        login.findViewById(R.id.phone_login_button).performClick();
        loggedIn();
        // A phone login stores the number as the nickname.
        assertEquals("13800000005", SharedPreference.getLoginUserInfo(app).getNick());

        // A Weibo login next sends only its own parameters, not the phone user's number.
        open(Ku6UserPhoneLogin.class).findViewById(R.id.weibo_login_layout).performClick();
        loggedIn();
        String weibo = lastRequest("dk/user/login");
        assertTrue(weibo, weibo.contains("type=2") && !weibo.contains("mobile="));

        // So does one from the app's own login screen, which builds the same request itself.
        login = open(Ku6UserPhoneLogin.class);
        type(login, R.id.login_user_edittext, "13800000005");
        type(login, R.id.login_pwd_edittext, "secret6");
        login.findViewById(R.id.phone_login_button).performClick();
        loggedIn();
        open(DuanKuUserPhoneLogin.class).findViewById(R.id.weibo_login_layout).performClick();
        loggedIn();
        weibo = lastRequest("dk/user/login");
        assertTrue(weibo, weibo.contains("mapi.example") && !weibo.contains("mobile="));
    }

    @Test
    public void theAboutPagesOnlineAndOffline() throws Exception {
        // Tags 1 to 3 all load the same online About page, and the page's HTML must contain its
        // heading.
        for (int tag = 1; tag <= 3; tag++) {
            WebPage page = (WebPage) host.start(new Intent(app, WebPage.class).putExtra(WebPage.PARAM_TAG, tag));
            assertEquals("http://m.videoportal.example/wapinfo2.0/version/about.html",
                    shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
            assertTrue(host.page().contains("<h3>关于短酷</h3>"));
        }
        // Once offline, the About tag must fall back to the bundled asset.
        offline(app);
        WebPage page = (WebPage) host.start(new Intent(app, WebPage.class).putExtra(WebPage.PARAM_TAG, WebPage.About));
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        // open throws IOException when an asset is missing, so these lines assert that both pages
        // ship with the app.
        app.getAssets().open("about.html").close();
        app.getAssets().open("license.html").close();
    }
}
