/*
 * Wraps the GGPlatform SDK. initialize configures it once from INTLConfig (app id, login title,
 * test or production environment, debug logging) and later calls then return at once. Other
 * helpers map Garena platform ids and channel names to names and session providers. They also load
 * an image through IT.queryBitmap and hand back PNG bytes compressed on a new thread, and turn a
 * picked image Uri into a file path through the content resolver.
 */
package com.fenvitix.common;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.beetalk.sdk.GGLoginSession;
import com.beetalk.sdk.GGPlatform;
import com.beetalk.sdk.SDKConstants;
import com.beetalk.sdk.helper.Helper;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class GarenaUtil {
    /**
     * Refreshed by the getters on each call, so they hold the last config values read.
     */
    private static String mGarenaAppId;
    private static String mGarenaAppKey;
    /**
     * Set only after a full setup with an activity present, so a call made before INTLSDK has an
     * activity can be retried.
     */
    private static boolean isInited = false;

    public static void initialize(String seqID) {
        if (isInited){
            return;
        }

        if (INTLSDK.getActivity() != null) {
            INTLLog.i("Garena is initialing!");
            IT.reportPlugin("INTLGarena", "1.17.04.461", "Garena", GGPlatform.GGGetSDKVersion(), seqID);

            // initialize GG SDK
            GGPlatform.initialize(INTLSDK.getActivity());

            // set garena appid
            if (EmptyUtils.isEmpty(getGarenaAppID())) {
                INTLLog.e("config GARENA_APP_SDK_ASSIGN_ID is empty !");
            } else {
                GGPlatform.setAppId(getGarenaAppID());
            }

            String loginTitle = INTLConfig.getConfig("GARENA_LOGIN_TITLE", "");
            if (!EmptyUtils.isEmpty(loginTitle)) {
                GGPlatform.setGarenaLoginTitle(loginTitle);
            }

            // switch environment
            SDKConstants.GGEnvironment environment = !INTLConfig.isINTLProductionEnvironment() ?
                    SDKConstants.GGEnvironment.TEST : SDKConstants.GGEnvironment.PRODUCTION;
            GGPlatform.GGSetEnvironment(environment);
            INTLLog.i("Garena Environment: " + GGPlatform.GGGetEnvironment().toString());
            boolean isDebug = IT.getDebugMode("Garena", false);
            if (isDebug) {
                INTLLog.i("enable Garena debug mode");
                GGPlatform.GGEnableDebugLog();
            }

            // check garena appkey
            if (EmptyUtils.isEmpty(getGarenaAppKey())) {
                INTLLog.e("config GARENA_APP_SDK_KEY is empty !");
            }

            INTLLog.i("Garena app id " + mGarenaAppId + "isDebug : " + isDebug + ", app key : " + (EmptyUtils.isEmpty(mGarenaAppKey) ? mGarenaAppKey : "***") + ", login title : " + loginTitle);
            
            isInited = true;
        } else {
            INTLLog.e("must execute INTLSDK.initialize() first !!!");
        }
    }

    /**
     * Reads the config on every call and stores the value in mGarenaAppId, which initialize's log
     * line prints.
     */
    public static String getGarenaAppID() {
        mGarenaAppId = INTLConfig.getConfig("GARENA_APP_SDK_ASSIGN_ID", "");
        return mGarenaAppId;
    }

    public static String getGarenaAppKey() {
        mGarenaAppKey = INTLConfig.getConfig("GARENA_APP_SDK_KEY", "");
        return mGarenaAppKey;
    }

    /**
     * Ids 7 and 10, and any other id not listed, log an error and return "", so names built from
     * server data can be empty.
     */
    public static String getSubChannelById(int platformId) {
        switch (platformId) {
            case 1:
                return "Garena";
            case 2:
                return "BeeTalk";
            case 3:
                return "Facebook";
            case 4:
                return "Guest";
            case 5:
                return "VK";
            case 6:
                return "Line";
            case 8:
                return "Google";
            case 9:
                return "WeChat";
            case 11:
                return "Twitter";

            default: {
                INTLLog.e("Unknown Garena platform id " + platformId);
                return "";
            }
        }
    }


    /**
     * Returns an error result at once for an empty path. Otherwise queryBitmap's onResult goes to
     * the caller with methodID set. Its onNotify compresses the bitmap stored under imagePath and
     * passes the bytes to callback.onNotify, or reports an error if that entry is absent or null.
     * Compression runs on another thread, so the caller's onNotify may run off the calling thread.
     */
    public static void queryAndCompressBitmap(final String imagePath, final int methodID, final String seqID, final INTLInnerCallback<byte[]> callback){
        if (EmptyUtils.isEmpty(imagePath)){
            INTLLog.e("[ " + seqID + " ] imagePath is empty");
            callback.onResult(new INTLResult(methodID, 11, 11, "imagePath is empty"));
            return;
        }

        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(INTLResult ret) {
                INTLLog.e("[ " + seqID + " ] query bitmap onResult, imagePath: " + imagePath +" ,message: " + ret.third_msg_);
                ret.method_id_ = methodID;
                callback.onResult(ret);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> data) {
                if (data != null && data.containsKey(imagePath) && data.get(imagePath) != null){
                    GarenaUtil.compressBitmap(data.get(imagePath), new INTLInnerCallback<byte[]>() {
                        @Override
                        public void onResult(INTLResult ret) {
                            INTLLog.e("[ " + seqID + " ] bitmap compress onResult, imagePath: " + imagePath +" ,message: " + ret.third_msg_);
                            ret.method_id_ = methodID;
                            callback.onResult(ret);
                        }

                        @Override
                        public void onNotify(byte[] data) {
                            callback.onNotify(data);
                        }
                    });
                }else {
                    String errorMsg = "query bitmap onNotify: can't find imagePath: " + imagePath;
                    INTLLog.e("[ " + seqID + " ] " + errorMsg);
                    callback.onResult(new INTLResult(methodID, 3, -1, errorMsg));
                }
            }
        }, imagePath);
    }

    /**
     * Encodes the whole bitmap as lossless PNG on a fresh thread, so this returns before the bytes
     * exist. The catch covers only creating and starting the thread, not the work inside run.
     */
    private static void compressBitmap(final Bitmap bitmap, final INTLInnerCallback<byte[]> callback){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    byte[] bytes = outputStream.toByteArray();
                    callback.onNotify(bytes);
                }
            }).start();
        }catch (Exception e){
            INTLLog.e("unknown error " + e.getMessage());
            callback.onResult(new INTLResult(3, -1, e.getMessage()));
        }
    }

    /**
     * Checks whether the com.facebook.orca package is installed, looked up through the current SDK
     * activity.
     */
    public static boolean checkFBMessengerInstalled() {
        return Helper.isPackageInstalled("com.facebook.orca", INTLSDK.getActivity());
    }

    public static String getSDKVersion(String seqID) {
        String sdkVersion = "4.0.22";
        INTLLog.e("[ " + seqID + " ] sdkVersion : " + sdkVersion);
        return sdkVersion;
    }

    /**
     * Names must match exactly, case included. Any other name, including others from
     * getSubChannelById, falls back to REFRESH_TOKEN. A null channel throws NullPointerException,
     * because a String switch calls hashCode.
     */
    public static GGLoginSession.SessionProvider getLoginPlatformByChannel(String channel) {
        switch (channel) {
            case "Garena":
                return GGLoginSession.SessionProvider.GARENA;
            case "Facebook":
                return GGLoginSession.SessionProvider.FACEBOOK;
            case "Google":
                return GGLoginSession.SessionProvider.GOOGLE;
            case "Guest":
                return GGLoginSession.SessionProvider.GUEST;
        }

        return GGLoginSession.SessionProvider.REFRESH_TOKEN;
    }

    public static boolean isLinkFormCorrect(String link) {
        return !EmptyUtils.isEmpty(link) &&
                (link.startsWith("https") ||
                        link.startsWith("http"));
    }

    /**
     * URI > 4.4
     */
    public static String handleImageOnKitKat(final Uri uri) {
        // Stays null unless the Uri is a media or downloads document, a content Uri or a file Uri.
        String imagePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(INTLSDK.getActivity(), uri)) {
            //如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {//解析出数字格式的id
                // The id is the part after the colon, so "image:42" gives 42, which is used as _ID
                // on external images. A docId without a colon makes this index throw.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The whole document id must parse as a long, or Long.valueOf throws
                // NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是content类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }

        return imagePath;
    }

    /**
     * get image's file path
     */
    private static String getImagePath(Uri uri, String selection) {
        String path = null;

        // Reads the DATA column of the first row. The cursor is closed in finally even if reading
        // fails, and a null cursor or no rows gives null.
        Cursor cursor = INTLSDK.getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }

        return path;
    }
}
