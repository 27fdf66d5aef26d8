package com.yz.jdd.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.beikehaodian.smartshop.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yz.jdd.base.activity.PhotoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import app.util2.SharedPrefs;
import server.StubServer;
import testsupport.H5Page;
import testsupport.TestServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5PhotoTest {

    /**
     * The shared stub server from TestServer; only the upload test reads it, to check the method
     * of the last request it received.
     */
    private StubServer server;
    private Application app;
    /**
     * The bridge activity showing the photos page; every command goes to it except the savePicture
     * sent to the pushed window.
     */
    private H5BridgeActivity page;

    /**
     * Order matters here. The provider cache is cleared before the provider is created, so the
     * provider's paths are read again for this test's sandbox. The public directory is set before
     * any picture is saved.
     */
    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the directories of the sandbox's first test in a static cache: drop them.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        Robolectric.buildContentProvider(FileProvider.class).create();
        // As on a device, the public folders (Pictures) are in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The page starts as the app starts it: a plain caller activity runs Router.startWebView,
        // and the intent it fires, taken from the caller's shadow, builds the real
        // H5BridgeActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Router.startWebView(caller, "vuepages/index.html#/photos");
        page = Robolectric.buildActivity(H5BridgeActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** JSON written with ' for ". */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /** A JPEG of noise, width x height. */
    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width makes a given size give the same bytes each run. Noise compresses
        // poorly, so a 1600x1200 picture starts far above the 30 KB limit that the takePicture
        // test checks.
        Random random = new Random(width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A picture file in the app's files, shared as the gallery shares it (a content:// address). */
    private Uri galleryPicture(String name, byte[] bytes) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        // The authority matches the one asserted on the camera's output address and on the shared
        // image, so the pictures are served by the same FileProvider the app uses.
        return FileProvider.getUriForFile(app, "com.yz.jdd.provider", file);
    }

    /** The file a file:// answer names. */
    private static File file(String address) {
        assertTrue(address, address.startsWith("file://"));
        return new File(address.substring("file://".length()));
    }

    /** The user refuses the permission the screen asked for. */
    private void refuse() {
        // Takes the permissions the activity last requested and delivers a denial with request
        // code 1 to every fragment of the activity, so whichever fragment asked receives it.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        }
    }

    @Test
    public void takePictureAnswersTheCompressedPhotoOrThePermissionError() throws Exception {
        // Camera permission is not granted yet, so the command asks for it; refusing yields code
        // -1 and the permission message.
        String call = H5Page.call(page, "takePicture", q("{}"));
        refuse();
        JsonObject refused = H5Page.answer(page, call).getAsJsonObject();
        assertEquals("-1", refused.get("code").getAsString());
        assertEquals("未开启相机权限", refused.get("msg").getAsString());

        // Once the permission is granted, the command launches a capture intent whose EXTRA_OUTPUT
        // is a FileProvider address. The test writes a 1600x1200 JPEG there itself, as a camera
        // app would.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call = H5Page.call(page, "takePicture", q("{'compress':{'sizeLimit':30,'unit':'k'},'maxSize':{'width':'400','height':'300'}}"));
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.yz.jdd.provider", output.getAuthority());
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(1600, 1200));
        }
        // The result data is null because the photo is found through EXTRA_OUTPUT, not through the
        // returned intent.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);

        JsonObject taken = H5Page.answer(page, call).getAsJsonObject();
        assertEquals("0", taken.get("code").getAsString());
        File photo = file(taken.get("resultObject").getAsString());
        BufferedImage image = ImageIO.read(photo);
        // The 1600x1200 photo must come back within 400x300, and sizeLimit 30 with unit k means at
        // most 30 * 1024 = 30720 bytes.
        assertTrue(image.getWidth() <= 400 && image.getHeight() <= 300);
        assertTrue(photo.length() <= 30 * 1024);
    }

    @Test
    public void selectPictureAnswersThePickedFilesUpToMaxNum() throws Exception {
        // Granting READ_MEDIA_IMAGES first means the gallery intent is started at once, with no
        // permission request before it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        String call = H5Page.call(page, "selectPicture", q("{'maxNum':2}"));
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        byte[] first = jpeg(60, 40);
        byte[] second = jpeg(40, 60);
        // Three pictures come back although maxNum is 2. The answer keeps only the first two, in
        // order and byte for byte unchanged, since no compress option was given.
        ClipData picked = ClipData.newRawUri("", galleryPicture("a.jpg", first));
        picked.addItem(new ClipData.Item(galleryPicture("b.jpg", second)));
        picked.addItem(new ClipData.Item(galleryPicture("c.jpg", jpeg(10, 10))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, result);

        JsonArray files = H5Page.answer(page, call).getAsJsonObject().getAsJsonArray("resultObject");
        assertEquals(2, files.size());
        assertArrayEquals(first, Files.readAllBytes(file(files.get(0).getAsString()).toPath()));
        assertArrayEquals(second, Files.readAllBytes(file(files.get(1).getAsString()).toPath()));

        // One picture with crop ratios is cut to that ratio, at its own size.
        call = H5Page.call(page, "selectPicture", q("{'maxNum':1,'crop':{'widthRatio':3,'heightRatio':2}}"));
        gallery = shadowOf(page).getNextStartedActivityForResult();
        // A single pick arrives in the intent's data rather than in ClipData.
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture("d.jpg", jpeg(60, 60))));
        BufferedImage cropped = ImageIO.read(file(H5Page.answer(page, call).getAsJsonObject().getAsJsonArray("resultObject").get(0).getAsString()));
        // A 60x60 picture cut to 3:2 keeps its full width: 60 wide gives 60 * 2 / 3 = 40 high.
        assertEquals(60 + "x" + 40, cropped.getWidth() + "x" + cropped.getHeight());
    }

    @Test
    public void viewPicturePagesFromCurrentAndAnswersOnClose() throws Exception {
        // current is zero-based, so index 1 of three files shows as 2/3 in the viewer's counter.
        String call = H5Page.call(page, "viewPicture", q("{'current':1,'files':['file:///a.jpg','file:///b.jpg','file:///c.jpg']}"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        // Robolectric only records the start, so the viewer is built from the recorded intent to
        // check its counter and pager.
        ActivityController<PhotoViewActivity> viewer = Robolectric.buildActivity(PhotoViewActivity.class, view).setup();
        assertEquals("2/3", ((TextView) viewer.get().findViewById(R.id.photo_index)).getText().toString());
        ViewPager pager = viewer.get().findViewById(R.id.photo_pager);
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) viewer.get().findViewById(R.id.photo_index)).getText().toString());

        // The page view is clicked and the viewer is taken through pause, stop and destroy before
        // the answer is read; the answer's cmd repeats the command name.
        pager.getChildAt(0).performClick();
        viewer.pause().stop().destroy();
        JsonObject closed = H5Page.answer(page, call).getAsJsonObject();
        assertEquals("0", closed.get("code").getAsString());
        assertEquals("viewPicture", closed.get("cmd").getAsString());
    }

    @Test
    public void uploadPicturePostsTheFileAndDataAndAnswersTheServersReply() throws Exception {
        // Logs in through the bridge's own sendHttpRequest. The server reply is nested inside the
        // answer's resultObject, and its sessionId is stored so that the upload goes out with a
        // session.
        JsonObject login = H5Page.ask(page, "sendHttpRequest", q("{'type':'post','url':'app/user/login.do',"
                + "'data':'{\\'account\\':\\'wangxm\\',\\'password\\':\\'abc12345\\'}'}")).getAsJsonObject();
        SharedPrefs.putString(app, "sessionId", login.getAsJsonObject("resultObject").getAsJsonObject("resultObject").get("sessionId").getAsString());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File picture = new File(app.getFilesDir(), "licence.jpg");
        Files.write(picture.toPath(), jpeg(80, 60));

        // The stub server's reply lists the file name, content type and form fields it received,
        // so the asserts check what was actually posted.
        JsonObject answer = H5Page.ask(page, "uploadPicture", q("{'url':'app/upload/picture.do','file':'file://" + picture
                + "','data':{'type':'licence','shopId':'S001'}}")).getAsJsonObject();
        assertEquals("0", answer.get("code").getAsString());
        JsonObject uploaded = answer.getAsJsonObject("resultObject").getAsJsonObject("resultObject");
        assertEquals("licence.jpg", uploaded.get("fileName").getAsString());
        assertEquals("image/jpeg", uploaded.get("contentType").getAsString());
        assertEquals("licence", uploaded.getAsJsonObject("fields").get("type").getAsString());
        assertEquals("S001", uploaded.getAsJsonObject("fields").get("shopId").getAsString());
        assertEquals("POST", server.last("app/upload/picture.do").method);

        // A picture that is not there: the page hears that the upload failed.
        JsonObject missing = H5Page.ask(page, "uploadPicture", q("{'url':'app/upload/picture.do','file':'file:///none.jpg'}")).getAsJsonObject();
        assertEquals("-1", missing.get("code").getAsString());
    }

    @Test
    public void savePictureSavesAUrlOrBase64IntoTheGallery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        byte[] bytes = jpeg(50, 50);
        File picture = new File(app.getFilesDir(), "poster.jpg");
        Files.write(picture.toPath(), bytes);

        assertEquals("0", H5Page.ask(page, "savePicture", q("{'url':'file://" + picture + "'}")).getAsJsonObject().get("code").getAsString());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));

        ContentResolver resolver = app.getContentResolver();
        ByteArrayOutputStream gallery = new ByteArrayOutputStream(); // Robolectric's MediaStore numbers its first picture 1
        // Registering an output stream for that content address captures the bytes the app writes
        // into its new MediaStore entry.
        shadowOf(resolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        // This base64 carries a data: prefix with the JPEG type. The first insert statement must
        // record Pictures as the relative path and image/jpeg as the type.
        String base64 = "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
        assertEquals("0", H5Page.ask(page, "savePicture", q("{'base64':'" + base64 + "'}")).getAsJsonObject().get("code").getAsString());
        ContentValues values = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_PICTURES, values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(50, ImageIO.read(new java.io.ByteArrayInputStream(gallery.toByteArray())).getWidth());

        // With neither url nor base64 in the request, the command answers -1.
        JsonObject neither = H5Page.ask(page, "savePicture", q("{}")).getAsJsonObject();
        assertEquals("-1", neither.get("code").getAsString());

        // A pushed window saves a base64 picture in its own format.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Router.startNewWebView(caller, "vuepages/index.html#/poster", "", "海报", false);
        H5BridgeOtherActivity window = Robolectric.buildActivity(H5BridgeOtherActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Unlike the call on the main page, this base64 has no data: prefix; the second insert
        // statement is the one checked for image/png.
        H5Page.ask(window, "savePicture", q("{'base64':'" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "'}"));
        assertEquals("image/png", shadowOf(resolver).getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void shardBySystemSharesTheImageThroughTheFileProvider() throws Exception {
        byte[] bytes = jpeg(30, 30);
        // The share goes out as a chooser wrapping ACTION_SEND. The image is passed as a
        // FileProvider address with read permission granted, and reading it back through the
        // resolver must give the original bytes.
        H5Page.call(page, "shardBySystem", q("{'imageBase64Str':'data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP) + "'}"));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.yz.jdd.provider", shared.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (java.io.InputStream in = app.getContentResolver().openInputStream(shared)) {
            // Copies one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) != -1; ) {
                read.write(b);
            }
        }
        assertArrayEquals(bytes, read.toByteArray());
    }
}
