/*
 * Builds a one-entry zip in memory and serves it from a local ChatServer, along with a JSON
 * description of its version and MD5. It then checks that BaseActivity.downLoadStaticPackage
 * installs the package only when the described digest matches the zip. setUp points
 * TBoStaticPackage.PACKAGE_INFO_URL and the ServerRedirect property at the server and clears the
 * stored version, and tearDown restores both. Each test registers its description with describe
 * before starting the download. It then polls with waitForDownload, because the zip arrives
 * through okhttp's dispatcher.
 */
package com.jd.lib.icssdk.ui.activity;

import android.app.Application;

import com.weltetia.jdsdk.network.ServerRedirect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import chatserver.ChatServer;
import jd.cdyjy.jimcore.http.protocol.TBoStaticPackage;
import com.jd.lib.icssdk.utils.FileUtils;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;
import okhttp3.Http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The web chat page's static package: BaseActivity.downLoadStaticPackage asks the package
 * description, StaticPackageListener fetches the zip of that version, checks its MD5 and unpacks it
 * where the web chat screen loads its page from.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticPackageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ChatServer server;
    private String infoUrl;
    private String md5;
    /**
     * Counts requests for the zip; waitForDownload treats zero as a download that has not begun
     * yet.
     */
    private final AtomicInteger served = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><body>chat</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        byte[] zip = bytes.toByteArray();
        StringBuilder hex = new StringBuilder();
        // Lower-case hex, two digits per byte; b & 0xff turns a byte of -1 into 255, so it prints
        // as ff and not as a sign-extended int.
        for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        md5 = hex.toString();
        server = new ChatServer().start();
        // The zip is served under a path with version 2, the version both tests put in the
        // description.
        server.addRoute("/smart-sdk/build/2/package/smart-static-package.zip", exchange -> {
            served.incrementAndGet();
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        // The description is read with HttpURLConnection from this address; the zip goes through
        // the okhttp3 wrapper and the icssdk.server setting.
        infoUrl = TBoStaticPackage.PACKAGE_INFO_URL;
        TBoStaticPackage.PACKAGE_INFO_URL = "http://" + server.getHttpAddress() + "/static-package.json";
        System.setProperty(ServerRedirect.PROPERTY, server.getHttpAddress());
        // A BaseActivity (the web chat screen) is up when the download runs.
        BaseActivity.mContext = app;
        // Without a stored version, the version assertion can only pass when this run wrote it.
        SharedPreferencesUtil.remove("softPackageVersion");
    }

    @After
    public void tearDown() {
        TBoStaticPackage.PACKAGE_INFO_URL = infoUrl;
        System.clearProperty(ServerRedirect.PROPERTY);
        server.close();
    }

    /**
     * Registered per test and before the download starts, so one test can describe the right
     * digest and the other a wrong one.
     */
    private void describe(String ver, String md5) {
        server.addRoute("/static-package.json", exchange -> ChatServer.respondJson(exchange, 200,
                "{\"file\":{\"ver\":\"" + ver + "\",\"md5\":\"" + md5 + "\"}}"));
    }

    /** Until the zip was served and its download callback has run. */
    private void waitForDownload() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Stops once at least one zip request was served and okhttp has no running calls, or after
        // 10 seconds; it never fails on its own, so the assertions after it report what was
        // reached.
        while ((served.get() == 0 || Http.client().dispatcher().runningCallsCount() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void packageIsFetchedCheckedAndUnpacked() throws Exception {
        // The digest is given in upper case and the install still succeeds, so the comparison
        // ignores case.
        describe("2", md5.toUpperCase());
        BaseActivity.downLoadStaticPackage(app);

        File index = new File(FileUtils.getStaticPackageDir(), "index.html");
        waitForDownload();
        assertEquals("2", SharedPreferencesUtil.getString("softPackageVersion", ""));
        assertEquals("<html><body>chat</body></html>", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
        // No zip is left in the package folder once it has been unpacked.
        assertFalse(new File(FileUtils.getStaticPackageDir(), "smart-static-package.zip").exists());
    }

    @Test
    public void wrongChecksumInstallsNothing() throws Exception {
        // A digest that differs from the zip's: no version is recorded and no zip is left behind.
        describe("2", "0123456789abcdef0123456789abcdef");
        BaseActivity.downLoadStaticPackage(app);

        waitForDownload();
        assertTrue(SharedPreferencesUtil.getString("softPackageVersion", "").isEmpty());
        assertFalse(new File(FileUtils.getStaticPackageDir(), "smart-static-package.zip").exists());
    }
}
