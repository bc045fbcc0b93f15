/*
 * Drives the install of an algorithm package on a device and reports progress to one listener.
 * downloadAlgorithm asks the device to fetch the package from a URL; once the device accepts, a
 * background thread polls its download state every second. If the device reports state 4, the app
 * downloads the file itself over HTTP, uploads it to the device, and polling then resumes to
 * follow the install. The step field, the stop flag and the generation counter are shared by the
 * caller, the poller and the asynchronous callbacks.
 */
package com.ixletro.app.qiaoan.tools;

import android.text.TextUtils;
import android.util.Log;

import com.ixletro.app.qiaoan.Global;
import com.ixletro.app.qiaoan.model.AlgorithmDownloadProgress;
import com.ixletro.app.qiaoan.model.DeviceCallBackMessageControl;
import com.ixletro.app.qiaoan.model.DeviceResponseMessage;
import com.ixletro.app.qiaoan.sdk.impl.PlayerDevice;
import com.ixletro.app.qiaoan.sdk.impl.XmlImpl;
import com.ixletro.app.qiaoan.ui.utils.OkHttpDownloadUtil;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 算法包下载工具类。
 */
public class DownloadAlgorithmUtil {
    private static final String TAG = DownloadAlgorithmUtil.class.getName();

    /**
     * Target of every request; a null device makes both entry points return without doing
     * anything.
     */
    private PlayerDevice m_dev;
    /**
     * Set by downloadAlgorithm and read by the poller and by the app-side download and upload
     * callbacks. A later call replaces it for any poll still running.
     */
    private OnDownloadProgressListener downloadProgressListener;
    private static final int AIDOWNLOADSTEP_DEVICEDOWNLOADING = 0;      //步骤： 设备下载
    private static final int AIDOWNLOADSTEP_APPDOWNLOADING = 1;         //步骤： APP下载
    /**
     * Switched to the app step when the device reports state 4, which stops device queries until
     * the upload succeeds and switches it back.
     */
    private volatile int aiDownloadStep;                                //当前步骤
    /**
     * Set by stopQueryDownloadProgress, by a final state or by an app-side failure. The poller
     * reads it after each sleep, so it stops within about one second.
     */
    private volatile boolean isStopQueryThread = false;
    private volatile int queryGeneration;                               // ends an older poller at its next wake
    /**
     * Held while a progress reply is handled, so the step check and the shared progress object are
     * updated by one reply at a time.
     */
    private final Lock asynlock = new ReentrantLock();

    public DownloadAlgorithmUtil(PlayerDevice dev) {
        m_dev = dev;
    }

    /**
     * Sends DOWNLOAD_ALGORITHM with the URL and id, then starts polling progress once the device accepts
     * it. If any argument is null, it only logs and the listener is never called.
     */
    public void downloadAlgorithm(String algorithmURL, String algorithmId, String downloadAlgorithmVersion, OnDownloadProgressListener listener){
        if(algorithmURL == null || algorithmId == null || downloadAlgorithmVersion == null || m_dev == null || listener == null){
            Log.i(TAG, "downloadAlgorithm: param error");
            return;
        }
        this.downloadProgressListener = listener;

        // htmlEncode escapes quotes and ampersands, so a URL with query parameters cannot break
        // out of the XML attributes.
        String SourceXml = "<REQUEST_PARAM url=\"" + TextUtils.htmlEncode(algorithmURL) +
                "\" algorithmId=\"" + TextUtils.htmlEncode(algorithmId) +
                "\"/>";

        //向设备发送URL下载算法包请求
        XmlImpl.system_control_message(m_dev.isNVR(), m_dev, XmlImpl.DOWNLOAD_ALGORITHM, SourceXml, new DeviceCallBackMessageControl.DeviceMessageCallback() {
            @Override
            public void completeCallBack(DeviceResponseMessage responseMessage) {
                // A non-zero flag means the device refused the request: "0" is reported and no polling starts.
                if(responseMessage.getMsgFlag() != 0){
                    listener.onDownloadRequestResult(algorithmId, "0");
                    return;
                }
                listener.onDownloadRequestResult(algorithmId, "1");
                //启动一个定时器线程，每1秒查询一次设备下载进度。
                startQueryAiDownloadProgress(algorithmURL, algorithmId, downloadAlgorithmVersion);
            }
        });

    }


