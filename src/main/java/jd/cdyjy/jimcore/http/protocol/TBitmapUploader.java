/*
 * Uploads one image to an HTTP endpoint as a multipart/form-data POST and builds sized,
 * quality-tagged image URLs from upload result paths. Callers set the file with uploadFile, attach
 * a listener, then run the object, usually on a worker thread. run first tries to save a
 * compressed copy through tmpPath, streams either that copy or the original in 4 KB chunks, and
 * parses the JSON reply for a code, a description and a path. cancel may be called from another
 * thread to stop the chunk loop. The static URL helpers share one lazily built host list and pick
 * a host at random for each URL.
 */
package jd.cdyjy.jimcore.http.protocol;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.ics.utils.FileUtils;
import jd.cdyjy.jimcore.ics.utils.NetUtil;

import org.json.JSONObject;

/**
 * Each instance holds one upload's path, target URL, stop flag and last result, so each concurrent
 * upload needs its own instance.
 */
public class TBitmapUploader implements Runnable{
    private final static String TAG = TBitmapUploader.class.getSimpleName();


    private final static String mMethod = "POST";
    private final static String PREFIX = "--";
    private final static String LINE_END = "\r\n";
    /**
     * Generated once when the class loads, so every upload in the process uses the same boundary
     * in both the Content-Type header and the body.
     */
    private final static String BOUNDARY = UUID.randomUUID().toString(); // 内容分隔标识;
    /**
     * Used as both the chunked-streaming chunk length and the file read buffer length.
     */
    private final static int IO_BUFFER_SIZE = 4 * 1024;

    public static final int SIZE_SEND_IMAGE_WIDTH = 1280;
    public static final int SIZE_SEND_IMAGE_HEIGHT = 720;

    public static final int SIZE_SEND_IMAGE = 200;

    /**
     * Volatile because cancel() is expected to run on a different thread from run(), and the chunk
     * loop must see the change without locking.
     */
    private volatile boolean STOP = false;
    public UploadProgressListener mProgressListener;
    private String mUploadFilePath, mUrl;
    /**
     * run() counts this down once per attempt, so a value of 1 means exactly one attempt.
     */
    private static final int RETRY_TIME = 1;//文件上传尝试次数
    /**
     * Filled on the first makeUrl call that gets a JFS path; getUrlIndex picks from its seven
     * entries.
     */
    private static ArrayList<String> mUrls = null;
    /**
     * Reset at the start of run() and overwritten by each attempt; the last attempt's values
     * decide whether onCompleted or onError fires.
     */
    private String mResultUrlTail, mResultDesc;

    /**
     * Callbacks are invoked on the thread running run(); each run ends with at most one of onStop,
     * onCompleted or onError after an onStart for each attempt.
     */
    public interface UploadProgressListener {
        /**
         * 已经开始
         *
         * @param filePath 文件路径
         * @param totalLen 文件全部长度
         */
        public void onStart(String filePath, long totalLen);

        /**
         * 上传进度
         *
         * @param filePath   文件路径
         * @param uploadSize 已经上传的长度
         * @param totalLen   文件全部长度
         */
        public void onProgress(String filePath, long uploadSize, long totalLen);

        /**
         * 上传出错
         *
         * @param filePath   文件路径
         * @param resultDesc 错误描述
         */
        public void onError(String filePath, String resultDesc);

        /**
         * 上传成功
         *
         * @param filePath 文件路径
         * @param urlTail  成功后URL
         */
        public void onCompleted(String filePath, String urlTail);

        /**
         * 停止上传
         *
         * @param filePath 文件路径
         */
        public void onStop(String filePath);
    }

    /**
     * Only prepares state for the next run(): it starts nothing, and it clears an earlier cancel
     * so the same instance can be reused.
     */
    public void uploadFile(String filePath) {
        mUploadFilePath = filePath;
        STOP = false;
        mUrl = "https://upload.example/file/uploadImg.action";
    }

