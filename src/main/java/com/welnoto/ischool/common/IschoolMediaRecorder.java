/*
 * Wraps an Android Camera and a MediaRecorder to take still JPEG pictures and to record video onto
 * a given Surface. One volatile flag, mIsRecording, is shared by photo and video capture. Each
 * start method returns at once while either kind of capture is in progress, and the callback that
 * ends the capture clears the flag. The camera and surface must be set, through the second
 * constructor or the setters, before any capture. Every way a video can end (stop, a limit, an
 * info event or an error) goes through onRecordComplete, which resets the recorder and reports to
 * the callback given to beginRecordVideo.
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IschoolMediaRecorder{
	public static final String TAG = IschoolMediaRecorder.class.getSimpleName();
	Context mContext;
	Camera mCamera = null;  
	Surface mSurface = null;
	MediaRecorder mRecorder = null;
	int mCameraMode = 0;
	/**
	 * Volatile so that a change made inside a picture or recorder callback is seen by the thread
	 * that checks it next.
	 */
	volatile boolean mIsRecording = false;
	/**
	 * In degrees; 90 counts as upright, so a photo is rotated only for other values, while video
	 * always gets this value as its orientation hint.
	 */
	int mDisplayOrientation = 90;
	/**
	 * Kept from the last beginRecordVideo call and used on every completion path, including
	 * endRecordVideo, so it must be non-null by then.
	 */
	ICompleteCallback mRecorderCompleteCallback;
	
	public interface ICompleteCallback{
		void onComplete(boolean result);
	}
	/**
	 * 构造方法1
	 */
 	public IschoolMediaRecorder(){
 		mRecorder = new MediaRecorder();
	}
	
 	/**
	 * 构造方法2
	 * @param context 上下文
	 * @param camera 相机对象
	 * @param surface Surface对象
	 */
	public IschoolMediaRecorder(Context context, Camera camera, Surface surface){
		mContext = context;
		mCamera = camera;
		mSurface = surface;
		mRecorder = new MediaRecorder();
	}
	
	/**
	 * @param camera 相机对象
	 */
	public void setCamera(Camera camera){
 		mCamera = camera;
	}
	
	/**
	 * @param surface Surface对象
	 */
	public void setSurface(Surface surface){
		mSurface = surface;
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		// The null check lets release run twice without failing; after it the instance has no
		// recorder left to record with.
		if (mRecorder != null){
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		mSurface = null;
		mCamera = null;
	}
	
	/**
	 * @return 是否正在录制
	 */
	public boolean getIsRecording(){
		return mIsRecording;
	}
	
	public int getCameraMode(){
		return mCameraMode;
	}
	
	/**
	 * 设置模式
	 * @param cameraMode 模式
	 */
	public void setCameraMode(int cameraMode){
		// While recording, the mode change still takes effect; the case is only reported to the
		// crash service as a caught exception.
		if (mIsRecording)
			CrashReport.postCatchedException(new CrashReportException("录制模式下不可切换模式", new RuntimeException()));
		mCameraMode = cameraMode;
	}
	
	/**
	 * 切换相机显示方向
	 * @param displayOrientation 显示方向角度
	 */
	public void changeDisplayOrientation(int displayOrientation){
		mDisplayOrientation = displayOrientation;
	}
	
	/**
	 * 拍摄
	 * @param pictureCallback 回调
	 */
	public void takePicture(Camera.PictureCallback pictureCallback){
 		// A call made while a picture or video is in flight is ignored, not queued.
 		if (mIsRecording)
			return;
		mIsRecording = true;
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {  
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// 根据拍摄方向旋转图像  
					if(mDisplayOrientation != 90){
						try{
							data = rotaingImage(data, mDisplayOrientation - 90);
						}catch(Exception e){
							e.printStackTrace();
							Toast.makeText(mContext, "处理图像显示方向失败，请稍后重试或尝试竖屏拍摄。", Toast.LENGTH_LONG).show();
							mIsRecording = false;
							return;
						}
					}
					try{
						pictureCallback.onPictureTaken(data, camera);
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						// Cleared in finally so that an exception in the caller's callback still
						// frees the flag for the next capture.
						mIsRecording = false;
					}
			   }
			});
 		} catch (Exception e) {
			// If takePicture itself throws, no callback will arrive, so the flag is cleared here.
			mIsRecording = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * 拍摄, 保存图片为jpg
	 * @param jpegOutPath jpg文件磁盘路径
	 */
	public void takePicture(final String jpegOutPath) {
 		takePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Write errors are only printed, so the caller gets no sign that the file is
				// missing.
				File pictureFile = new File(jpegOutPath);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(pictureFile);
					fos.write(data);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	  		}
		});
	}
	
	/**
	 * 将图像数据旋转指定角度，失败时返回原数据
	 * @param angle 角度
	 * @throws IOException
	 */
	private byte[] rotaingImage(byte[] data, int angle) throws IOException{
		Bitmap bitmap = null;
		ByteArrayOutputStream baos = null;
		// Decoding runs outside the try, so its exceptions reach the caller. A Throwable from
		// rotating or compressing falls through to return the original bytes. bmp is nulled after
		// its early recycle so that finally does not recycle it again.
		Bitmap bmp = ImageUtil.decodeByteArray(data, 720);
		try{
			//旋转图片 动作   
			Matrix m = new Matrix();   
			m.postRotate(angle);   
			//创建新的图片   
			bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),   bmp.getHeight(), m, true);  
			bmp.recycle(); 
			bmp = null;
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			return baos.toByteArray();
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if(bmp!=null){
				bmp.recycle();   
			}
			if(bitmap!=null){
				bitmap.recycle();   
			}
			if(baos!=null){
				baos.close();
			}
		}
		return data;
	}

	/**
	 * 开始录像
	 * @param videoOutPath
	 * @param timeLimitSecond
	 */
	public void beginRecordVideo(final String videoOutPath, int timeLimitSecond, ICompleteCallback completeCallback){
		if(mIsRecording){
			return;
		}
		mIsRecording = true;
		mRecorderCompleteCallback = completeCallback;
		boolean recordMod = true;
		try{
			// The camera is unlocked before the recorder takes it, and both sources are set before
			// setProfile, as MediaRecorder's call order requires.
			mCamera.unlock();
			mRecorder.setCamera(mCamera);
			
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频源
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);//视频源
			while(true){
				try{
					CamcorderProfile camcorderProfile = CameraHelper.getBestCamcorderProfile();
					// On API 24 and up, the first pass switches to HEVC at 1600*1024 = 1,638,400
					// bits per second; below that it keeps the codec and uses 3,276,800.
					if(recordMod){
						if (Build.VERSION.SDK_INT >= 24) {
							camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.HEVC;
							camcorderProfile.videoBitRate = 1600 * 1024;
						} else {
							camcorderProfile.videoBitRate = 3200 * 1024;
						}
					}
					
					mRecorder.setProfile(camcorderProfile);
					
					// Converts seconds to milliseconds, so 30 becomes 30000; reaching the limit
					// ends the recording as a success through the info listener.
					mRecorder.setMaxDuration(timeLimitSecond * 1000); //时长
					
					mRecorder.setOutputFile(videoOutPath);
					
					mRecorder.setOrientationHint(mDisplayOrientation);
					mRecorder.setPreviewDisplay(mSurface);
					
					mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {  
						@Override  
						public void onInfo(MediaRecorder mr, int what, int extra) {  
							if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {//到达时长  
								onRecordComplete(true);
							} else if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){//到达大小
								onRecordComplete(true);
							} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN){
								onRecordComplete(false);
							} else {
								Log.e(TAG, "mRecorder.setOnInfoListener.onInfo: what:" + what + " extra:" + extra);
							}
						}  
					});
					mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {  
						@Override  
						public void onError(MediaRecorder mr, int what, int extra) {  
							Log.e(TAG, "mRecorder.setOnErrorListener.onError: what:" + what + " extra:" + extra);
							onRecordComplete(false);
						}  
					});
					
					mRecorder.prepare();
					mRecorder.start();
					break;
				}catch(Exception e){
					// Only a RuntimeException on the first pass leads to the retry with the
					// profile left untouched; a new MediaRecorder starts with no camera or
					// sources, so they are set again.
					if(e instanceof RuntimeException && recordMod){//自定义编码参数录制失败时，改用默认参数重试
						recordMod = false;
						mRecorder.reset();
						mRecorder.release();
						mRecorder = new MediaRecorder();
						mRecorder.setCamera(mCamera);
						mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频源
						mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);//视频源
						continue;
					}
					Log.e(TAG, "beginRecordVideo prepare/start:" + e.getMessage());
					e.printStackTrace();
					// Any other failure, or a second failure, ends the attempt as a failure.
					onRecordComplete(false);
					break;
				}
			}
		}catch(Exception e){
			// Reached when unlock or the setup before the loop throws, including when the camera
			// is null.
			Log.e(TAG, "beginRecordVideo latest:" + e.getMessage());
			e.printStackTrace();
			onRecordComplete(false);
		}
	}
	
	/**
	 * 结束录像
	 */
	public void endRecordVideo(){
		if(mRecorder != null && mIsRecording){
			try{
				mRecorder.stop();
				onRecordComplete(true);
			}catch(Exception e){
				Log.e(TAG, "endRecordVideo:" + e.getMessage());
				onRecordComplete(false);
			}
		}
	}
	
	/**
	 * 结束录像
	 */
	private void onRecordComplete(boolean result){
		// A reset failure is only logged; finally still clears the flag and notifies the caller.
		try{
			mRecorder.reset();
		}catch(Exception e){
			Log.e(TAG, "onRecordComplete:" + e.getMessage());
			e.printStackTrace();
		}finally{
			mIsRecording = false;//结束录制
			mRecorderCompleteCallback.onComplete(result);
		}
	}
}
