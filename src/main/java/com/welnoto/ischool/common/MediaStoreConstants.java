package com.welnoto.ischool.common;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welnoto.ischool.model.MediaModel;
import com.welnoto.ischool.util.BroadcastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/** 
 * MediaStore 相關設定
 * 
 * <p>DESC : MediaStore 相關設定。</p>
 *
 */
public class MediaStoreConstants {
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    public static final int BUCKET_SELECT_IMAGE_CODE            = 1000;
    public static final int BUCKET_SELECT_VIDEO_CODE            = 2000;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	/**
	 * Static shared state. The Selected entries hold the confirmed choice and the Temp entries
	 * hold the pending one.
	 */
	public static ArrayList<MediaModel> SelectedImageList = new ArrayList<MediaModel>();
	public static ArrayList<MediaModel> TempImageList = new ArrayList<MediaModel>();
	public static MediaModel SelectedVideoItem = null;
	public static MediaModel TempVideoItem = null;
	public static Uri URI_CameraPhoto;
	
	public static boolean IS_SELECTED_VIDEO = false;//是否已選擇影片
	
	public static int MAX_MEDIA_LIMIT = 9;//允許一次性上傳媒體數量，未設置則默認為9
    //允許上傳媒體檔案大小上限，單位 KB，默認 8 MB
    public static int SELECTED_IMAGE_SIZE_IN_KB = 8 * 1024;
    public static int SELECTED_VIDEO_SIZE_IN_KB = 8 * 1024;

    /**
     * 計算出檔案大小，以 KB 為單位。
     * @param f 檔案參考點
     * @return  檔案大小 (KB)
     */
    public static long calcMediaFileSize_KB(File f)
    {
        // Integer division truncates, so 1500 bytes gives 1.
        return ( f.length() / 1024 ) ;
    }
    /**
     *
     * 計算出檔案多少秒或分:秒
     * @param time 長度
     * @return
     */
    public static String calcMediaVideoFileDuration(int time){
        String duration = "";
        Date date = new Date();
        // Only minutes and seconds are shown, so lengths of an hour or more wrap. For example,
        // 3,725,000 ms gives "02:05".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        date.setTime(time);
        duration = format.format(date);
        return duration;
    }

    /**
     * 讓新圖片、新影片能被系統媒體庫辨識。
     * @param activity
     */
    public static void updateMedia(Activity activity, String finalFullPathInDMS){
        // 讓 MediaScanner 去找該檔案
        if (!TextUtils.isEmpty(finalFullPathInDMS))
            MediaScannerConnection.scanFile(activity, new String[]{finalFullPathInDMS}, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

            // This runs whether or not the path is empty, since the if above covers only the
            // scanFile call.
            if (URI_CameraPhoto != null)
            {
                // Media Scanner start scan file , let mediascanner to update media database
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaStoreConstants.URI_CameraPhoto);
                BroadcastUtil.sendBroadcast(scanIntent);
            }
    }

    /**
     *  清空全部媒體正式選擇資料
     */
    public static void resetMediaConstntsSelectItemAndList(){
        //清空媒體正式選擇資料
        MediaStoreConstants.SelectedImageList.clear();
        MediaStoreConstants.SelectedVideoItem = null;
    }
    /**
     * 清空暫存選擇資料
     */
    public static void resetMediaConstntsTempItemAndList(){
        // 清空媒體暫選擇資料
        MediaStoreConstants.TempImageList.clear();
        MediaStoreConstants.TempVideoItem = null;
    }
    /**
     * 驗證能否新增檔案在格式內
     * @param f 檔案
     * @param isMediaFileImage true: 圖片格式  fasle 影片格式。
     * @return 0 : 代表可以新增，非 0 代表檔案超過上限，值為檔案大小 (MB)。
     */
    public static long calcMediaFileSize(File f, boolean isMediaFileImage){
        // Truncated to whole MB. For example, a 9,300,000-byte file becomes 9082 KB, then 8 MB,
        // so the limit check below compares bytes instead.
        long fileSize = MediaStoreConstants.calcMediaFileSize_KB(f)/1024;

        long LIMIT = (isMediaFileImage ? MediaStoreConstants.SELECTED_IMAGE_SIZE_IN_KB / 1024
                : MediaStoreConstants.SELECTED_VIDEO_SIZE_IN_KB / 1024); // MB

        // Returns 0 when within the limit, otherwise the size in MB. A file under 1 MB always
        // yields 0.
        return (f.length() <= LIMIT * 1024L * 1024L ? 0 : fileSize);
    }
}
