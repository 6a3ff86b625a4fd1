/*
 * Tests GarenaUtil's helpers and the binding-info parser directly, under Robolectric, with a host
 * from TestSupport providing the app's assets and package manager. The image query is
 * asynchronous: a helper turns its INTLInnerCallback into a CompletableFuture, completed by the
 * bytes from onNotify or by the INTLResult from onResult, and each test waits on it. A small
 * ContentProvider answers gallery queries so content URIs can be resolved to paths. The last test
 * checks which plugins the Twitter helper reports through IT.
 */
package com.fenvitix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.beetalk.sdk.GGLoginSession;
import com.fenvitix.TestSupport;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.example.ExampleHost;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GarenaUtilTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = TestSupport.startHost();
    }

    /**
     * Platform ids map to names in order: here 1 gives Garena, 3 Facebook, 8 Google, and 7 an
     * empty string, so an id with no name still keeps its place in the list. uid and create_time
     * come through as plain numbers. JSON without available_platforms makes the constructor throw
     * JSONException instead of leaving the list empty.
     */
    @Test
    public void boundAccountsJsonGivesPlatformNamesAndAccounts() throws JSONException {
        GarenaPlatformAccountBindingInfo info = new GarenaPlatformAccountBindingInfo(new JSONObject(
                "{\"available_platforms\":[1,3,7],\"bounded_accounts\":[{\"platform\":8,\"uid\":42,\"create_time\":1700000000,"
                        + "\"user_info\":{\"nickname\":\"ann\",\"icon\":\"http://i\",\"gender\":1}}]}"));
        assertEquals(Arrays.asList("Garena", "Facebook", ""), info.available_platforms);
        GarenaPlatformAccount account = info.bounded_accounts.get(0);
        assertEquals("Google", account.platform);
        assertEquals(42, account.uid);
        assertEquals(1700000000L, account.create_time);
        assertEquals("ann", account.user_info.nickname);
        assertEquals(1, account.user_info.gender);
        try {
            new GarenaPlatformAccountBindingInfo(new JSONObject("{\"bounded_accounts\":[]}"));
            fail("a missing available_platforms must throw");
        } catch (JSONException expected) {
        }
    }

    /**
     * getSubChannelById gives WeChat for 9 and an empty string for 10. The WeChat name maps to the
     * REFRESH_TOKEN login platform rather than one of its own. isLinkFormCorrect accepts an https
     * link but not an ftp link or an empty string. getSDKVersion with an empty argument returns
     * the same 4.0.22 that the GGPlatform stub's GGGetSDKVersion gives.
     */
    @Test
    public void channelMappings() {
        assertEquals("WeChat", GarenaUtil.getSubChannelById(9));
        assertEquals("", GarenaUtil.getSubChannelById(10));
        assertEquals(GGLoginSession.SessionProvider.GUEST, GarenaUtil.getLoginPlatformByChannel("Guest"));
        assertEquals(GGLoginSession.SessionProvider.REFRESH_TOKEN, GarenaUtil.getLoginPlatformByChannel("WeChat"));
        assertTrue(GarenaUtil.isLinkFormCorrect("https://a.b"));
        assertFalse(GarenaUtil.isLinkFormCorrect("ftp://a.b"));
        assertFalse(GarenaUtil.isLinkFormCorrect(""));
        assertEquals("4.0.22", GarenaUtil.getSDKVersion(""));
    }

    /**
     * Starts the query with method id 301 and returns a future that completes with the first
     * outcome: compressed bytes from onNotify or an error INTLResult from onResult. The caller
     * casts to the type it expects, so the wrong outcome surfaces as a ClassCastException.
     */
    private static CompletableFuture<Object> query(String path) {
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        GarenaUtil.queryAndCompressBitmap(path, 301, "", new INTLInnerCallback<byte[]>() {
            @Override
            public void onResult(INTLResult ret) {
                outcome.complete(ret);
            }

            @Override
            public void onNotify(byte[] data) {
                outcome.complete(data);
            }
        });
        return outcome;
    }

    /**
     * The shipped splash.png asset is first copied to a temporary file because the query takes a
     * file path, not an asset name, and the bytes are awaited for up to ten seconds. Only the
     * first four bytes, the start of the PNG signature, are checked, so any PNG encoding passes.
     */
    @Test
    public void queryAndCompressBitmapGivesPngBytes() throws Exception {
        File image = File.createTempFile("splash", ".png");
        try (InputStream in = host.activity.getAssets().open("splash.png"); FileOutputStream out = new FileOutputStream(image)) {
            in.transferTo(out);
        }
        byte[] png = (byte[]) query(image.getPath()).get(10, TimeUnit.SECONDS);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    /**
     * An empty path fails with ret_code 11 and a path to no file fails with 3. Both results carry
     * the 301 method id the query was started with.
     */
    @Test
    public void queryAndCompressBitmapErrors() throws Exception {
        INTLResult empty = (INTLResult) query("").get();
        assertEquals(11, empty.ret_code_);
        assertEquals(301, empty.method_id_);
        INTLResult missing = (INTLResult) query("/no/such/image.png").get();
        assertEquals(3, missing.ret_code_);
        assertEquals(301, missing.method_id_);
    }

    /** A gallery that has one image, row 5, and a shared file with no data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Holds the cursor of the most recent query, so a test can check afterwards whether the
         * code under test closed it.
         */
        static MatrixCursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean shared = uri.getPathSegments().get(0).equals("shared");
            MatrixCursor cursor = new MatrixCursor(new String[] {shared ? "_display_name" : MediaStore.Images.Media.DATA});
            if (shared || uri.getLastPathSegment().equals("5")) {
                cursor.addRow(new Object[] {shared ? "a.png" : "/sdcard/DCIM/five.png"});
            }
            return last = cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers Gallery under the authority gallery, then resolves four kinds of URI. A file URI
     * gives its own path, a content URI with a row gives the stored data path, and a content URI
     * with no row or an http URI gives null.
     */
    @Test
    public void imagePathFromFileAndContentUris() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        assertEquals("/sdcard/a.png", GarenaUtil.handleImageOnKitKat(Uri.parse("file:///sdcard/a.png")));
        assertEquals("/sdcard/DCIM/five.png", GarenaUtil.handleImageOnKitKat(Uri.parse("content://gallery/images/5")));
        assertNull(GarenaUtil.handleImageOnKitKat(Uri.parse("content://gallery/images/6")));
        assertNull(GarenaUtil.handleImageOnKitKat(Uri.parse("http://host/a.png")));
        try {
            GarenaUtil.handleImageOnKitKat(Uri.parse("content://gallery/shared/a.png"));
        } catch (RuntimeException noDataColumn) {
            // the row has no path to read; the cursor is released all the same
        }
        // Gallery.last is the cursor from the shared query, the last one made, so only that
        // cursor's closing is checked here.
        assertTrue(Gallery.last.isClosed());
    }

    /**
     * checkFBMessengerInstalled takes no context, yet its answer changes once the shadow package
     * manager has com.facebook.orca installed. So the first false answer is not kept for later
     * calls.
     */
    @Test
    public void messengerInstalledAsksThePackageManager() {
        assertFalse(GarenaUtil.checkFBMessengerInstalled());
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(host.activity.getPackageManager()).installPackage(messenger);
        assertTrue(GarenaUtil.checkFBMessengerInstalled());
    }

    /**
     * The INTLTwitter plugin must already be reported with its version string, trailing spaces
     * included, by the time the test runs, and TwitterUtil.getSDKVersion gives 1.0. After the
     * record is cleared, INTLSDK.initialize(null) and TwitterUtil.initialize("") must report
     * nothing more.
     */
    @Test
    public void twitterReportsThePluginAndTheAppsVersion() {
        assertEquals("1.17.04.461  ", IT.reportedPlugins.get("INTLTwitter"));
        assertEquals("1.0", TwitterUtil.getSDKVersion(""));
        IT.reportedPlugins.clear();
        INTLSDK.initialize(null);
        TwitterUtil.initialize("");
        assertTrue(IT.reportedPlugins.isEmpty());
    }
}
