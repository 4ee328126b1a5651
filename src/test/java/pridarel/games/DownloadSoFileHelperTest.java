/*
 * Robolectric tests of DownloadSoFileHelper run from SplashActivity, which decides whether
 * libwlgame.so in the app's private libs folder must be fetched. When the curMD5 preference in
 * data already holds the needed MD5, the library present is loaded into this process and the game
 * started; otherwise the zip is fetched over HTTPS from numbered CDN hosts, unpacked only inside
 * libs, and failure ends in a dialog offering a retry or support chat. Each test first clears both
 * singletons and creates a fresh splash.
 */
package pridarel.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pridarel.jiaxiangmj.baidu.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadSoFileHelperTest {
    /**
     * The MD5 the helper is expected to need: written as curMD5 for the up-to-date case and part
     * of every CDN path the download requests.
     */
    private static final String NEED_SO_MD5 = "f8dff36d017c6b91c8929854f3c8c5a0";
    /**
     * Synchronized because the mock server's dispatcher appends from its own threads while the
     * test reads the list.
     */
    private final List<String> askedUrls = Collections.synchronizedList(new ArrayList<>());
    private MockWebServer cdn;
    private SplashActivity splash;
    private File libs;

    @Before
    public void createSplash() throws Exception {
        // Both fields are static, so they are reset to keep a splash or helper from an earlier
        // test from leaking in.
        TestActivities.setStatic(SplashActivity.class, "mActivity", null);
        TestActivities.setStatic(DownloadSoFileHelper.class, "instance", null);
        // Only created, not started or resumed; each test starts the check itself through check().
        splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // getDir gives the private app_libs folder, creating it if missing; the helper is expected
        // to keep the library there.
        libs = splash.getDir("libs", Context.MODE_PRIVATE);
    }

    @After
    public void stopCdn() throws Exception {
        // Only the download test starts a server; shutting it down frees port 443 for the next
        // test.
        if (cdn != null) cdn.shutdown();
    }

    private void check() {
        // init comes first, giving the helper the splash whose preferences, views and dialogs the
        // assertions look at.
        DownloadSoFileHelper.getInstance().init(splash);
        DownloadSoFileHelper.getInstance().startCheckSoFile();
    }

    private AlertDialog awaitNewDialog(AlertDialog previous) throws InterruptedException {
        // The check works off the main thread, so this idles the main looper until a dialog other
        // than previous is showing, for up to 30 seconds; passing null accepts the first one.
        TestActivities.await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30_000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void upToDateLibraryIsLoadedAndGameStarted() throws Exception {
        File so = new File(libs, "libwlgame.so");
        // Copies a real shared library from the running JDK under the expected name so that
        // loading it can succeed.
        Files.copy(Paths.get(System.getProperty("java.home"), "lib", "libprefs.so"), so.toPath());
        // commit writes synchronously, so the preference is in place before the check reads it.
        splash.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("curMD5", NEED_SO_MD5).commit();

        check();

        // On Linux /proc/self/maps lists every file mapped into this process, so finding the path
        // proves the library was loaded into the test JVM.
        assertTrue(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(so.getAbsolutePath()));
        // The splash is then expected to finish within a second, having started AppActivity.
        assertEquals(AppActivity.class.getName(), TestActivities.awaitFinish(splash, 1_000).getComponent().getClassName());
    }

    @Test
    public void downloadUnpacksInsideLibsTriesEachCdnThenRetriesFromDialog() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The second entry's name leads out of libs; the test later checks nothing was written
            // beside the folder.
            for (String name : new String[]{"libwlgame.so", "../outside.so"}) {
                out.putNextEntry(new ZipEntry(name));
                // Neither entry is the expected library, so each download is expected to be turned
                // down and the next host tried.
                out.write("not the expected library".getBytes());
            }
        }
        // The mock CDN serves HTTPS with the key pair from the test keystore; no trust managers
        // are passed, as the server only presents its own key.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("src/test/data/cdn.p12"), "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        cdn = new MockWebServer();
        // false serves HTTPS directly rather than as a tunnelling proxy.
        cdn.useHttps(tls.getSocketFactory(), false);
        cdn.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Records host and path of each request in arrival order, so the order of CDN
                // hosts can be checked.
                askedUrls.add(request.getHeader(":authority") + request.getPath());
                return new MockResponse().setBody(new Buffer().write(zip.toByteArray()));
            }
        });
        // Port 443 so https URLs without a port reach this server.
        cdn.start(443);

        check();
        // The download panel is shown at once, while the transfer runs in the background.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.download_show).getVisibility());
        AlertDialog dialog = awaitNewDialog(null);

        // The entry named libwlgame.so lands in libs, while the one leading out of it is not
        // written to libs' parent.
        assertTrue(new File(libs, "libwlgame.so").exists());
        assertFalse(new File(libs.getParentFile(), "outside.so").exists());
        // Progress is expected to reach 100 by the time the dialog shows.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progress_bar)).getProgress());
        // Each host is asked once, in order: the first request is cfile0.gamecdn.example/apkres/
        // followed by NEED_SO_MD5 and /libwlgame.so.zip, then the same path on cfile1 and cfile2.
        String path = ".gamecdn.example/apkres/" + NEED_SO_MD5 + "/libwlgame.so.zip";
        assertEquals(Arrays.asList("cfile0" + path, "cfile1" + path, "cfile2" + path), askedUrls);

        // The negative button is expected to retry: a new dialog follows and more than the first
        // three requests arrive.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitNewDialog(dialog);
        assertTrue(askedUrls.size() > 3);
    }

    @Test
    public void withNoServerFailuresEndInDialogThatContactsSupport() throws Exception {
        // No server is running here, so every host fails to connect and the check is expected to
        // end in the dialog.
        check();
        AlertDialog dialog = awaitNewDialog(null);

        // The neutral button is expected to open the support chat page through an ACTION_VIEW
        // intent.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent chat = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("https://chat.support.example/web/chat2?"));
    }
}
