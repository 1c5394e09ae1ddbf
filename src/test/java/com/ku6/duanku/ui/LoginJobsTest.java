/*
 * Runs the account flows end to end from Home: phone login and its failures, Weibo and QQ login
 * (the QQ web-page route on the model "MI 8"), logout, phone registration with a verification
 * code, choosing a country code, the required agreement and its pages, the offline paths, and the
 * screens that ask for a login and then go on. The static helpers are also used by other tests:
 * code reads the server's log for the last code sent to a number, account registers through the
 * app's own UserService, connections records the address of every connection by installing a
 * ProxySelector for the length of a Runnable, and offline removes the active network. Requests run
 * off the main thread, so the tests wait with host.until instead of asserting at once.
 */
package com.ku6.duanku.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ku6.client.data.DBFactory;
import com.ku6.client.data.DBOperatorInterface;
import com.ku6.client.data.SharedPreference;
import com.ku6.client.entity.LocalVideoEntity;
import com.ku6.client.http.DefaultClient;
import com.ku6.client.tools.AccessTokenKeeper;
import com.ku6.client.tools.QQAccessTokenKeeper;
import com.ku6.client.ui.CountryCodeActivity;
import com.ku6.client.ui.DuanKuUserPhoneLogin;
import com.ku6.client.ui.InputCapcha;
import com.ku6.client.ui.InputUserInfo;
import com.ku6.client.ui.PhoneRegister;
import com.ku6.client.ui.WebPage;
import com.ku6.duanku.R;
import com.ku6.duanku.webservice.UserService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;

