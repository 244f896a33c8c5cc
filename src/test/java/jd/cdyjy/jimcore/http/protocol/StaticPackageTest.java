package jd.cdyjy.jimcore.http.protocol;

import com.weltetia.jdsdk.network.ServerRedirect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import chatserver.ChatServer;
import jd.cdyjy.jimcore.http.HttpTaskExecutor;
import jd.cdyjy.jimcore.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepStaticPackage;
import jd.cdyjy.jimcore.ics.utils.MD5Utils;
import okhttp3.Http;
import okhttp3.callback.FileCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The H5 static package: TBoStaticPackage fetches the package description on the HTTP executor as
 * BaseActivity.downLoadStaticPackage runs it; the zip of that version (at the address
 * StaticPackageListener builds) is fetched and checked against the description's MD5.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticPackageTest {

    private static final String VER = "20240101";

    @Test
    public void descriptionThenZipCheckedByMd5() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><body>chat</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        byte[] zip = bytes.toByteArray();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
            md5.append(String.format("%02x", b & 0xff));
        }

        String infoUrl = TBoStaticPackage.PACKAGE_INFO_URL;
        try (ChatServer server = new ChatServer().start()) {
            server.addRoute("/smart-sdk/build/static-package.json", exchange -> ChatServer.respondJson(exchange, 200,
                    "{\"file\":{\"ver\":\"" + VER + "\",\"md5\":\"" + md5 + "\"}}"));
            server.addRoute("/smart-sdk/build/" + VER + "/package/smart-static-package.zip", exchange -> {
                exchange.sendResponseHeaders(200, zip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
                }
            });
            // The description is read with HttpURLConnection, so its address is set here; the zip
            // goes through the okhttp3 wrapper and the icssdk.server setting.
            TBoStaticPackage.PACKAGE_INFO_URL = "http://" + server.getHttpAddress() + "/smart-sdk/build/static-package.json";
            System.setProperty(ServerRedirect.PROPERTY, server.getHttpAddress());

            BlockingQueue<Object> infos = new LinkedBlockingQueue<>();
            TBoStaticPackage tbsp = new TBoStaticPackage(IepStaticPackage.class);
            tbsp.setOnEventListener(new HttpTaskRunner.OnEventListener<IepStaticPackage>() {
                public void onSuccess(IepStaticPackage response) {
                    infos.add(response);
                }

                public void onSuccess(IepStaticPackage response, int code, String message, String url) {
                    infos.add(response);
                }

                public void onResult(int code, String message, String url) {
                    infos.add(code + " " + message);
                }

                public void onException(Exception e) {
                    infos.add(e);
                }
            });
            HttpTaskExecutor.getInstance().execute(tbsp);
            IepStaticPackage info = (IepStaticPackage) infos.poll(10, TimeUnit.SECONDS);
            assertEquals(VER, info.file.ver);
            assertEquals(md5.toString(), info.file.md5);

            BlockingQueue<Object> files = new LinkedBlockingQueue<>();
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "static");
            Http.download()
                    .url(String.format("https://static.cdn.example/smart-sdk/build/%s/package/smart-static-package.zip", info.file.ver))
                    .build()
                    .tag("downLoadStaticPackage")
                    .call(new FileCallBack(dir.toString(), "smart-static-package.zip") {
                        public void progress(int progress) {
                        }

                        public void success(File file) {
                            files.add(file);
                        }

                        public void fail(Exception e) {
                            files.add(e);
                        }
                    });
            File file = (File) files.poll(10, TimeUnit.SECONDS);
            assertNotNull(file);
            assertEquals(info.file.md5, MD5Utils.checkMd5(info.file.md5, file));
            assertEquals(info.file.md5, MD5Utils.checkMd5(info.file.md5.toUpperCase(), file).toLowerCase());
            assertNotEquals("0123456789abcdef0123456789abcdef", MD5Utils.checkMd5("0123456789abcdef0123456789abcdef", file));
        } finally {
            TBoStaticPackage.PACKAGE_INFO_URL = infoUrl;
            System.clearProperty(ServerRedirect.PROPERTY);
        }
    }
}