    /**
     * Resets the step and the stop flag and starts a new polling thread; it is called only from
     * the request callback, after the device accepted the request.
     */
    private void startQueryAiDownloadProgress(String URL, String algorithmId, String algorithmVersion){
        if(URL == null || algorithmId == null || algorithmVersion == null || m_dev == null || downloadProgressListener == null){
            Log.i(TAG, "queryAiDownloadProgress: param error");
            return;
        }

        isStopQueryThread = false;
        aiDownloadStep = AIDOWNLOADSTEP_DEVICEDOWNLOADING;
        // Each start takes a new generation number. A poller from an earlier start sees the
        // mismatch at its next wake and exits, even though the stop flag was just reset to false.
        final int generation = ++queryGeneration;

        // One progress object is shared by every reply and callback of this run, and the same
        // object is passed to the listener each time.
        AlgorithmDownloadProgress algorithmDownloadProgress = new AlgorithmDownloadProgress();
        Log.i(TAG, "run: queryAiDownloadProgress start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decremented after each one-second sleep and ending at 0, so polling stops after
                // about 150 seconds even without a final state.
                int pollsLeft = 150;
                while (!isStopQueryThread) {
                    try {
                        Thread.sleep(1000);
                        // The count falls on every wake, including while the app is downloading or
                        // uploading. The whole run, app path included, must therefore finish
                        // within about 150 seconds.
                        pollsLeft--;
                        if(isStopQueryThread || pollsLeft == 0 || generation != queryGeneration){
                            return;
                        }
                        // While the app step is active, the loop only sleeps and counts down; no
                        // device query is sent.
                        if(aiDownloadStep == AIDOWNLOADSTEP_DEVICEDOWNLOADING){
                            //向设备发送查询算法下载状态
                            XmlImpl.system_control_message(m_dev.isNVR(), m_dev, XmlImpl.GET_DOWNLOAD_ALGORITHM_PROGRESS, "", new DeviceCallBackMessageControl.DeviceMessageCallback() {
                                @Override
                                public void completeCallBack(DeviceResponseMessage responseMessage) {
                                    try
                                    {
                                        asynlock.lock();
                                        // Rechecked under the lock because a reply requested
                                        // before the switch to the app step can arrive after it;
                                        // such a reply is dropped.
                                        if(aiDownloadStep == AIDOWNLOADSTEP_DEVICEDOWNLOADING) {      //设备正在通过URL下载算法包
                                            // Replies with a non-zero flag are ignored, and the
                                            // listener is not called for that poll.
                                            if(responseMessage.getMsgFlag() == 0) {
                                                //设备下载情况通知
                                                algorithmDownloadProgress.setAlgorithmDownloadProgress(responseMessage.getXmlBody());
                                                if(algorithmDownloadProgress.state == 4) {      //设备无外网 URL下载失败
                                                    Log.i(TAG, "completeCallBack: 设备无外网，URL下载失败 aiDownloadStep="+aiDownloadStep);
                                                    // The step is switched first so that later replies
                                                    // and poller wakes stop querying the device while
                                                    // the app fetches the package.
                                                    aiDownloadStep = AIDOWNLOADSTEP_APPDOWNLOADING;
                                                    String fileName = getAlgorithmFileName(algorithmId, algorithmVersion);  //获取文件名
                                                    String appDownloadURL = getAppDownloadAlgorithmURL(URL);                //获取APP下载URL
                                                    // The file is saved as id_version.bin in the
                                                    // algorithm directory and fetched from the device
                                                    // URL with "&source=APP" appended.
                                                    OkHttpDownloadUtil.getInstance().download(appDownloadURL, Global.getAlgorithmDir(), fileName
                                                            , new OkHttpDownloadUtil.OnDownloadListener() {
                                                                @Override
                                                                public void onDownloadSuccess(File file) {
                                                                    Log.i(TAG, "onDownloadSuccess: file.getAbsolutePath()="+file.getAbsolutePath());
                                                                    //透传算法包给设备
                                                                    XmlImpl.StartUploadFile(m_dev,8, file.getAbsolutePath(), "", new XmlImpl.OnUploadFileListener() {
                                                                        @Override
                                                                        public void onUploadSuccess() {
                                                                            Log.i(TAG, "onUploadSuccess: 透传完成，可以去查设备算法安装状态了");
                                                                            // Polling against the device then resumes to follow
                                                                            // the install; this callback reports no progress
                                                                            // itself.
                                                                            aiDownloadStep = AIDOWNLOADSTEP_DEVICEDOWNLOADING;     //透传完成，可以去查设备算法安装状态了
                                                                        }

                                                                        @Override
                                                                        public void onUploading(int progress) {
                                                                            Log.i(TAG, "onUploading: progress="+progress);
                                                                            // Upload progress from 0 to 100 maps to 40 to 80
                                                                            // overall, after the download's 0 to 40. For
                                                                            // example, 50 percent uploaded reports (int)(40 +
                                                                            // 20.0) = 60 with state 1.
                                                                            algorithmDownloadProgress.setAlgorithmDownloadProgress(algorithmId, (int)(40+progress*0.4), 1);
                                                                            downloadProgressListener.onDownloadProgress(algorithmDownloadProgress);
                                                                        }

                                                                        @Override
                                                                        public void onUploadFailed() {
                                                                            Log.i(TAG, "onUploadFailed: ");
                                                                            // An upload failure is reported as state 4 with
                                                                            // progress 0 and ends polling at the next wake; the
                                                                            // step stays at the app step.
                                                                            algorithmDownloadProgress.setAlgorithmDownloadProgress(algorithmId, 0, 4);
                                                                            downloadProgressListener.onDownloadProgress(algorithmDownloadProgress);
                                                                            isStopQueryThread = true;
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onDownloading(int progress) {
                                                                    Log.i(TAG, "onDownloading: progress="+progress);
                                                                    // Download progress from 0 to 100 maps to 0 to 40
                                                                    // overall; for example, 55 percent gives (int)22.0 =
                                                                    // 22.
                                                                    algorithmDownloadProgress.setAlgorithmDownloadProgress(algorithmId, (int)(progress*0.4), 1);
                                                                    downloadProgressListener.onDownloadProgress(algorithmDownloadProgress);
                                                                }

                                                                @Override
                                                                public void onDownloadFailed(Exception e) {
                                                                    Log.i(TAG, "onDownloadFailed: " + e);
                                                                    e.printStackTrace();
                                                                    algorithmDownloadProgress.setAlgorithmDownloadProgress(algorithmId, 0, 4);
                                                                    downloadProgressListener.onDownloadProgress(algorithmDownloadProgress);
                                                                    isStopQueryThread = true;
                                                                }
                                                            });
                                                    // Returning here skips the listener call below, so
                                                    // the state 4 reply itself is not reported; the next
                                                    // reports come from the app download.
                                                    return;
                                                }
                                                else if(algorithmDownloadProgress.state == 1){
                                                    // Device progress is scaled to the range 0 to 80, so
                                                    // 100 percent reported in state 1 or 2 becomes 80.
                                                    algorithmDownloadProgress.progress = (int)(algorithmDownloadProgress.progress * 0.8);
                                                }
                                                else if(algorithmDownloadProgress.state == 2){
                                                    algorithmDownloadProgress.progress = (int)(algorithmDownloadProgress.progress * 0.8);
                                                }
                                                else if(algorithmDownloadProgress.state == 5 || algorithmDownloadProgress.state == 3 ) {
                                                    // States 3 and 5 are final. REBOOT_SYSTEM is sent
                                                    // only when the device reports that it needs a
                                                    // restart.
                                                    isStopQueryThread = true;
                                                    if(algorithmDownloadProgress.isNeedRestart) {
                                                        Log.i(TAG, "completeCallBack: 安装完成或安装失败:"+algorithmDownloadProgress.toJson());
                                                        XmlImpl.system_control_message(m_dev.isNVR(), m_dev, XmlImpl.REBOOT_SYSTEM, "", null);
                                                    }
                                                }
                                                // Every other accepted reply is reported with the
                                                // values set above, including the final states 3 and
                                                // 5 and any state not listed.
                                                downloadProgressListener.onDownloadProgress(algorithmDownloadProgress);
                                            }
                                        }
                                    }
                                    finally
                                    {
                                        asynlock.unlock();
                                    }
                                }
                            });
                        }
                    }
                    catch (InterruptedException e) {
                        // An interrupt only logs; the loop keeps running until an exit condition
                        // holds at a later wake.
                        e.printStackTrace();
                    }
                }
            }}).start();
    }

    /**
     * 获取APP下载算法包的URL
     * @param URL 设备下载算法包的URL
     */
    private String getAppDownloadAlgorithmURL(String URL){
        // For example, a URL ending in "?id=7" ends in "?id=7&source=APP" afterwards.
        return URL + "&source=APP";
    }


    private String getAlgorithmFileName(String algorithmId, String algorithmVersion){
        // For example, id "face" and version "2" give "face_2.bin".
        return algorithmId + "_" + algorithmVersion + ".bin";
    }

    public void stopQueryDownloadProgress(){
        // Stops only the poller, after its current sleep. Replies and app-side callbacks already
        // in flight still run and may still call the listener.
        isStopQueryThread = true;
    }
    /**
     * onDownloadRequestResult receives "1" when the device accepted the request and "0" otherwise;
     * onDownloadProgress receives the shared progress object.
     */
    public interface OnDownloadProgressListener {
        void onDownloadRequestResult(String algorithmId, String result);    //下载请求结果
        void onDownloadProgress(AlgorithmDownloadProgress algorithmDownloadProgress);      //下载进度
    }
}