/** The account jobs that start at Home (and SubmitVideo's upload, opened as after generating a video). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    final Host host = new Host(null);

    /** The code the replacement server last issued for the number (it logs each one, as an SMS would bring it). */
    public static String code(String mobile) {
        // The whole log is read on each call and the loop keeps the last match, so after a resend
        // the newer code wins; a number never sent a code gives null. With lines for the number
        // carrying 1111 and then 2222, the result is 2222.
        Matcher m;
        try {
            m = Pattern.compile("verification code for " + mobile + ": (\\d+)")
                    .matcher(new String(Files.readAllBytes(Paths.get("target/stub-server/server.log")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An unreadable log fails the test as an assertion would, instead of needing a checked
            // exception.
            throw new AssertionError(e);
        }
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** An account on the passport, made through the app's own UserService. */
    public static void account(String mobile, String password) throws Exception {
        // Order matters: the first call makes the server issue a code and log it, and the second
        // registers with the code read back from that log.
        new UserService(new DefaultClient("passport.example/v3-mobilePostCode.htm", -1, "https")).sendUserCaptcha(mobile, "86", "1");
        new UserService(new DefaultClient("passport.example/v3-mobileRegister.htm", -1, "https"))
                .register(mobile, "86", password, code(mobile), mobile);
    }

    public static void toast(Host host, String text) {
        // String.valueOf turns "no toast yet" (null) into the text "null" instead of throwing, so
        // the wait simply goes on, for up to 10 seconds.
        host.until(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
    }

    /** Where the app's connections went while this ran, as scheme://host/path (each asks the proxy selector). */
    public static List<String> connections(Runnable run) {
        // A synchronized list, because the app's connections may ask the selector from background
        // threads while the test thread is adding to it or reading it.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        ProxySelector direct = ProxySelector.getDefault();
        // Every URL connection asks the default selector before it connects, so recording scheme,
        // host and path here catches each destination, while NO_PROXY keeps the connection direct.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                seen.add(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            run.run();
        } finally {
            ProxySelector.setDefault(direct);
        }
        return seen;
    }

    public static void offline(Context context) {
        // With no active network info, the app's connectivity checks see the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    HomeActivity home() {
        host.launch();
        return host.until(HomeActivity.class, 20000);
    }

    DuanKuUserPhoneLogin loginScreen(HomeActivity home) {
        home.findViewById(R.id.home_txt_login).performClick();
        return host.until(DuanKuUserPhoneLogin.class, 5000);
    }

    String label(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.home_txt_login)).getText().toString();
    }

    void loggedInAtHome(HomeActivity home) {
        // assertSame shows that the Home already open comes back to the top, rather than a new
        // Home being started.
        assertSame(home, host.until(HomeActivity.class, 10000));
        assertTrue(SharedPreference.isLogin(home));
        assertEquals(home.getString(R.string.logout_text), label(home));
    }

    @Test
    public void phoneLogin() throws Exception {
        account("13800000001", "secret1");
        HomeActivity home = home();
        DuanKuUserPhoneLogin login = loginScreen(home);
        TextView mobile = login.findViewById(R.id.login_user_edittext), password = login.findViewById(R.id.login_pwd_edittext);
        Button go = login.findViewById(R.id.phone_login_button);
        // With both fields empty the click only shows a toast; that no dialog was ever created
        // shows that no request began.
        go.performClick();
        assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request

        mobile.setText("13800000001");
        password.setText("secret2");
        ProxySelector direct = ProxySelector.getDefault();
        // Every connection is sent through an HTTP proxy at a local address the test expects
        // nothing to answer on, so the login request fails with a network error.
        ProxySelector.setDefault(new ProxySelector() { // the passport cannot be reached
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            go.performClick();
            toast(host, "网络不给力");
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The progress dialog opened for the failed request must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the selector restored, the wrong password reaches the passport and is refused; the
        // login screen stays on top and nothing is stored as logged in.
        go.performClick();
        toast(host, "手机号或密码错误");
        assertSame(login, host.top());
        assertFalse(SharedPreference.isLogin(login));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        password.setText("secret1");
        // The right password: connections records both passport calls, and the wait inside it
        // makes sure they have happened before the list is read.
        List<String> sent = connections(() -> {
            go.performClick();
            loggedInAtHome(home);
        });
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList( // the password and token go over https
                "https://passport.example/v3-mobileGetToken.htm", "https://passport.example/v3-mobileLogin.htm")));
        assertEquals("13800000001", SharedPreference.getLoginUserInfo(home).getNick());
    }

    @Test
    public void weiboLoginThenLogOut() {
        HomeActivity home = home();
        DuanKuUserPhoneLogin login = loginScreen(home);
        // Weibo login passes its token on to the app's own user login, which is recorded as that
        // request's address.
        assertTrue(connections(() -> {
            login.findViewById(R.id.weibo_login_layout).performClick();
            loggedInAtHome(home);
        }).contains("https://mapi.example/dk/user/login")); // with Weibo's token
        assertTrue(AccessTokenKeeper.readAccessToken(home).isSessionValid());
        String uid = SharedPreference.getLoginUserInfo(home).getUid();
        // The stored uid must be all digits, which shows it came from the login reply.
        assertTrue(uid.matches("\\d+"));

        home.findViewById(R.id.home_txt_login).performClick();
        // Tapping the login label while logged in asks for confirmation; the positive button logs
        // out, and the wait is needed before the checks that the uid, the Weibo token and the
        // label have been reset.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.until(() -> !SharedPreference.isLogin(home), 5000);
        assertEquals("", SharedPreference.getLoginUserInfo(home).getUid());
        assertEquals("", AccessTokenKeeper.readAccessToken(home).getToken());
        assertEquals(home.getString(R.string.phone_login_text), label(home));
    }

    @Test
    public void qqLogin() {
        HomeActivity home = home();
        loginScreen(home).findViewById(R.id.qq_login_layout).performClick();
        loggedInAtHome(home);
        // The openid kept for QQ must be 32 characters long.
        assertEquals(32, QQAccessTokenKeeper.readAccessToken(home).getOpenid().length());
    }

    @Test
    public void qqLoginThroughTheWebPageOnMiModels() {
        // The model is set before Home starts, so the QQ login takes the web-page route checked
        // here.
        ShadowBuild.setModel("MI 8");
        HomeActivity home = home();
        loginScreen(home).findViewById(R.id.qq_login_layout).performClick();
        WebView page = host.until(QQAuthActivity.class, 5000).findViewById(R.id.qqlogin_webview);
        // onPageStarted is called by hand, as a real page load would call it, so the client shows
        // its loading dialog; that dialog is taken next, so the test can check it is closed once
        // the login ends.
        shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null); // the page starts loading
        Dialog loading = ShadowDialog.getLatestDialog();
        loggedInAtHome(home); // the page's redirect brought the token, /oauth2.0/me the openid
        assertFalse(loading.isShowing());
        assertTrue(QQAccessTokenKeeper.readAccessToken(home).getToken().startsWith("qq-"));
    }

    @Test
    public void registerWithAPhone() {
        DuanKuUserPhoneLogin login = loginScreen(home());
        login.findViewById(R.id.header_right_layout).performClick();
        PhoneRegister register = host.until(PhoneRegister.class, 5000);
        ((TextView) register.findViewById(R.id.login_user_edittext)).setText("13800000003");
        register.findViewById(R.id.header_right_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        InputCapcha capcha = host.until(InputCapcha.class, 10000);
        String first = code("13800000003");

        // Idling the main looper past the resend countdown re-enables the resend button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the resend countdown
        List<String> sent = connections(() -> {
            capcha.findViewById(R.id.recapcha_button).performClick();
            // Waiting until the log holds a different code makes sure the resend reached the
            // server and that first is now stale.
            host.until(() -> !first.equals(code("13800000003")), 10000);
        });
        toast(host, "验证码已经发送,请等待接收");

        // The first code, replaced by the resend, must be refused.
        fillIn(capcha, first); // no longer valid
        toast(host, "验证码错误");
        assertFalse(SharedPreference.isLogin(capcha));
        // After the refusal, the login screen is on top with the user info screen under it;
        // finishing both must bring back the same code screen, not a new one.
        host.until(DuanKuUserPhoneLogin.class, 5000).finish();
        host.until(InputUserInfo.class, 5000).finish();
        assertSame(capcha, host.until(InputCapcha.class, 5000));

        // The second batch is appended, so the https check covers both the code requests and the
        // registration.
        sent.addAll(connections(() -> {
            fillIn(capcha, code("13800000003"));
            host.until(HomeActivity.class, 10000);
        }));
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList( // the number, the code and the password go over https
                "https://passport.service.example/v3-mobilePostCode.htm", "https://passport.service.example/v3-mobileRegister.htm")));
        HomeActivity home = host.until(HomeActivity.class, 10000);
        assertEquals(home.getString(R.string.logout_text), label(home));
        assertEquals("13800000003", SharedPreference.getLoginUserInfo(home).getNick());
        home.finish();
        // run(0) lets Home's finish take effect before checking that no activity is left.
        host.run(0);
        assertNull(host.top()); // nothing left under Home
    }

    /**
     * The code is checked only after the password step: the code screen leads on to the user info
     * screen, and its confirmation sends the code with the password.
     */
    void fillIn(InputCapcha capcha, String code) {
        ((TextView) capcha.findViewById(R.id.capcha_edittext)).setText(code);
        capcha.findViewById(R.id.header_right_layout).performClick();
        InputUserInfo info = host.until(InputUserInfo.class, 5000);
        ((TextView) info.findViewById(R.id.password_edittext)).setText("secret3");
        ((TextView) info.findViewById(R.id.repassword_edittext)).setText("secret3");
        info.findViewById(R.id.header_right_layout).performClick();
    }

    @Test
    public void chooseTheCountryCode() {
        loginScreen(home()).findViewById(R.id.header_right_layout).performClick();
        PhoneRegister register = host.until(PhoneRegister.class, 5000);
        register.findViewById(R.id.country_code_button).performClick();
        CountryCodeActivity countries = host.until(CountryCodeActivity.class, 5000);
        ExpandableListView list = countries.findViewById(R.id.elist);
        // The country list loads in the background, so the test waits for its groups before
        // touching the index.
        host.until(() -> list.getExpandableListAdapter().getGroupCount() > 0, 10000);

        View index = countries.findViewById(R.id.assort);
        // The index bar is split into 26 equal bands, A to Z, and the touch falls in the middle of
        // J's band; for a 520 px bar that is 520 × 9.5 / 26 = 190.
        float y = index.getHeight() * ('J' - 'A' + 0.5f) / 26;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        host.run(100);
        // After the touch the list has scrolled so that its first visible row belongs to group J.
        assertEquals("J", list.getExpandableListAdapter().getGroup(
                ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getFirstVisiblePosition()))));
        // Only laid-out rows are children, so the Japan row must be on screen after the scroll to
        // be clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().equals("Japan 81")) row.performClick();
        }
        assertSame(register, host.until(PhoneRegister.class, 5000));
        assertEquals("81", ((TextView) register.findViewById(R.id.country_code_edittext)).getText().toString());
        assertEquals("Japan", ((Button) register.findViewById(R.id.country_code_button)).getText().toString());

        ((TextView) register.findViewById(R.id.login_user_edittext)).setText("9012345678"); // 10 digits will do outside 86
        register.findViewById(R.id.header_right_layout).performClick();
        // The confirmation shows the chosen code with a plus sign before the number, proving that
        // the code from the list was used.
        assertEquals("我们将向这个号码发送验证码:\n+81 9012345678",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theAgreementIsRequiredAndItsPagesOpen() {
        HomeActivity home = home();
        DuanKuUserPhoneLogin login = loginScreen(home);
        ((TextView) login.findViewById(R.id.login_user_edittext)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_pwd_edittext)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.protocol_box)).setChecked(false);
        // Each of the three login routes is tried with the agreement unticked; the toast state is
        // reset before each click, so every toast must come from that click.
        for (int id : new int[] { R.id.phone_login_button, R.id.weibo_login_layout, R.id.qq_login_layout }) {
            ShadowToast.reset();
            login.findViewById(id).performClick();
            assertEquals("同意协议后才能登录", ShadowToast.getTextOfLatestToast());
        }
        // Time for anything the clicks started to happen, before checking that no screen opened
        // and no login was stored.
        host.run(500);
        assertSame(login, host.top());
        assertFalse(SharedPreference.isLogin(login));

        login.findViewById(R.id.login_protocol_id).performClick();
        Ku6PlazaActivity agreement = host.until(Ku6PlazaActivity.class, 5000);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.header_middleText)).getText().toString());
        assertEquals("http://m.example/wapinfo2.0/version/license.html",
                shadowOf((WebView) agreement.findViewById(R.id.plaza__webview)).getLastLoadedUrl());
        // host.page() holds the HTML the page was served, which must be the agreement's.
        assertTrue(host.page().contains("<h3>短酷用户协议</h3>"));
        agreement.findViewById(R.id.header_right_layout).performClick();

        // The forgotten password's web page (WebPage tag 4), online and offline.
        assertSame(login, host.until(DuanKuUserPhoneLogin.class, 5000));
        login.findViewById(R.id.findpassword_textview).performClick();
        WebPage page = host.until(WebPage.class, 5000);
        assertEquals("忘记密码", ((TextView) page.findViewById(R.id.header_middleText)).getText().toString());
        assertEquals("http://passport.videoportal.example/v3-getPassword.htm", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        assertTrue(host.page().contains("新密码 <input type=\"password\" name=\"passwordPar\">"));
        page.finish();
        host.until(DuanKuUserPhoneLogin.class, 5000);
        // Offline, the forgotten password item loads the license file bundled in the app's assets
        // instead of the web page.
        offline(home);
        login.findViewById(R.id.findpassword_textview).performClick();
        page = host.until(WebPage.class, 5000);
        assertEquals("file:///android_asset/license.html", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void withNoNetworkTheLoginOffersNetworkSettings() {
        HomeActivity home = home();
        DuanKuUserPhoneLogin login = loginScreen(home);
        ((TextView) login.findViewById(R.id.login_user_edittext)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_pwd_edittext)).setText("secret1");
        offline(home);
        login.findViewById(R.id.phone_login_button).performClick();
        // The positive button of the no-network dialog starts the system settings; host.outside
        // collects the intents sent outside the app, and the last one must carry that action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.until(() -> !host.outside.isEmpty(), 5000);
        assertEquals(Settings.ACTION_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
        assertSame(login, host.top());
    }

    @Test
    public void mySharedVideosAskForALoginAndGoOn() {
        HomeActivity home = home();
        home.findViewById(R.id.home_imb_my_videos).performClick();
        MyVideosActivity videos = host.until(MyVideosActivity.class, 5000);
        // The shared videos tab needs a login: after Weibo login the same videos screen comes
        // back, logged in, with that tab's text coloured white.
        videos.findViewById(R.id.myvideos_rl_online_videos).performClick();
        host.until(DuanKuUserPhoneLogin.class, 5000).findViewById(R.id.weibo_login_layout).performClick();
        assertSame(videos, host.until(MyVideosActivity.class, 10000));
        assertTrue(SharedPreference.isLogin(videos));
        assertEquals(videos.getResources().getColor(R.color.white),
                ((TextView) videos.findViewById(R.id.myvideos_tv_online_videos)).getCurrentTextColor()); // the shared tab
    }

    @Test
    public void theUploadAsksForALoginAndGoesOn() {
        // A local video is saved first, so the entity passed to the upload screen carries a
        // database id; its empty userid and the file path, which does not exist, end the upload
        // with a failure.
        LocalVideoEntity video = new LocalVideoEntity();
        video.setTitle("v");
        video.setFilepath("/sdcard/duanku/v.mp4");
        video.setPicpath("/sdcard/duanku/v.jpg");
        video.setDuration(3000);
        video.setCreatetime(System.currentTimeMillis());
        video.setUserid("");
        DBOperatorInterface db = DBFactory.NewDbOperator(home());
        video.setId(db.saveVideo(video));
        db.close();
        // The upload screen is started by class name with the entity extra, as it is opened after
        // a video is generated.
        SubmitVideoActivity submit = (SubmitVideoActivity) host.start(
                new Intent().setClassName("com.ku6.duanku", SubmitVideoActivity.class.getName()).putExtra("entity", video));
        submit.findViewById(R.id.shareButton).performClick();
        host.until(DuanKuUserPhoneLogin.class, 5000).findViewById(R.id.weibo_login_layout).performClick();
        assertSame(submit, host.until(SubmitVideoActivity.class, 10000));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing()); // the upload's progress
        host.until(() -> !progress.isShowing(), 10000); // it ends (the file is missing) within this test
    }
}
