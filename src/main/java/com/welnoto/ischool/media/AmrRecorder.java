/*
 * Records microphone audio as AMR-NB into a file on a background thread and reports progress
 * through a RecorderListener. startRecord sets the state flags and starts a worker. The worker
 * loops until stopRecord sets isStoping or the maximum duration passes, sampling volume about
 * every 300 ms and elapsed seconds about every second. Every listener callback is posted through a
 * Handler, so it runs on the thread that built the recorder. The worker always clears isRecording
 * when it ends, which lets the recorder start again.
 */
package com.welnoto.ischool.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class AmrRecorder
{

    private static final String TAG = AmrRecorder.class.getCanonicalName();

    /**
     * 音频频率
     */
    private static final int SAMPLE_RATE_IN_HZ = 8000;

    /**
     * 默认最大音量大小
     */
    private static final int DEFAULT_MAX_VOICE_LEVEL = 7;

    /**
     * Read on the worker thread by each set* helper. If it is null, no event is posted.
     */
    RecorderListener mRecorderListener;

    int mMaxDuration;

    String mOutFilePath;

    /**
     * Written by startRecord on the caller's thread and cleared by the worker when it ends.
     * Volatile so each thread sees the other's writes.
     */
    volatile boolean isRecording = false;

    /**
     * Polled by the recording loop on every pass. stopRecord sets it, startRecord clears it, and
     * the worker sets it again when it ends.
     */
    volatile boolean isStoping = false;

    /**
     * Handler() binds to the constructing thread's Looper, so the recorder must be built on a
     * thread that has one, usually the main thread.
     */
    Handler mHandler = new Handler();

    /**
     * Top of the volume-level scale that the recording loop reports.
     */
    private int mMaxVoiceLevel = 0;// 最大音量分贝数

    public AmrRecorder()
    {
        this.mMaxVoiceLevel = DEFAULT_MAX_VOICE_LEVEL;
    }

    public AmrRecorder(int maxVoiceLevel)
    {
        this.mMaxVoiceLevel = maxVoiceLevel;
    }

    public void setRecorderListener(RecorderListener listener)
    {
        mRecorderListener = listener;
    }

    /**
     * maxDuration is in seconds. Returns false without touching state if a recording is still
     * running.
     */
    public boolean startRecord(String recordTargetFilePath, int maxDuration)
    {
        if (isRecording)
        {
            Log.e("Walker","AmrRecorder::startRecord detect isRecording is true");
            return false;
        }

        Log.e("Walker","AmrRecorder::startRecord set isRecording to true");
        isRecording = true;
        isStoping = false;
        mOutFilePath = recordTargetFilePath;
        mMaxDuration = maxDuration;
        new Thread(new AmrRecorderRunnable()).start();

        return true;
    }

    /**
     * Only raises the flag. The worker notices it on its next loop pass, then stops the recorder
     * and reports completion.
     */
    public void stopRecord()
    {
        isStoping = true;
    }


    private void setError(final String errorText)
    {
        if (mRecorderListener != null)
        {
            mHandler.post(new Runnable() {
                public void run() {
                    mRecorderListener.onError(errorText);
                }
            });
        }
    }

    private void setStart()
    {
        if (mRecorderListener != null)
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    mRecorderListener.onStart();
                }
            });
        }
    }

    private void setComplete(final int duration)
    {
        if (mRecorderListener != null)
        {
            mHandler.post(new Runnable() {
                public void run() {
                    mRecorderListener.onComplete(duration);
                }
            });
        }
    }

    private void setDuration(final int duration)
    {
        if (mRecorderListener != null)
        {
            mHandler.post(new Runnable() {
                public void run() {
                    mRecorderListener.onDurationChanged(duration);
                }
            });
        }
    }

    private void setVolumeLevel(final int level)
    {
        if (mRecorderListener != null)
        {
            mHandler.post(new Runnable() {
                public void run() {
                    mRecorderListener.onVolumeLevelChanged(level);
                }
            });
        }
    }

    class AmrRecorderRunnable implements Runnable
    {
        @Override
        public void run()
        {
            MediaRecorder recorder = null;
            try {
                recorder = new MediaRecorder();
                recorder.setOutputFile(mOutFilePath);

                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                recorder.prepare();
                setStart();
                recorder.start();

                long startTime = System.currentTimeMillis();
                // Converts seconds to milliseconds, so 60 becomes 60000.
                long maxDuration = mMaxDuration * 1000;
                // 上次通知音量/时长时的已录制毫秒数
                long timeStamp = 0;
                long timeStamp1 = 0;

                while (!isStoping) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed >= maxDuration) {
                        break;
                    }
                    if (timeStamp == 0 || (elapsed - timeStamp > 300)) {
                        // getMaxAmplitude is 0..32767, so the level runs from 1 to mMaxVoiceLevel.
                        // With 7: 0 gives 1, 16384 gives 1+114688/32768 = 4, and 32767 gives 7.
                        setVolumeLevel((1 + recorder.getMaxAmplitude() * mMaxVoiceLevel / 32768));

                        timeStamp = elapsed;
                    }

                    if (timeStamp1 == 0 || (elapsed - timeStamp1 > 1000)) {
                        // The cast applies before the division, so 2500 ms reports 2.
                        setDuration((int) elapsed / 1000);
                        timeStamp1 = elapsed;
                    }
                }

                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example when stopped right after starting. It is caught so completion is
                // still reported.
                try {
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long currentTime = System.currentTimeMillis();
                // Whole seconds, truncated, so 4999 ms gives 4.
                int duration = (int) ((currentTime - startTime) / 1000);
                setComplete(duration);

            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                setError(e.getMessage());
            } finally {
                // Runs on success and on failure, so a new recording can start and the native
                // recorder is released.
                isRecording = false;
                isStoping = true;
                if (recorder != null) {
                    recorder.release();
                }
            }
        }

        // 写入 AMR 文件头 "#!AMR\n"
        private void writeAmrHead(OutputStream os) throws IOException
        {
            os.write(0x23);
            os.write(0x21);
            os.write(0x41);
            os.write(0x4D);
            os.write(0x52);
            os.write(0x0A);

        }

    }

    private double getPcmVolume(byte[] frame, int readSize)
    {
        // 计算分贝值
        double volumedB = 0;
        int lSum = 0;
        for(int i=0;i< readSize;i++)
        {
            lSum = lSum + frame[i]*frame[i];
        }
        double dAvg = lSum/readSize;
        volumedB = 10*Math.log10( Math.sqrt( dAvg ) );

        return volumedB;
    }


    /**
     * 录音监听器
     *
     */
    public interface RecorderListener
    {
        void onStart();

        void onError(String errorMsg);

        /**
         * duration is the recorded length in whole seconds.
         */
        void onComplete(int duration);

        void onDurationChanged(int duration);

        /**
         * level runs from 1 to the recorder's maximum voice level.
         */
        void onVolumeLevelChanged(int level);
    }
}