    /**
     * Takes effect at the next chunk read in run() or at the check after the retry loop; it does
     * not interrupt a blocked network call.
     */
    public void cancel() {
        STOP = true;
    }

    /**
     * Line breaks are stripped after decoding so the JSON reply parses as a single line; the
     * stream is closed by readAsBytes.
     */
    public static String readAsString(InputStream inputStream, String encoding) throws IOException {
        byte[] bytes = readAsBytes(inputStream);
        String resultStr = new String(bytes, encoding);
        // 删除所有的 "\r" 和"\n"
        resultStr = resultStr.replaceAll("\\r", "");
        resultStr = resultStr.replaceAll("\\n", "");

        return resultStr;
    }

    /**
     * Read the whole stream into a byte array and close it.
     *
     * @return byte array
     * @throws IOException if reading fails
     */
    public static byte[] readAsBytes(InputStream inputStream) throws IOException {
        // Reads until read returns -1, so a stream with no data yields an empty array rather than
        // null.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        int len = 0;

        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        byte[] result = out.toByteArray();
        out.close();
        inputStream.close();
        return result;
    }

    @Override
    public void run() {
        // Decremented in the while condition, so with RETRY_TIME 1 the body runs once and the
        // counter ends at -1.
        int recurrenTime = RETRY_TIME;
        StringBuilder sb = new StringBuilder();
        StringBuilder endSb = new StringBuilder();
        DataOutputStream dos = null;
        InputStream in = null;
        mResultDesc = mResultUrlTail = null;

        // Part header: boundary line, disposition naming the form field "upload" with the file's
        // name, then the content type.
        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
        sb.append("Content-Disposition:form-data; name=\"upload\"; filename=\"")
                .append(FileUtils.getFileName(mUploadFilePath)).append("\"").append(LINE_END);
        sb.append("Content-Type:image/pjpeg");
        // The blank line (two CRLFs) separates the part headers from the raw image bytes that
        // follow.
        sb.append(LINE_END).append(LINE_END);

        //收尾字符串;
        endSb.append(LINE_END).append(PREFIX).append(BOUNDARY).append(PREFIX).append(LINE_END);

        LogUtils.d(TAG, "----------------fileExplain_startBoundary\n\n");
        LogUtils.d(TAG, sb.toString());
        LogUtils.d(TAG, "----------------end----------fileExplain\n\n");

        LogUtils.d(TAG, "----------------fileExplain_endBoundary\n\n");
        LogUtils.d(TAG, endSb.toString());
        LogUtils.d(TAG, "----------------end----------fileExplainEnd\n\n");

        boolean isSend = false;
        File oriFile = null;
        long uploadFileSize = 0l;
        int bufferSize;

        if (!TextUtils.isEmpty(mUploadFilePath)) {
            // The compressed temp copy is sent when it could be made; otherwise the original file
            // is sent. Progress totals use whichever file was chosen, or the asset length for
            // asset paths.
            String tmpPath = tmpPath(); //输出图片
            // tmpPath returns an empty string when compression or saving fails, which selects the
            // original file here.
            if (!TextUtils.isEmpty(tmpPath)) {
                oriFile = new File(tmpPath);
            } else {
                oriFile = new File(mUploadFilePath);
            }
            while (!isSend && recurrenTime-- > 0) {
                if (mProgressListener != null) {
                    mProgressListener.onStart(mUploadFilePath, oriFile.length());
                }

                // A null connection skips straight to the next attempt with a failure description;
                // with one attempt this leads to onError.
                HttpURLConnection con = NetUtil.getConncetion(App.getAppContext(), mUrl);
                if (con == null) {
                    mResultDesc = "创建连接失败";
                    continue;
                }
                try {
                    // Chunked mode streams the body without buffering it whole, since the total
                    // length is not set in advance.
                    con.setChunkedStreamingMode(IO_BUFFER_SIZE);
                    con.setRequestMethod(mMethod);
                    con.setConnectTimeout(30000);// 超时30s
                    con.setReadTimeout(30000);
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestProperty("Charsert", "UTF-8");
                    // The boundary given here must match the one written in sb and endSb or the
                    // server cannot split the parts.
                    con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    con.setRequestProperty("Pragma", "no-cache");
                    con.setRequestProperty("Cache-Control", "no-cache");

                    con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Accept", "*/*");
                    con.connect();

                    dos = new DataOutputStream(con.getOutputStream());
                    dos.write(sb.toString().getBytes());

                    long totalLen = oriFile.length();
                    // Asset paths cannot be opened as a File, so they are read through
                    // AssetManager and available() stands in for the total length.
                    if (mUploadFilePath.startsWith("file:///android_asset/")) {
                        in = App.getAppContext().getResources().getAssets().open(mUploadFilePath.replace("file:///android_asset/", ""));
                        totalLen = in.available();
                    } else {
                        in = new FileInputStream(oriFile);
                    }
                    LogUtils.d(TAG, "TBitmapUploader.run()->in.available :" + String.valueOf(in.available()) + " ------");
                    byte[] bytes = new byte[IO_BUFFER_SIZE];
                    while ((bufferSize = in.read(bytes, 0, IO_BUFFER_SIZE)) != -1) {
                        // Checked before writing each chunk; returning inside try still runs the
                        // finally block, so the input, connection and temp file are released.
                        if (STOP) {
                            dos.flush();
                            dos.close();
                            if (mProgressListener != null) {
                                mProgressListener.onStop(mUploadFilePath);
                            }
                            return;
                        }
                        dos.write(bytes, 0, bufferSize);
                        uploadFileSize += bufferSize;
                        // Clamped so progress never reports more than the total, for example when
                        // available() underestimated an asset's length.
                        if (uploadFileSize >= totalLen) {
                            uploadFileSize = totalLen;
                        }
                        if (mProgressListener != null) {
                            mProgressListener.onProgress(mUploadFilePath, uploadFileSize, totalLen);
                        }
                    }
                    // Written only after the whole file, so an early stop leaves the body without
                    // its closing boundary.
                    dos.write(endSb.toString().getBytes());
                    dos.flush();
                    dos.close();

                    int responseCode = con.getResponseCode();
                    LogUtils.i(TAG, "TBitmapUploader.run()->responseCode :" + responseCode + " ------");
                    // Any status other than 200 keeps isSend false and records the status code in
                    // the description.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String responseContent = readAsString(con.getInputStream(), "UTF-8");
                        LogUtils.i(TAG, "TBitmapUploader.run()->responseContent :" + responseContent + " ------");
                        JSONObject jsonObject = new JSONObject(responseContent);
                        // isSend is set before desc and path are read; if either key is missing a
                        // JSONException lands in the generic catch, and a null path still leads to
                        // onError.
                        isSend = jsonObject.getInt("code") == 0;
                        mResultDesc = jsonObject.getString("desc");
                        mResultUrlTail = jsonObject.getString("path");
                    } else {
                        mResultDesc = String.format("服务端返回异常，错误码： %s", responseCode);
                    }
                } catch (MalformedURLException e) {
                    LogUtils.e(TAG, "TBitmapUploader.MalformedURLException;Invalid url format ------", e);
                    mResultDesc = "非法的URL请求地址";
                } catch (ProtocolException e) {
                    LogUtils.e(TAG, "TBitmapUploader.ProtocolException;Un support protocol ------", e);
                    mResultDesc = "请求协议错误";
                } catch (IOException e) {
                    LogUtils.e(TAG, "TBitmapUploader.IOException ------", e);
                    mResultDesc = "网络输入中断异常";
                } catch (NullPointerException e) {
                    LogUtils.e(TAG, "TBitmapUploader.NullPointerException ------", e);
                    mResultDesc = "请求发生异常";
                } catch (Exception e) {
                    LogUtils.e(TAG, "Exception ------ " + e);
                    mResultDesc = "请求发生异常";
                } finally {
                    // Runs after every attempt, success or failure, so streams and connections are
                    // not left open between attempts.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                        in = null;
                    }
                    if (con != null) {
                        con.disconnect();
                        con = null;
                    }
                    // The compressed copy is deleted after the first attempt whatever its outcome.
                    FileUtils.delete(tmpPath);
                }
            }
            // A cancel seen after the loop reports onStop instead of a result, even if the upload
            // already succeeded.
            if (STOP) {
                if (mProgressListener != null) {
                    mProgressListener.onStop(mUploadFilePath);
                }
                return;
            }
            // Success needs both code 0 and a non-empty path; otherwise onError receives the last
            // recorded description.
            if (isSend && !TextUtils.isEmpty(mResultUrlTail)) {
                if (mProgressListener != null) {
                    mProgressListener.onCompleted(mUploadFilePath, mResultUrlTail);
                }
            } else {
                if (mProgressListener != null) {
                    mProgressListener.onError(mUploadFilePath, mResultDesc);
                }
            }
        } else {
            LogUtils.d(TAG, "TBitmapUploader.run()-> :mUploadFilePath is null  ------");
        }

    }

    /**
     * 切分URL将URL相同的字符串切分出来, 并按尺寸和质量重新构建
     */
    public static String splitUrl(String oriUrl, int avatarWidth, int avatarHeight, String quality) {
        String newUrl = oriUrl;
        if (!TextUtils.isEmpty(oriUrl)) {
            String tailUrl = splitTail(oriUrl);
            if (isTailUrl(tailUrl)) {
                newUrl = makeUrl(avatarWidth, avatarHeight, tailUrl, quality);
            } else {
                newUrl = oriUrl;
            }
        }
        return newUrl;
    }

    /**
     * 裁剪URL头
     */
    public static String splitTail(String oriUrl) {
        String url = oriUrl;
        if (!TextUtils.isEmpty(oriUrl)) {
            if (oriUrl.toLowerCase().startsWith("http://")) {
                final int index = oriUrl.toLowerCase().indexOf("jfs");
                // index > 0 requires "jfs" after the start; the first match is used, even inside
                // the host name.
                if (index > 0) {
                    url = oriUrl.substring(index, oriUrl.length());
                } else {
                    url = oriUrl;
                }
            } else {
                url = oriUrl;
            }
        }
        return url;
    }


    /**
     * 判断是否是构建URL的JFS区域
     */
    public static boolean isTailUrl(String tailUrl) {
        // Case-insensitive, so "JFS/..." also counts as a tail; null or empty gives false.
        return !TextUtils.isEmpty(tailUrl) ? tailUrl.toLowerCase().startsWith("jfs") : false;
    }

    /**
     * 构建 图片URL
     */
    public static String makeUrl(String oriUrl, String quality) {
        // Passing 0 for both sizes always takes the unsized branch of the full makeUrl.
        return makeUrl(0, 0, oriUrl, quality);
    }

    /**
     * 构建 图片URL
     *
     * @param avtWidth  宽度, 与高度都大于10时按尺寸构建
     * @param avtHeight 高度
     * @param oriUrl    JFS区域URL
     * @param quality   图片质量, 为空时按网络类型选择
     */
    public static String makeUrl(int avtWidth, int avtHeight, String oriUrl, String quality) {
        String url = "";
        int midx = -1;
        if (isTailUrl(oriUrl)) {
            // The lock keeps two threads from both building the list on first use.
            synchronized (TBitmapUploader.class) {
            if (mUrls == null) {
                mUrls = new ArrayList<String>();
                mUrls.add("img10.images.example");
                mUrls.add("img11.images.example");
                mUrls.add("img12.images.example");
                mUrls.add("img13.images.example");
                mUrls.add("img14.images.example");
                mUrls.add("img20.images.example");
                mUrls.add("img30.images.example");
            }
            }

            midx = getUrlIndex();
            // getUrlIndex returns 0 to 6, which always lies within the seven hosts; the range
            // check falls back to the first host otherwise.
            final String baseUrl = midx >= 0 && midx < mUrls.size() ? mUrls.get(midx) : mUrls.get(0);
            // Both sides must exceed 10; a width of 10 or any zero size drops the size segment
            // entirely.
            if (avtWidth > 10 && avtHeight > 10) {
                // With no quality given, the level follows the network: 20 on 2G, 50 on 3G or 4G,
                // 70 on Wi-Fi, and 100 when none of these match.
                if (TextUtils.isEmpty(quality)) {
                    int qulity = 100;

                    if (NetUtil.is2GNetwork()) {
                        qulity = 20;
                    } else if (NetUtil.is3GNetwork()) {
                        qulity = 50;
                    } else if (NetUtil.is4GNetwork()) {
                        qulity = 50;
                    } else if (NetUtil.isWifi()) {
                        qulity = 70;
                    }
                    url = String.format("http://%s/ee/s%dx%d_%s", baseUrl, avtWidth, avtHeight, oriUrl).concat(String.format("!q%d.jpg", qulity));
                } else {
                    url = String.format("http://%s/ee/s%dx%d_%s", baseUrl, avtWidth, avtHeight, oriUrl).concat(String.format("!q%s.jpg", quality));
                }
            } else {
                if (TextUtils.isEmpty(quality)) {
                    int qulity = 100;

                    if (NetUtil.is2GNetwork()) {
                        qulity = 20;
                    } else if (NetUtil.is3GNetwork()) {
                        qulity = 50;
                    } else if (NetUtil.is4GNetwork()) {
                        qulity = 50;
                    } else if (NetUtil.isWifi()) {
                        qulity = 70;
                    }
                    url = String.format("http://%s/ee/%s", baseUrl, oriUrl).concat(String.format("!q%d.jpg", qulity));
                } else {
                    url = String.format("http://%s/ee/%s", baseUrl, oriUrl).concat(String.format("!q%s.jpg", quality));
                }
            }
        } else {
            // Non-JFS input, including null or empty, is returned as given.
            url = oriUrl;
        }

        return url;
    }

    //随机选择图片服务器
    private static int getUrlIndex() {
        // A new Random is made per call, so each built URL may point at a different host.
        Random rand = new Random();
        return rand.nextInt(7);
    }

    /**
     * 压缩图片并保存到临时目录
     *
     * @return 临时文件路径, 失败时为空字符串
     */
    private String tmpPath() {
        // An empty string is the failure signal that run() checks before falling back to the
        // original file.
        String result = "";

        try {
            // The limit passed is the product 1280 × 720 = 921600, not the two sides separately.
            Bitmap bmp = FileUtils.getSendBitmapFromFile(new File(mUploadFilePath), SIZE_SEND_IMAGE_HEIGHT * SIZE_SEND_IMAGE_WIDTH); //压缩图片
            if (bmp == null) {
                return result;
            }

            // The copy keeps the original's last path segment, so "/sdcard/p/b.jpg" becomes "<temp
            // dir>/b.jpg" and overwrites any earlier copy of that name.
            result = FileUtils.getTempImageDir()
                    .getAbsolutePath()
                    .concat("/")
                    .concat(
                            mUploadFilePath.substring(mUploadFilePath.lastIndexOf("/") + 1, mUploadFilePath.length()));

            // When saving throws, the catch below resets the result to empty, so run() never gets
            // a path whose file was not written.
            if (TextUtils.isEmpty(result)) {
                result = "";
            } else {
                FileUtils.save(result, bmp); //保存压缩后的图片
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }
}
