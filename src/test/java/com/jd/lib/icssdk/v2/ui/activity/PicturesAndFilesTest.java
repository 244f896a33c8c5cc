/*
 * Covers pictures and files in the native chat opened from the host entry. A picked picture must
 * be uploaded, sent with the returned URL and opened in the preview. A refused upload must leave
 * the picture failed. The album's first, limited load must put the newest picture first with its
 * thumbnail. A received file must be downloaded, reported on the event bus, saved and opened.
 * DeviceImages answers the media store's image and thumbnail queries from JPEGs that photo writes.
 * The helpers chain in call order: open logs in and reaches the chat, openAlbum starts the album
 * for a result, pickFirst returns the album's result, and row and find locate views for the
 * clicks.
 */
package com.jd.lib.icssdk.v2.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jd.lib.icssdk.ActivityShadow;
import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.ui.activity.ActivityPictureGallery;
import com.jd.lib.icssdk.utils.DownloadParam;
import com.jd.lib.icssdk.utils.album.Image;
import com.jd.lib.icssdk.utils.album.ImageBucket;
import com.jd.lib.icssdk.v2.ui.view.ChattingPullToRefreshRecyclerView;
import com.weltetia.common.login.LoginUserBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import chatserver.ChatServer;
import chatserver.Files;
import jd.cdyjy.jimcore.db.bean.Msg;
import jd.cdyjy.jimcore.db.dao.DaoMsg;
import jd.cdyjy.jimcore.tcp.protocol.EnumMessageSendStatus;
import support.CoreRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures and files in the native chat, from the host's entry: a picture picked in the album is
 * uploaded to the stand-in server and sent with the URL it returned, and opens in the preview;
 * a received file is downloaded from the server and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesAndFilesTest {

    /**
     * Used by open for every chat and by the DaoMsg lookup in the refused test.
     */
    private static final String VENDER = "1001";

    private CoreRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new CoreRunner();
        SoLoader.setInTestMode();
        Fresco.initialize(runner.app);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void pickedPictureIsUploadedSentAndPreviewed() throws Exception {
        File shop = photo("DCIM/shop.jpg");
        File parcel = photo("Download/parcel.jpg");
        // Files are indexed in order, so parcel gets id 2 and is newer than shop. The provider is
        // registered before the chat opens so album queries reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceImages(shop, parcel));
        shadowOf(runner.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityChattingNew screen = open("pic_user");

        // The album: every picture first, then one bucket per folder.
        ShadowActivity.IntentForResult pick = openAlbum(screen);
        ActivityPictureGallery gallery = runner.show(ActivityPictureGallery.class, pick.intent);
        GridView grid = gallery.findViewById(R.id.picture_grid);
        // Two cells in the all-pictures view, one per file.
        runner.waitFor("the album listed", 5000, () -> grid.getChildCount() == 2);
        assertEquals(runner.app.getString(R.string.gallery_total),
                ((TextView) gallery.findViewById(R.id.picture_Thumbnails_switch_button)).getText().toString());
        // The click opens the album menu popup that pickAlbum reads.
        gallery.findViewById(R.id.picture_Thumbnails_switch_button).performClick();
        pickAlbum("Download");
        // Gives the grid time to show the chosen bucket; Download holds only parcel.
        runner.runFor(100);
        assertEquals(1, grid.getChildCount());
        Intent picked = pickFirst(gallery);
        // The album's result carries the picked pictures as an ArrayList of Image under "imgInfo".
        ArrayList<?> images = (ArrayList<?>) picked.getSerializableExtra("imgInfo");
        assertEquals(1, images.size());
        assertEquals(parcel.getPath(), ((Image) images.get(0)).getImagePath());

        // Back in the chat: uploaded (multipart, chunked), then sent with the URL the server gave.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // Matches any chat_message the server received whose text contains "type":"image".
        runner.waitFor("the picture sent", 15000, () -> !runner.received("chat_message", "\"type\":\"image\"").isEmpty());
        JSONObject body = new JSONObject(runner.received("chat_message", "\"type\":\"image\"").get(0)).getJSONObject("body");
        String url = body.getString("url");
        // The URL must sit under /img/ on the server's HTTP address and end in "_parcel.jpg",
        // keeping the picked file's name.
        assertTrue(url, url.startsWith("http://" + runner.server.getHttpAddress() + "/img/") && url.endsWith("_parcel.jpg"));
        assertEquals(url, body.getString("thumbnail"));
        // The server's files are keyed by URL; a non-empty entry proves the upload arrived.
        assertTrue(runner.server.files().get(url).length > 0);

        // A tap on the picture opens the preview of the chat's pictures.
        runner.waitFor("the picture row", 5000, () -> row(screen, R.id.chat_image) != null);
        row(screen, R.id.chat_image).performClick();
        Intent preview = shadowOf(runner.app).getNextStartedActivity();
        assertEquals(ChatImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview reads its pictures from the "images" entry of the "bundle" extra.
        List<?> shown = (List<?>) preview.getBundleExtra("bundle").getSerializable("images");
        assertEquals(1, shown.size());
        assertTrue(((Image) shown.get(0)).getImagePath().endsWith("parcel.jpg"));
        assertFalse(runner.show(ChatImagePreviewActivity.class, preview).isFinishing());
    }

    @Test
    public void refusedUploadLeavesThePictureFailed() throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceImages(photo("DCIM/shop.jpg")));
        shadowOf(runner.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The upload service is down.
        runner.server.addRoute(Files.UPLOAD_PATH, exchange -> ChatServer.respondJson(exchange, 503, "{}"));
        ActivityChattingNew screen = open("refused_user");

        ShadowActivity.IntentForResult pick = openAlbum(screen);
        ActivityPictureGallery gallery = runner.show(ActivityPictureGallery.class, pick.intent);
        // Only shop exists, so the grid settles at one cell.
        runner.waitFor("the album listed", 5000, () -> ((GridView) gallery.findViewById(R.id.picture_grid)).getChildCount() == 1);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, pickFirst(gallery));

        // The row's send_fail view must exist and be visible, not merely inflated.
        runner.waitFor("the picture marked failed", 15000, () -> row(screen, R.id.send_fail) != null
                && row(screen, R.id.send_fail).getVisibility() == View.VISIBLE);
        Msg picture = null;
        // Keeps the last image message among up to 50 stored for this pin and VENDER. If there is
        // none, picture stays null and 246 fails with a NullPointerException.
        for (Msg msg : DaoMsg.findMsgs("refused_user", VENDER, 50)) {
            picture = "image".equals(msg.body_type) ? msg : picture;
        }
        assertEquals(EnumMessageSendStatus.MSG_FAILED.value(), picture.state);
        // The failed upload must stop the send, so no image message reaches the chat server.
        assertTrue(runner.received("chat_message", "\"type\":\"image\"").isEmpty());
    }

    @Test
    public void newestPictureHasItsThumbnailInTheLimitedLoad() throws Exception {
        // More pictures than the gallery's first load takes (the latest 80; a full reload follows).
        File[] photos = new File[82];
        for (int i = 0; i < photos.length; i++) {
            // Files are named p1 to p82, and photos[81] (p82) gets the highest id and date, making
            // it the newest.
            photos[i] = photo("DCIM/p" + (i + 1) + ".jpg");
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceImages(photos));
        shadowOf(runner.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The album is only created, not started, so the observer below is in place before any
        // load runs.
        ActivityController<ActivityPictureGallery> album = Robolectric.buildActivity(ActivityPictureGallery.class,
                openAlbum(open("many_user")).intent).create();

        // The album is set up as runner.show does, but its grid is watched before it resumes: the
        // first list it shows is kept as it comes (the full reload soon replaces it).
        GridView grid = album.get().findViewById(R.id.picture_grid);
        List<Image> first = new ArrayList<>();
        // Records the first non-empty list the adapter announces. A change with zero items leaves
        // first empty, so the next change is captured instead.
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (first.isEmpty()) {
                    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                        first.add((Image) grid.getAdapter().getItem(i));
                    }
                }
            }
        });
        album.start().postCreate(null).resume().visible();
        // The full reload is done once all 82 pictures are listed.
        runner.waitFor("the full reload", 5000, () -> grid.getAdapter().getCount() == 82);
        album.pause().stop().destroy();
        // The first load takes 80 of the 82. Sorted descending, it starts with photos[81], whose
        // thumbnail path equals its file path because DeviceImages returns DATA for thumbnail
        // queries too.
        assertEquals(80, first.size());
        assertEquals(photos[81].getPath(), first.get(0).getImagePath());
        assertEquals(photos[81].getPath(), first.get(0).getThumbnailPath());
    }

    @Test
    public void receivedFileIsDownloadedThenOpened() throws Exception {
        ActivityChattingNew screen = open("file_user");
        // The message's "size" is this byte count: 31 bytes in UTF-8.
        byte[] manual = "page 1: unpack; page 2: plug in".getBytes("UTF-8");
        // Stores the bytes on the server and returns the URL it serves them from, which goes into
        // the message.
        String url = runner.server.files().put("file", "manual.pdf", manual);
        runner.server.push("{\"type\":\"chat_message\",\"id\":\"f" + System.nanoTime() + "\",\"mid\":9,\"timestamp\":" + System.currentTimeMillis()
                + ",\"from\":{\"pin\":\"agent1\",\"app\":\"im.waiter\",\"clientType\":\"pc\"},\"to\":{\"pin\":\"file_user\",\"app\":\"im.customer\"},"
                + "\"body\":{\"type\":\"file\",\"name\":\"manual.pdf\",\"size\":" + manual.length + ",\"fileType\":\"pdf\",\"url\":\"" + url
                + "\",\"chatinfo\":{\"venderId\":\"" + VENDER + "\"}}}");
        runner.waitFor("the file row", 10000, () -> row(screen, R.id.iv_file_background) != null);

        // Not on the device yet: the row opens the download screen, which fetches it with progress.
        row(screen, R.id.iv_file_background).performClick();
        Intent download = shadowOf(runner.app).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        // The listener is registered before the download screen is shown, so no report is missed.
        Reports listener = new Reports();
        List<DownloadParam> reports = listener.reports;
        EventBus.getDefault().register(listener);
        DownloadActivity downloading = runner.show(DownloadActivity.class, download);
        assertEquals("manual.pdf", ((TextView) downloading.findViewById(R.id.tv_file_name)).getText().toString());
        // Starts the download, which first asks for confirmation in a dialog.
        downloading.findViewById(R.id.btn_file_operation).performClick();
        // Not on Wi-Fi (Robolectric's network is mobile): the user confirms the download.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                runner.app.getString(R.string.icssdk_file_download_continue)).performClick();
        runner.waitFor("the file opened", 10000, () -> {
            // Peeks rather than takes, so the same intent is read at 313.
            Intent next = shadowOf(runner.app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        EventBus.getDefault().unregister(listener);
        Intent view = shadowOf(runner.app).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The last report carries the path the file was saved to.
        File saved = new File(reports.get(reports.size() - 1).getFilePath());
        assertArrayEquals(manual, java.nio.file.Files.readAllBytes(saved.toPath()));
        assertTrue(view.getData().toString().endsWith("/manual.pdf"));
        // Progress on the way (state 1, downloading), then done.
        boolean progressed = false;
        for (DownloadParam report : reports) {
            // Progress is counted in bytes here, so a downloading report (state 1) must reach 31
            // for this file.
            progressed |= report.state == 1 && report.progress == manual.length;
        }
        // The last report must also be marked done.
        assertTrue(progressed && reports.get(reports.size() - 1).done);
    }

    /** Opens the album from the chat's tool panel; the album is started for a result. */
    private static ShadowActivity.IntentForResult openAlbum(ActivityChattingNew screen) {
        // The tool panel must be opened first for the gallery button to be clicked.
        screen.findViewById(R.id.toolBtn).performClick();
        screen.findViewById(R.id.galleryButton).performClick();
        // The pending result keeps its intent, which receiveResult needs to deliver the album's
        // answer.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityPictureGallery.class.getName(), pick.intent.getComponent().getClassName());
        return pick;
    }

    /** Picks the first picture shown in the album and confirms; the album's result. */
    private static Intent pickFirst(ActivityPictureGallery gallery) {
        GridView grid = gallery.findViewById(R.id.picture_grid);
        // Selects the first cell through its photo view, then firstRightText confirms the pick.
        grid.getChildAt(0).findViewById(R.id.item_image_grid_photo).performClick();
        gallery.findViewById(R.id.firstRightText).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        return shadowOf(gallery).getResultIntent();
    }

    /** A picture file on the device. */
    private File photo(String path) throws Exception {
        // Placed under the app's external files dir. The parent folder's name becomes the
        // picture's bucket in DeviceImages.
        File file = new File(runner.app.getExternalFilesDir(null), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×30 JPEG at quality 90, matching the WIDTH and HEIGHT that DeviceImages reports.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks the album of this name in the gallery's album menu. */
    private void pickAlbum(String name) {
        // The latest popup must be the album menu opened by the switch button, and it must be
        // showing.
        PopupWindow menu = shadowOf(runner.app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The menu's list is either a child with android.R.id.list or the content view itself.
        ListView albums = (ListView) menu.getContentView().findViewById(android.R.id.list);
        if (albums == null) {
            albums = (ListView) menu.getContentView();
        }
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if (name.equals(((ImageBucket) albums.getAdapter().getItem(i)).getBucketName())) {
                // Clicks the matching row with no view, passing its position as both position and
                // id.
                albums.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no album " + name);
    }

    /** The view showing this text, or null. */
    private static View find(View view, String text) {
        // Depth-first search that checks the view itself before its children and returns the first
        // exact text match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Views that are not groups skip the loop because the condition checks the type on every
        // pass.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view with this id in the first chat row that has one, or null. */
    private static View row(ActivityChattingNew screen, int id) {
        // Searches only the RecyclerView's attached children, so rows scrolled out of view are not
        // found.
        RecyclerView list = (RecyclerView) ((ChattingPullToRefreshRecyclerView) screen.findViewById(R.id.pull_to_refresh_chatting))
                .getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Opens the native chat with VENDER from the host's entry. */
    private ActivityChattingNew open(String pin) throws Exception {
        // The login must be set before the entry action, and its pin must match the action's
        // "pin".
        LoginUserBase.setLoginUser(pin, "a2_" + pin);
        JSONObject action = new JSONObject().put("from", "com.jd.start.dd.entryask").put("pin", pin)
                .put("body", new JSONObject().put("venderId", VENDER).put("entry", "sdk_item"));
        runner.show(ActivityShadow.class, new Intent(runner.app, ActivityShadow.class).putExtra("action", action.toString()));
        // Waits until the core is authenticated and a receiver exists before the chat is opened.
        runner.waitFor("login", 10000, () -> runner.core().isAuth() && runner.receiver() != null);
        Intent next = shadowOf(runner.app).getNextStartedActivity();
        assertEquals(ActivityChattingNew.class.getName(), next.getComponent().getClassName());
        ActivityChattingNew screen = runner.show(ActivityChattingNew.class, next);
        // A non-empty session type and vender app id mean the chat's info has loaded, so the tool
        // panel and rows can be used.
        runner.waitFor("the chat info", 10000, () -> !TextUtils.isEmpty(screen.getChattingState().mSessionType)
                && !TextUtils.isEmpty(screen.getChattingState().mVenderAppId));
        return screen;
    }

    /** The download's reports on the event bus (as the file rows get them). */
    public static final class Reports {
        /**
         * Adds from the posting thread and reads from the test thread can overlap; a copy-on-write
         * list keeps each read consistent.
         */
        final List<DownloadParam> reports = new CopyOnWriteArrayList<>();

        /**
         * EventBus 2 finds subscriber methods named onEvent and calls them for each posted
         * DownloadParam.
         */
        public void onEvent(DownloadParam param) {
            reports.add(param);
        }
    }

    /**
     * The device's pictures as the media store lists them: each file in the bucket of its folder,
     * the later ones newer, each with a thumbnail (the file itself).
     */
    static final class DeviceImages extends ContentProvider {

        /**
         * Kept in age order: the file at index i gets id and date i + 1.
         */
        private final File[] mFiles;

        DeviceImages(File... files) {
            mFiles = files;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the requested columns, in the requested order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other URI gets an empty cursor with those columns.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    && !uri.equals(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI)) {
                return cursor;
            }
            // Every column sorted on grows with the id; unsorted, rows come oldest first (a table scan).
            boolean desc = sortOrder != null && sortOrder.toLowerCase().endsWith(" desc");
            for (int n = 0; n < mFiles.length; n++) {
                int i = desc ? mFiles.length - 1 - n : n;
                File file = mFiles[i];
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.Images.Media._ID:
                        // The image id and the thumbnail's image id are the same value, so each
                        // thumbnail row points back to its image.
                        case MediaStore.Images.Thumbnails.IMAGE_ID: row[c] = String.valueOf(i + 1); break;
                        case MediaStore.Images.Media.DATE_MODIFIED: row[c] = i + 1; break;
                        // Hashing the parent path gives every file in one folder the same bucket
                        // id.
                        case MediaStore.Images.Media.BUCKET_ID: row[c] = String.valueOf(file.getParent().hashCode()); break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = file.getParentFile().getName(); break;
                        // Used for both URIs, so each thumbnail path is the image file itself.
                        case MediaStore.Images.Media.DATA: row[c] = file.getPath(); break;
                        case MediaStore.Images.Media.DISPLAY_NAME: row[c] = file.getName(); break;
                        case MediaStore.Images.Media.SIZE: row[c] = String.valueOf(file.length()); break;
                        case MediaStore.Images.Media.WIDTH: row[c] = 40; break;
                        case MediaStore.Images.Media.HEIGHT: row[c] = 30; break;
                        // Columns not listed come back null.
                        default: row[c] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Only queries are served; the other operations do nothing and report no rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
