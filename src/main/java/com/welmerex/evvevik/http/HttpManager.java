/*
 * Sends the mail client's requests to its server over HTTP, plus one poll over UDP, and turns each
 * reply into a response event object. Every request event carries a numeric command type:
 * getCmdType maps it to the "cmd" header and buildRspEvent maps it to the response class that
 * parses the reply text. doPostGcEvent covers most commands in one call and saves preview,
 * attachment and body payloads under the SD card path. The two downloadApk methods stream larger
 * files and report progress through the DownloadListener that the two UserTask subclasses
 * implement; a per-user XML file records partial attachment downloads so they can resume with a
 * Range header. Most failures come back as a response event marked invalid with an error constant,
 * not as an exception, and a static list of HttpConnectionQueue entries holds cancel flags keyed
 * by id.
 */
package com.welmerex.evvevik.http;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.welmerex.evvevik.http.event.CheckUpdateRequest;
import com.welmerex.evvevik.http.event.CheckUpdateResponse;
import com.welmerex.evvevik.http.event.RepNotifyPushStatusEvt;
import com.welmerex.evvevik.http.event.RepPollEvt;
import com.welmerex.evvevik.http.event.RepPushServerEvt;
import com.welmerex.evvevik.http.event.RepRegpushServerEvt;
import com.welmerex.evvevik.http.event.ReqAccountAuthEvt;
import com.welmerex.evvevik.http.event.ReqClientUpdataEvt;
import com.welmerex.evvevik.http.event.ReqGetAttchEvt;
import com.welmerex.evvevik.http.event.ReqGetBodyEvt;
import com.welmerex.evvevik.http.event.ReqGetClientinfoEvt;
import com.welmerex.evvevik.http.event.ReqGetMailExtEvt;
import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.ReqPreviewEvt;
import com.welmerex.evvevik.http.event.ReqSetmailBodyEvt;
import com.welmerex.evvevik.http.event.ReqSetmailHeadEvt;
import com.welmerex.evvevik.http.event.ReqSyncAddressEvt;
import com.welmerex.evvevik.http.event.RspAccountAuthEvt;
import com.welmerex.evvevik.http.event.RspAccountLogOutEvt;
import com.welmerex.evvevik.http.event.RspAccountMngEvt;
import com.welmerex.evvevik.http.event.RspAccountPwdEvt;
import com.welmerex.evvevik.http.event.RspAddmailAccountEvt;
import com.welmerex.evvevik.http.event.RspCheckIpEvt;
import com.welmerex.evvevik.http.event.RspClientConfirmEvt;
import com.welmerex.evvevik.http.event.RspClientDeleteUpdateEvt;
import com.welmerex.evvevik.http.event.RspDelmailAccountEvt;
import com.welmerex.evvevik.http.event.RspDomainMngEvt;
import com.welmerex.evvevik.http.event.RspGetAttchEvt;
import com.welmerex.evvevik.http.event.RspGetBodyEvt;
import com.welmerex.evvevik.http.event.RspGetClientinfoEvt;
import com.welmerex.evvevik.http.event.RspGetClientupdataEvt;
import com.welmerex.evvevik.http.event.RspGetMailExtEvt;
import com.welmerex.evvevik.http.event.RspGetPolicyValueEvt;
import com.welmerex.evvevik.http.event.RspGetmailAccountEvt;
import com.welmerex.evvevik.http.event.RspGetmailHeadEvt;
import com.welmerex.evvevik.http.event.RspGetmialdomainEvt;
import com.welmerex.evvevik.http.event.RspMailAccountMngEvt;
import com.welmerex.evvevik.http.event.RspMailEvent;
import com.welmerex.evvevik.http.event.RspNotifyLoginBombEvt;
import com.welmerex.evvevik.http.event.RspNotifyPushStatusEvt;
import com.welmerex.evvevik.http.event.RspPollEvt;
import com.welmerex.evvevik.http.event.RspPreviewEvt;
import com.welmerex.evvevik.http.event.RspPushgetDocEvt;
import com.welmerex.evvevik.http.event.RspPushlistEvt;
import com.welmerex.evvevik.http.event.RspRegPushEvt;
import com.welmerex.evvevik.http.event.RspSetPolicyValueEvt;
import com.welmerex.evvevik.http.event.RspSetmailAccountEvt;
import com.welmerex.evvevik.http.event.RspSetmailBodyEvt;
import com.welmerex.evvevik.http.event.RspSetmailHeadEvt;
import com.welmerex.evvevik.http.event.RspSyncAddressEvt;
import com.welmerex.evvevik.http.event.RspUnregPushEvt;
import com.welmerex.evvevik.http.task.DownloadCallBack;
import com.welmerex.evvevik.http.task.UserTask;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.AttchmentInfo;
import com.welmerex.evvevik.store.PreviewInfo;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.Constants;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Has only static entry points plus one instance cancel method; the private constructor keeps
 * other classes from creating instances.
 */
public final class HttpManager {
    /**
     * Links the download loops to the task that runs them: downloadApk(ReqMailEvent) checks isStop
     * before writing each chunk and pushes percentages through updateProgress, while
     * implementations keep the range flag in a field.
     */
    interface DownloadListener{
        public boolean isRange();
        public boolean isStop();
        public void setRange(boolean range);
        public void updateProgress(int integer);
    }
    /**
     * Runs downloadApk(ReqMailEvent) on the UserTask background thread and passes itself as the
     * listener, so stop requests and progress go through this object. Each lifecycle hook forwards
     * to the DownloadCallBack and checks it for null first, so the task also runs without a
     * callback.
     */
    public static class DownloadTask extends UserTask<ReqMailEvent, Integer, RspMailEvent> implements DownloadListener {
        /**
         * Public and set by cancel(); the download loop reads it between chunks, so setting it
         * ends the transfer at the next chunk even when the thread is blocked in a read.
         */
        public boolean isStop=false;
        public boolean isRange=false;
        public String filename=null;
        public Drawable typeimgid=null;
        DownloadCallBack callBack ; 
        public DownloadTask(DownloadCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public RspMailEvent doInBackground(ReqMailEvent... pparams) {
            // Only the first argument is used and any extra events are ignored; calling with no
            // arguments throws ArrayIndexOutOfBoundsException.
            ReqMailEvent event = pparams[0];
            // The response comes back with its path set to the saved file, to "stop" after a stop
            // request, or to null after a stream failure; it is marked invalid on network or
            // status errors.
            return downloadApk(event, this);
        }

        /**
         * Reports a cancellation to the callback's onCancel and does nothing when no callback was
         * given.
         */
        public void onCancelled() {
            if (callBack != null) {
                callBack.onCancel();
            }
        }

        /**
         * The flag is set before the cancel call so that the download loop sees the stop on its
         * next chunk check; cancel(true) also asks UserTask to interrupt the running thread.
         */
        public void cancel() {
            isStop = true;
            super.cancel(true);
        }

        /**
         * Passes the finished response to onFinished whatever its state, so the callback has to
         * check validity and a "stop" or null path itself.
         */
        public void onPostExecute(RspMailEvent result) {
            if (callBack != null) {
                callBack.onFinished(result);
            }
        }

        /**
         * Lets the callback prepare, for example by resetting progress, before doInBackground
         * starts.
         */
        public void onPreExecute() {
            if (callBack != null) {
                callBack.onInit();
            }
        }

        /**
         * Only the first value is forwarded, which matches updateProgress, since that method
         * always publishes exactly one integer.
         */
        public void onProgressUpdate(Integer... values) {
            if (callBack != null) {
                callBack.onUpdateProgress(values[0]);
            }
        }

        @Override
        public void updateProgress(int integer) {
            // Progress is dropped once the task is cancelled, so the callback gets no percentage
            // after its onCancel.
            if (isCancelled() == false) {
                publishProgress(integer);
            }
        }

        @Override
        public void onProgressTotal(Integer... values) {
            if (callBack != null) {
                callBack.onTotalProgress(values[0]);
            }
        }

        @Override
        public boolean isStop() {
            return isStop;
        }

        @Override
        public boolean isRange() {
            return isRange;
        }

        @Override
        public void setRange(boolean value) {
            isRange = value ;
        }
    }

    /**
     * Same callback wiring as DownloadTask, but it takes a plain URL and runs the GET-based
     * downloadApk(String). The result it hands to onFinished is the saved file path, or an empty
     * string when the download failed.
     */
    public static class DownloadUpdateTask extends UserTask<String, Integer, String> implements
            DownloadListener {
        /**
         * Set by cancel(); downloadApk(String) only uses it to stop sending progress, and the
         * transfer keeps reading until the stream ends.
         */
        public boolean isStop = false;
        private DownloadCallBack callBack;
        public boolean isRange=false;

        public DownloadUpdateTask(DownloadCallBack callBack) {
            this.callBack = callBack;
        }
        @Override
        public void onCancelled() {
            if (callBack!=null) {
                callBack.onCancel();
            }
        }
        /**
         * Sets the flag before cancel(true) so progress stops at once, even if the interrupt does
         * not stop a blocking read.
         */
        public void cancel() {
            isStop = true;
            super.cancel(true);
        }
        @Override
        public void onPreExecute() {
            if (callBack!=null) {
                callBack.onInit();
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            if (callBack!=null) {
                callBack.onUpdateProgress(values[0]);
            }
        }
        @Override
        public void updateProgress(int integer) {
            // Publishes only while the task is not cancelled, so no progress reaches the callback
            // after cancellation.
            if (isCancelled()==false) {
                publishProgress(integer);
            }
        }

        @Override
        public void onProgressTotal(Integer... values) {
            if (callBack != null) {
                callBack.onTotalProgress(values[0]);
            }
        }
        @Override
        public boolean isStop() {
            return isStop;
        }
        @Override
        public boolean isRange() {
            return isRange;
        }
        @Override
        public void setRange(boolean value) {
            isRange=value;
        }

        @Override
        public String doInBackground(String... params) {
                // Only the first URL is used; an empty argument array throws.
                String updateUrl = params[0];
                // downloadApk(String) never returns null: it returns the full file path on status
                // 200 and an empty string on any other status or on an exception.
                updateUrl=downloadApk(updateUrl, this);
            return updateUrl;
        }
        @Override
        public void onPostExecute(String result) {
            if (callBack!=null) {
                callBack.onFinished(result);
            }
        }
    }

    // 连接超时时间 (单位：秒)
    public static final int CONNECTION_TIMEOUT = 70;

    // 请求客户端
    private static DefaultHttpClient httpClient = null;
    /**
     * Starts out sharing the connection manager of the static httpClient;
     * downloadApk(ReqMailEvent) replaces it on every call with a new client that has its own
     * manager.
     */
    private static DefaultHttpClient apkClient = null;

    // 连接参数
    private static HttpParams params = new BasicHttpParams();
    /**
     * Instance flag that makes cancel() shut the shared connection manager down only once per
     * HttpManager object.
     */
    private boolean canceled = false;
    private static TrustAllSSLSocketFactory socketFactory = null;

    static {
        // 设置连接超时时间，单位为毫秒
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT * 1000);
        // 设置读取数据超时时间，单位为毫秒
        HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT * 1000 - 10000);
        // 设置缓冲区大小
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // With the settings above, a connection attempt times out after 70 * 1000 = 70 000 ms and
        // a read after 70 000 - 10 000 = 60 000 ms, with 8192-byte socket buffers. These params
        // are also reused by the per-call clients created in the request methods.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only plain http on port 80 is registered for the shared clients; the request methods
        // register an https scheme on their own new clients when the URL needs it.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // A thread-safe manager lets both static clients share one connection pool across threads;
        // shutting it down in cancel() affects every client still built on it.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        // 创建请求客户端
        httpClient = new DefaultHttpClient(cm, params);
        apkClient = new DefaultHttpClient(cm, params);
        // Created here once the class loads; the field is public and may be reassigned, which is
        // why the queue methods below check it for null.
        httpqueue = new ArrayList<HttpConnectionQueue>();

    }
    
    /**
     * 私有构造
     */
    private HttpManager() {
        // Only reachable from inside the class.
        super();
    }

    /**
     * 检测版本升级
     * 
     * @param event
     * @return
     */
    public final static CheckUpdateResponse executeUpdateRequest(CheckUpdateRequest event) {
        // 创建请求客户端
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        // The local httpClient declared just above hides the static one, so this check gets its
        // own client and scheme registry each time and cancel() does not affect it.
        HttpPost postMethod = null;
        CheckUpdateResponse responseEvt = null;
        HttpEntity httpEntry_;
        // The update check uses its own URL, but its port comes from the main server setting, with
        // 8388 passed to parseToInt as the fallback.
        String url_ = Global.getUpdateUrl();
        Log.d("url===="+url_);
        int port_ =  Utils.parseToInt(Global.getPort(), 8388);

        // An https scheme is registered on this client only, using the default SSLSocketFactory on
        // port_; if registration fails the error is only logged and the request is still tried.
        if (url_ != null && url_.startsWith("https://")) {
            try {
                Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), port_);
                httpClient.getConnectionManager().getSchemeRegistry().register(sch);
            } catch (Exception e) {
                Log.e("HttpManager.executeUpdateRequest(): " + e.getMessage());
            }
        }
        try {
            postMethod = new HttpPost();
            // The request is a POST, but every parameter goes into the URL's query string and no
            // entity is attached.
            postMethod.setHeader("Accept-Language", "zh-cn");
            postMethod.setHeader("User-Agent", "Evvevik_Client");
            
            // 设置HTTP请求的Util的参数
            String query = buildQuery(event.getTextParams(), HTTP.UTF_8);
            if (query != null && query.trim().length() > 0) {
                postMethod.setURI(new URI(url_ + "?" + query));
            } else {
                postMethod.setURI(new URI(url_));
            }

            // Blocks until the response arrives or a timeout from params expires; a timeout or
            // other exception is caught below and the method returns null.
            HttpResponse response = httpClient.execute(postMethod);
            if (response != null) {
                int statuscode = response.getStatusLine().getStatusCode();
                // A response object is created only for status 200 with an entity. Any other
                // status, a missing body or any exception leaves responseEvt null, so callers must
                // check for null.
                if (200 == statuscode) {
                    httpEntry_ = response.getEntity();
                    if (httpEntry_ != null) {
                        responseEvt = new CheckUpdateResponse();
                        String rsp = EntityUtils.toString(httpEntry_, HTTP.UTF_8);
                        responseEvt.parserResponse(rsp);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("HttpManager.executeUpdateRequest(): " + e.getMessage());
        }
        return responseEvt;
    }

    /**
     * Builds a query string of name=value pairs joined by "&", in the map's iteration order. Only
     * values are URL-encoded with the given charset; names are appended unchanged. Entries where
     * Utils.areNotEmpty rejects the pair are skipped. For example {"a":"x y","b":"1"} gives
     * "a=x+y&b=1", because URLEncoder turns a space into "+".
     */
    private static String buildQuery(Map<String, String> params, String charset) throws IOException {
        // A null or empty map gives null rather than an empty string; executeUpdateRequest treats
        // both the same.
        if (params == null || params.isEmpty()) {
            return null;
        }

        StringBuilder query = new StringBuilder();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        // Tracks whether a pair has been written, so "&" goes only between pairs and never at the
        // start, even when earlier entries were skipped.
        boolean hasParam = false;

        for (Map.Entry<String, String> entry : entries) {
            String name = entry.getKey();
            String value = entry.getValue();

            if (Utils.areNotEmpty(name, value)) {
                if (hasParam) {
                    query.append("&");
                } else {
                    hasParam = true;
                }
                query.append(name).append("=").append(URLEncoder.encode(value, charset));
            }
        }

        return query.toString();
    }

    /**
     * 发送指定HTTP的请求并获得应答数据
     * 
     * @param event 请求事件
     * @return 应答数据
     */
    public static RspMailEvent doPostGcEvent(ReqMailEvent event) {
        // 创建请求客户端
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        // Sends one request with a new client built from the shared params and returns the parsed
        // reply. The request body is the event's XML, or a file entity for the two upload
        // commands. The reply is handled in one of three ways: preview, attachment and body
        // replies are streamed to storage; mail-head replies are buffered and parsed; every other
        // reply is read whole and parsed.
        HttpPost postMethod = null;
        HttpResponse response = null;
        RspMailEvent responseEvt = null;
        HttpEntity httpEntry_;
        String url_ = "";
        // Defaults that are overwritten below: the port is always replaced from Global and the URL
        // from the server or backup setting.
        int port_ = 8388;
        int cmdType = event.getCmdType();
        String msisdn="";
        try {
            // Sync-address and client-info requests look up the msisdn in the account's mail
            // policy; a missing value becomes an empty string because it is sent as a header.
            if (cmdType == ReqMailEvent.SYNCADDRESS_EVENT) {
                String account = ((ReqSyncAddressEvt) event).account;
                msisdn = Services.mailPolicy.getMailPolicyInfoListByAccountId(account).get(
                        AppConstants.msisdn);
                if(msisdn==null) msisdn="";
            }
            if(cmdType==ReqMailEvent.GETCLIENTINFO_EVENT){
                String account = ((ReqGetClientinfoEvt) event).gaccount;
                msisdn = Services.mailPolicy.getMailPolicyInfoListByAccountId(account).get(
                        AppConstants.msisdn);
                if(msisdn==null) msisdn="";
            }
            // Test and account-auth requests are both cast to ReqAccountAuthEvt, so a test event
            // must be of that class or the cast throws and the generic catch reports
            // ERROR_SOCKET_EXCEPT. A null or empty account goes to the backup server and port; any
            // other account goes to the main server and sends its policy msisdn.
            if(cmdType==ReqMailEvent.TEST_EVENT||cmdType==ReqMailEvent.ACCOUNTAUTH_EVENT){
                String account = ((ReqAccountAuthEvt)event).gaccount;
                if(account==null||account.length()==0){
                    url_ = Global.getBackupServerUrl();
                    port_ = Utils.parseToInt(Global.getBackupPort(), 8388);
                }else{
                    url_ = Global.getServerUrl();
                    port_ = Utils.parseToInt(Global.getPort(), 8388);
                    msisdn = Services.mailPolicy.getMailPolicyInfoListByAccountId(account).get(
                            AppConstants.msisdn);
                    if(msisdn==null)msisdn="";
                }
            }else{
                url_ = Global.getServerUrl();
                port_ = Utils.parseToInt(Global.getPort(), 8388);
            }
            Log.d("url===="+url_);
            // When the URL is https, the scheme is registered on this call's own client with the
            // chosen port; the static clients are not changed.
            if (url_ != null && url_.startsWith("https://")) {
                try {
                    Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), port_);
                    httpClient.getConnectionManager().getSchemeRegistry().register(sch);
                } catch (Exception e) {
                    Log.e("HttpManager.doPostGcEvent(): " + e.getMessage());
                }
            }
            // 设置POST请求Url
            postMethod = new HttpPost(url_);
            postMethod.setHeader("Accept-Language", "zh-cn");
            postMethod.setHeader("User-Agent", "Evvevik_Client");
            // Asks the server to close the connection after the reply, so nothing is kept open in
            // this client's pool.
            postMethod.setHeader("Connection", "close");
            postMethod.setHeader("ostype", "android");
            // Empty unless one of the account lookups above found an msisdn.
            postMethod.setHeader("msisdn", msisdn);
             
            postMethod.setHeader("imsi", Global.getGlobal().imsi_);
            postMethod.setHeader("esn", Global.getGlobal().imei_);
            StringEntity httpEntry;
            // Only sync-address requests send their timestamp header.
            if(event instanceof ReqSyncAddressEvt){
                postMethod.setHeader("timestamp", ((ReqSyncAddressEvt)event).timestamp);
            }
            // Command types missing from getCmdType's table are sent with an empty cmd header.
            String cmd = getCmdType(event.getCmdType());
            postMethod.setHeader("cmd", cmd);
            postMethod.setHeader("appid", Global.getGlobal().appid);
            // Account auth also sends the request's version and the global platform id.
            if(event.getCmdType()==ReqMailEvent.ACCOUNTAUTH_EVENT){
                postMethod.setHeader("version", ((ReqAccountAuthEvt)event).gversion);
                postMethod.setHeader("platformid", Global.platformid);
            }
            // Mail-body upload: the file name and account are Base64-encoded and the password and
            // mail account are sent as they are. The body is the event's file entity; if that is
            // null the POST has no body.
            if(event.getCmdType()==ReqMailEvent.SETMAILBODY_EVENT){
                postMethod.setHeader("version", ((ReqSetmailBodyEvt)event).gversion);
                postMethod.setHeader("filename", Utils.base64Encode(((ReqSetmailBodyEvt)event).getFilename()));
                postMethod.setHeader("account", Utils.base64Encode(((ReqSetmailBodyEvt)event).getAccount()));
                String password = ((ReqSetmailBodyEvt)event).getPassword();
                postMethod.setHeader("password", password);
                String mailaccount = ((ReqSetmailBodyEvt)event).getMailaccount();
                postMethod.setHeader("mailaccount", mailaccount);
                FileEntity fileentity = event.getFileEntity();
                if (fileentity != null) {
                    postMethod.setEntity(fileentity);
                }
            }else if(event.getCmdType()==ReqMailEvent.SETMAILHEAD_EVENT){
                FileEntity fileentity = event.getFileEntity();
                if (fileentity != null) {
                    postMethod.setEntity(fileentity);
                }
            }else{
                httpEntry = new StringEntity(event.getEventXML(), HTTP.UTF_8);
                postMethod.setEntity(httpEntry);
            }
          
            response = httpClient.execute(postMethod);
            int statuscode = response.getStatusLine().getStatusCode();
            String rsp;
            // Only status 200 is parsed; any other status gives an invalid response with
            // ERROR_SOCKET_SERVER_ERROR.
            if (200 == statuscode) {
                // Header names and values are both lowercased, so the lookups below use lowercase
                // names, and header values such as htmluri reach the response lowercased.
                HashMap<String, String> rspHeaders = getHttpReponseHead(response);
                httpEntry_ = response.getEntity();
                // Content length is -1 when the server does not state one; it is only passed on to
                // gzipDecode.
                long length = httpEntry_.getContentLength();
                // The server's pms-exception header value is copied into every response built from
                // a 200 reply.
                String pms_exception = rspHeaders.get("pms-exception");
                String encodeType = rspHeaders.get("content-encoding");
                // Preview, attachment and body commands stream the reply; of these, only the
                // uncompressed and compressed body cases return early.
                if (event.getCmdType() == ReqMailEvent.PREVIEW_EVENT || event.getCmdType() == ReqMailEvent.GETATTCH_EVENT || event.getCmdType() == ReqMailEvent.GETBODY_EVENT) {
                    InputStream gis = httpEntry_.getContent();
                    String conType = rspHeaders.get("content-type");
                    String attchId = "";
                    String saveName = "";
                    // ex is the extension that Utils.getContentType derives from the content type;
                    // it names preview files.
                    String ex = Utils.getContentType(conType);
                    if (event.getCmdType() == ReqMailEvent.PREVIEW_EVENT) {
                        // Preview files are named by the current millisecond time plus the
                        // extension, so repeated previews never overwrite each other.
                        saveName = String.valueOf(System.currentTimeMillis());
                        if (ex != null && ex.length() > 0) {
                            saveName += "." + ex;
                        }

                        if (ex != null && ex.equalsIgnoreCase("html")) {
                            String htmluri = rspHeaders.get("htmluri");
                            String totalpage = rspHeaders.get("totalpage");
                            
                        }
                    } else if (event.getCmdType() == ReqMailEvent.GETATTCH_EVENT) {
                        // Attachments are saved as attachment id, a dot and the extension taken
                        // from the attachment name; with no extension the name ends in a bare dot.
                        attchId = ((ReqGetAttchEvt) event).gattchid;
                        String exten = Utils.getExtension(((ReqGetAttchEvt) event).attchName);
                        if (exten == null) {
                            exten = "";
                        }
                        saveName = attchId + "." + exten;
                    }else if(event.getCmdType() == ReqMailEvent.GETBODY_EVENT){
                        // An uncompressed body reply is read fully into memory, and its UTF-8 text
                        // is stored as the response path instead of being written to a file.
                        if (!("zip".equalsIgnoreCase(encodeType)||"gzip".equalsIgnoreCase(encodeType))) {
                            
                            byte[] strByte;
                            byte[] data = new byte[1024];
                            ByteArrayBuffer buf = new ByteArrayBuffer(1024);
                            int n;
                            int receivedlength = 0;
                            while ((n = gis.read(data)) != -1) {
                                buf.append(data, 0, n);
                                receivedlength += n;
                            }
                            strByte = buf.toByteArray();
                            responseEvt = buildRspEvent(event.getCmdType());
                            String savePath = new String(strByte, HTTP.UTF_8);
                            responseEvt.setPath(savePath);
                            // An empty body text with a pms-exception value other than "1" sets
                            // the value to "0". For example, a missing header plus an empty body
                            // gives "0", while "1" stays "1" whatever the body holds.
                            if(!"1".equals(pms_exception)&&(savePath==null||savePath.length()==0)){
                                pms_exception="0";
                            }
                            responseEvt.pms_exception = pms_exception;
                            // The mail uid and count are copied from the request so the caller can
                            // tell which mail this reply answers.
                            responseEvt.setMailuid(((ReqGetBodyEvt) event).getMailuid());
                            ((RspGetBodyEvt) responseEvt).allcount = ((ReqGetBodyEvt) event).count;
                            // Returning here skips the file save and attachment update further
                            // down.
                            return responseEvt;
                        }else{
                            // Compressed body replies are handled here; the raw content-length
                            // header is parsed with -1 as the fallback.
                            String originSize = rspHeaders.get("content-length");
                            long gzipSize = Utils.parseToLong(originSize, -1);
                            String filepath = Long.toString(System.currentTimeMillis());
                            filepath = Global.mSdCardPath + AppConstants.attachLocation + "/" + filepath;
                            if(event.getCmdType()==ReqMailEvent.GETBODY_EVENT){
                                // Compressed bodies are stored under the attachment folder, named
                                // by mail uid, so a later fetch of the same mail writes to the
                                // same path.
                                filepath = Global.mSdCardPath+AppConstants.attachLocation+"/"+((ReqGetBodyEvt) event).getMailuid();
                                // With the crypto SDK flag on, the raw stream is written unchanged
                                // to the path with "#####" appended, and that suffixed path is
                                // what the response carries; otherwise the stream is unzipped to
                                // the plain path.
                                if (Global.IS_USE_CRYPTOSDK) {
                                    filepath = filepath + "#####";
                                    FileUtil.writeFileInputStream(gis, filepath);
                                } else {
                                    FileUtil.Unzip(gis, filepath);
                                }
                            } else {
                                filepath = FileUtil.gzipDecode(gis, filepath, false, gzipSize,length); 
                            }
                            // The response carries the stored path, the server's exception flag,
                            // the mail uid and the request's count.
                            responseEvt = buildRspEvent(event.getCmdType());
                            responseEvt.pms_exception=pms_exception;
                            responseEvt.setPath(filepath);
                            responseEvt.setMailuid(((ReqGetBodyEvt) event).getMailuid());
                            ((RspGetBodyEvt) responseEvt).allcount = ((ReqGetBodyEvt) event).count;
                            return responseEvt;
                        }
                    }
                    
                    // Preview and attachment payloads end up here and are written to a file under
                    // the SD card attachment folder.
                    String savePath = null;
                    try {
                        String sdcard = Global.mSdCardPath;
                        savePath = sdcard + AppConstants.attachLocation + "/" + saveName;
                        File savefile = FileUtil.createFile(savePath, true);
                        // Opened in append mode, so the new bytes are added after whatever
                        // createFile leaves in the file.
                        FileOutputStream os = new FileOutputStream(savefile, true);
                        try {
                            byte[] data = new byte[1024];
                            int n;
                            long receivedlength = 0;
                            // Copies in 1024-byte chunks until end of stream; the null check lets
                            // an entity without content produce an empty file.
                            while (gis != null && (n = gis.read(data)) != -1) {
                                os.write(data, 0, n);
                                receivedlength += n;
                            }
                            os.close();
                        } catch (Exception e) {
                            Log.e("HttpManager.doPostGcEvent(): " + e.getMessage());
                            savePath = null;
                            closeSilently(os);
                        }
                    } catch (Exception e) {
                        Log.e("HttpManager.doPostGcEvent(): " + e.getMessage());
                        savePath = null;
                    }
                    // Built after the copy so the response reflects whether the file was written.
                    responseEvt = buildRspEvent(event.getCmdType());
                    responseEvt.pms_exception=pms_exception;
                    responseEvt.setPath(savePath);
                    // Preview responses also carry the htmluri and totalpage headers, which are
                    // lowercased like all header values.
                    if (event.getCmdType() == ReqMailEvent.PREVIEW_EVENT) {
                        ((RspPreviewEvt) responseEvt).htmluri = rspHeaders.get("htmluri");
                        ((RspPreviewEvt) responseEvt).totalpage = rspHeaders.get("totalpage");
                    }
                    // After a successful save, the attachment record found by attchId gets the
                    // saved path and is stored again; if no record is found nothing is updated.
                    if (savePath != null && savePath.length() > 0) {
                        AttchmentInfo attch = Services.messageMng.getAttchmentInfoListByAttchId(
                                attchId, -1, 0);
                        if (attch != null) {
                            attch.downloadfilename = savePath;
                            Services.messageMng.addAttchment(attch);

                        }
                    }
                    // The content stream is closed last; a failure to close is only logged.
                    if (gis != null) {
                        try {
                            gis.close();
                        } catch (Exception e) {
                            Log.e("HttpManager.doPostGcEvent(): " + e.getMessage());
                        }
                    }
                } else if (event.getCmdType() == ReqMailEvent.GETMAILHEAD_EVENT) {
                    // The mail-head list is read fully into memory and parsed as UTF-8 text.
                    InputStream is = httpEntry_.getContent();
                    byte[] strByte;
                    byte[] data = new byte[1024];
                    ByteArrayBuffer buf = new ByteArrayBuffer(1024);
                    int n;
                    int receivedlength = 0;
                    while ((n = is.read(data)) != -1) {
                        buf.append(data, 0, n);
                        receivedlength += n;
                    }
                    strByte = buf.toByteArray();
                    responseEvt = buildRspEvent(event.getCmdType());
                    responseEvt.pms_exception=pms_exception;
                    rsp = new String(strByte, HTTP.UTF_8);
                    responseEvt.parserResponse(rsp);
                } else {
                    // Every other command reads the whole body into memory through writeTo before
                    // parsing.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                    httpEntry_.writeTo(bos);
                    responseEvt = buildRspEvent(event.getCmdType());
                    responseEvt.pms_exception=pms_exception;
                    // Only this branch sets statuscode on the response; the streamed and mail-head
                    // branches leave it unset.
                    responseEvt.statuscode = 200;

                    // 如果是同步通讯录 需要添加字段
                    if (ReqMailEvent.SYNCADDRESS_EVENT == event.getCmdType()) {
                        ((RspSyncAddressEvt) responseEvt).timestamp = rspHeaders
                                .get("timestamp");

                        ((RspSyncAddressEvt) responseEvt).isincrement = rspHeaders
                                .get("isincrement");
                        ((RspSyncAddressEvt) responseEvt).setResulttype(rspHeaders
                                .get("content-type"));
                    }

                    // The request's earlier unread result is handed to the response before
                    // parsing, so parserResponse has it when it runs.
                    if (ReqMailEvent.GETMAILEXT_EVENT == event.getCmdType()) {
                        ((RspGetMailExtEvt) responseEvt).setUnreadListold(((ReqGetMailExtEvt) event)
                                .getUnreadresult());
                       
                    }

                    // The body is decoded as UTF-8 whatever charset the server declared.
                    rsp = new String(bos.toByteArray(), HTTP.UTF_8);
                    responseEvt.parserResponse(rsp);
                    bos.close();
                }
                
            } else {
                // A non-200 status still produces a typed response, so callers can read the detail
                // message from the usual class.
                responseEvt = buildRspEvent(event.getCmdType());
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_SERVER_ERROR);
                responseEvt.setisValid(false);
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and UnknownHostException are both IOException subclasses, so
            // they have to be caught before the IOException clause; Java rejects the reverse
            // order.
            Log.e("HttpManager.doPostGcEvent(): SocketTimeoutException ==== " + e.getMessage());
            responseEvt = buildRspEvent(event.getCmdType());
            responseEvt.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
            responseEvt.setisValid(false);
        } catch (UnknownHostException e) {
            Log.e("HttpManager.doPostGcEvent(): UnknownHostException ==== " + e.getMessage());
            responseEvt = buildRspEvent(event.getCmdType());
            responseEvt.setDetailMsg(Constants.ERROR_UNKNOWN_SERVER);
            responseEvt.setisValid(false);
        } catch (IOException e) {
            Log.e("HttpManager.doPostGcEvent(): IOException ==== " + e.getMessage());
            responseEvt = buildRspEvent(event.getCmdType());
            responseEvt.setDetailMsg(Constants.ERROR_IO_EXCEPT);
            responseEvt.setisValid(false);
        } catch (Exception e) {
            Log.e("HttpManager.doPostGcEvent(): Exception ==== " + e.getMessage());
            // For any other exception, a message containing "timed out" is still reported as a
            // timeout and everything else as a socket error.
            String errorMsg = e.toString();
            responseEvt = buildRspEvent(event.getCmdType());
            if (errorMsg != null && errorMsg.indexOf("timed out") != -1) {
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
            } else {
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_EXCEPT);
            }
            responseEvt.setisValid(false);
        } finally {
            // Runs on every path, errors included, so a mail-head upload's response always carries
            // the sent-message info from its request.
            if (event instanceof ReqSetmailHeadEvt) {
                SentMessageInfo info = ((ReqSetmailHeadEvt) event).getMailInfo();
                responseEvt.messageInfo = info;
            }
        }
        return responseEvt;
    }

    /**
     * Turns a numeric command type into the cmd header text, for example 5 to "GETMAILBODY" and 28
     * to "SYNCADDRESS". Types with no case here, including 19 to 24 and anything above 32, give an
     * empty string.
     */
    private static String getCmdType(int cmdType) {
        String cmd = "";
        switch (cmdType) {
            case 0:
                cmd = "NETWORKTEST";
                break;
            case 1:
                cmd = "ACCOUNTAUTH";
                break;
            case 2:
                cmd = "ACCOUNTPWD";
                break;
            case 3:
                cmd = "GETMAILHEAD";
                break;
            case 4:
                cmd = "CLIENTCONFIRM";
                break;
            case 5:
                cmd = "GETMAILBODY";
                break;
            case 6:
                cmd = "GETMAILATTCH";
                break;
            case 7:
                cmd = "PREVIEWATTCH";
                break;
            case 8:
                cmd = "SETMAILATTCH";
                break;
            case 9:
                cmd = "SETMAILHEAD";
                break;
            case 10:
                cmd = "ADDMAILACCOUNT";
                break;
            case 11:
                cmd = "DELMAILACCOUNT";
                break;
            case 12:
                cmd = "SETMAILACCOUNT";
                break; 
            case 13:
                cmd = "GETMAILACCOUNT";
                break;
            case 14:
                cmd = "GETPOLICYVALUE";
                break;
            case 15:
                cmd = "SETPOLICYVALUE";
                break;
            case 16:
                cmd = "ACCOUNTMNG";
                break;
            case 17:
                cmd = "MAILACCOUNTMNG";
                break;
            case 18:
                cmd = "DOMAINMNG";
                break;
            case 25:
                cmd = "ACCOUNTLOGOUT";
                break;
            case 26:
                cmd = "GETCLIENTINFO";
                break;
            case 27:
                cmd = "GETCLIENTUPDATE";
                break;
            case 28:
                cmd = "SYNCADDRESS";
                break;
            case 29:
                cmd = "GETMAILDOMAIN";
                break;
            case 30:
                cmd = "DELMAILID";
                break;
            case 31:
                cmd = "GETMAILEXT";
                break;
            case 32:
                cmd = "BOMBUPLOAD";
            default:
                break;
        }
        return cmd;
    }

    /**
     * 通过请求事件ID来构造响应事件
     * 
     * @param cmdType 请求事件ID
     * @return 返回的响应事件对象
     */
    public static RspMailEvent buildRspEvent(int cmdType) {
        // Creates an empty response object of the class that parses replies for the given command
        // type. Codes 0 to 32 each have a class; any other code returns null, and the request
        // methods call methods on the result straight away, so they must pass a code from this
        // table.
        RspMailEvent responseEvt = null;
        switch (cmdType) {

            case 0:
                responseEvt = new RspCheckIpEvt();
                break;
            case 1:// 第一次登录激活账号
                responseEvt = new RspAccountAuthEvt();
                break;
            case 2:// 再次登录账号
                responseEvt = new RspAccountPwdEvt();
                break;
            case 3:// 获取邮件列表
                responseEvt = new RspGetmailHeadEvt();
                break;
            case 4:
                responseEvt = new RspClientConfirmEvt();
                break;
            case 5:
                responseEvt = new RspGetBodyEvt();
                break;
            case 6:
                responseEvt = new RspGetAttchEvt();
                break;
            case 7:
                responseEvt = new RspPreviewEvt();
                break;
            case 8:
                responseEvt = new RspSetmailBodyEvt();
                break;
            case 9:
                responseEvt = new RspSetmailHeadEvt();
                break;
            case 10:
                responseEvt = new RspAddmailAccountEvt();
                break;
            case 11:
                responseEvt = new RspDelmailAccountEvt();
                break;
            case 12:
                responseEvt = new RspSetmailAccountEvt();
                break;
            case 13:		
                responseEvt = new RspGetmailAccountEvt();
                break;
            case 14:
                responseEvt = new RspGetPolicyValueEvt();
                break;
            case 15:
                responseEvt = new RspSetPolicyValueEvt();
                break;
            case 16:
                responseEvt = new RspAccountMngEvt();
                break;
            case 17:
                responseEvt = new RspMailAccountMngEvt();
                break;
            case 18:
                responseEvt = new RspDomainMngEvt();
                break;
            // Codes 19 to 24 are the push-server responses used by doPostPushServerEvent and
            // doGetPushServerEvent; getCmdType has no header text for them.
            case 19:
                responseEvt = new RspRegPushEvt();
                break;
            case 20:
                responseEvt = new RspPollEvt();
                break;
            case 21:
                responseEvt = new RspPushlistEvt();
                break;
            case 22:
                responseEvt = new RspPushgetDocEvt();
                break;
            case 23:
                responseEvt = new RspUnregPushEvt();
                break;
            case 24:
                responseEvt = new RspNotifyPushStatusEvt();
                break;
            case 25:
                responseEvt = new RspAccountLogOutEvt();
                break;
            case 26:
                responseEvt = new RspGetClientinfoEvt();
                break;
            case 27:
                responseEvt = new RspGetClientupdataEvt();
                break;
                
            case 28:
                responseEvt = new RspSyncAddressEvt();
                break;
            case 29:
                responseEvt = new RspGetmialdomainEvt();
                break;
            case 30:
                responseEvt = new RspClientDeleteUpdateEvt();
                break;
            case 31:
                responseEvt = new RspGetMailExtEvt();
                break;
            case 32:
                responseEvt = new RspNotifyLoginBombEvt();
            default:
                break;
        }
        return responseEvt;
    }

    /**
     * 获取http响应头字符
     * 
     * @param response http响应
     * @return 响应头（名称和值均为小写）
     */
    private static HashMap<String, String> getHttpReponseHead(HttpResponse response) {
        // Later headers with the same lowercased name replace earlier ones. For example
        // "Content-Type: Text/HTML" is stored as "content-type" mapped to "text/html".
        HashMap<String, String> hMap = new HashMap<String, String>();
        Header[] headers = response.getAllHeaders();
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                hMap.put(headers[i].getName().toLowerCase(), headers[i].getValue().toLowerCase());
            }
        }
        return hMap;
    }
    /**
     * Ignores null and only logs an IOException from close, so cleanup code can call it on streams
     * that were never opened.
     */
    private static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e("HttpManager.closeSilently(): " + e.getMessage());
            }
        }
    }

    /**
     * Shared by every call of downloadApk(String) and reset when each call starts; it holds the
     * last reported percentage.
     */
    private static int downloadPercent = 0;

    /**
     * Downloads the file at url with a GET request into FhContact/Update on external storage and
     * returns the full path, or an empty string when the status is not 200 or an exception occurs.
     * The file name starts with the current time to the second, so each call writes a new file.
     */
    private static String downloadApk(String url, DownloadListener listener) {
        String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileSeparator = System.getProperty("file.separator");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-");
        String fileName = format.format(new Date()) + "FhEvveVik.apk";
        String filepath = sdpath + fileSeparator + "FhContact" + fileSeparator + "Update"
                + fileSeparator + fileName;
        downloadPercent = 0;

        // Uses its own params with 150 000 ms connect and read timeouts instead of the shared 70 s
        // and 60 s ones.
        HttpParams params = new BasicHttpParams();
        // 设置连接超时时间，单位为毫秒
        HttpConnectionParams.setConnectionTimeout(params, 150000);
        // 设置读取数据超时时间，单位为毫秒
        HttpConnectionParams.setSoTimeout(params, 150000);
        // 设置缓冲区大小
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        int statuscode = -1;
        DefaultHttpClient apkClient = new DefaultHttpClient(params);
        InputStream is = null;
        FileOutputStream os = null;
        try {
            HttpGet getMethod = new HttpGet(url);
            if (url != null && url.startsWith("https://")) {
                try {
                    // An https URL is given the main server port from Global, with 8388 as the
                    // fallback, not the port in the URL itself.
                    int port_ = Utils.parseToInt(Global.getPort(), 8388);
                    Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), port_);
                    apkClient.getConnectionManager().getSchemeRegistry().register(sch);
                } catch (Exception e) {
                    Log.e("HttpManager.doPostGcEvent(): " + e.getMessage());
                }
            }
            HttpResponse response = apkClient.execute(getMethod);
            statuscode = response.getStatusLine().getStatusCode();
            if (200 == statuscode) {
                HttpEntity httpEntry_ = response.getEntity();
                long length = httpEntry_.getContentLength();
                // When the server sends no length, 2 400 000 bytes is assumed so percentages can
                // still be computed; a larger real file can then report more than 100.
                if(length<0)length=2400000;
                is = httpEntry_.getContent();
                File savefile = FileUtil.createFile(filepath, true);
                // Append mode keeps whatever createFile leaves in the file ahead of the new bytes.
                os = new FileOutputStream(savefile, true);
                byte[] data = new byte[1024];
                int n;
                long receivedlength = 0;
                while ((n = is.read(data)) != -1) {
                    os.write(data, 0, n);
                    receivedlength += n;
                    // progress . do call back here.
                    double per = (double) receivedlength / (double) length;
                    int percent = (int) (per * 100);
                    if (length > 0) {
                        // Progress is sent only when it has risen by at least five points since
                        // the last report.
                        if ((percent - downloadPercent) >= 5) {
                            downloadPercent = percent;
                            // A stop request only silences progress here; the loop keeps reading
                            // until the stream ends.
                            if (!(listener.isStop())) {
                                listener.updateProgress(downloadPercent);
                            }

                        }
                    }
                }
                is.close();
                os.close();
            }
        } catch (Exception e) {
            Log.e("HttpManager.downloadApk(): " + e.getMessage());
            // Forcing the status to -1 makes the check below return an empty path after any
            // failure, even one after a 200 reply.
            statuscode = -1;
            closeSilently(is);
            closeSilently(os);
        }
        if (statuscode != 200) {
            filepath = "";
        }
        return filepath;
    }

    /**
     * Reads the resume offset for one attachment from the per-user XML file. It finds the first
     * attachment element whose id matches attchID, ignoring case, and returns its downloadlen
     * attribute, with 0 as the fallback for a value that will not parse. Blank arguments, a
     * missing file or any parse error also give 0, which means no Range header is sent.
     */
    private static final long getDownloadSize(String xmlFileName, String attchID) {
        long downloadSize = 0;
        if (xmlFileName == null || xmlFileName.trim().length() == 0) {
            return downloadSize;
        }
        if (attchID == null || attchID.trim().length() == 0) {
            return downloadSize;
        }
        File xml = new File(xmlFileName);
        if (xml == null || !xml.exists()) {
            return downloadSize;
        }
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder build = builderFactory.newDocumentBuilder();
            Document document = build.parse(xml);
            NodeList node = document.getDocumentElement().getElementsByTagName("attachment");
            if (node != null && node.getLength() > 0) {
                int length = node.getLength();
                for (int i = 0; i < length; i++) {
                    Element attachNode = (Element) node.item(i);
                    if (attchID.equalsIgnoreCase(attachNode.getAttribute("id"))) {
                        // Example: an element with id "A1" and downloadlen "4096" returns 4096 for
                        // attchID "a1".
                        downloadSize = Utils.parseToLong(attachNode.getAttribute("downloadlen"), 0);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("HttpManager.getDownloadSize(): " + e.getMessage());
        }
        return downloadSize;
    }

    /**
     * Records a partial download for one attachment in the per-user XML file and creates the file
     * with an empty attachmentlist root if it does not exist. A new attachment element holding id,
     * totallen and downloadlen is appended only when no element with that id exists; an existing
     * element is left unchanged. Returns false for blank arguments, when the skeleton file cannot
     * be written, or on any parse or write exception.
     */
    private static final boolean setDownloadSize(String xmlFileName, String attchID,
            long downloadlen, long totallen) {
        boolean result = true;
        if (xmlFileName == null || xmlFileName.trim().length() == 0) {
            result = false;
            return result;
        }
        if (attchID == null || attchID.trim().length() == 0) {
            result = false;
            return result;
        }
        try {
            // The File object is created before the existence check, so the parse below reads the
            // skeleton just written when the file was missing.
            File xml = new File(xmlFileName);
            if (xml == null || !xml.exists()) {
                StringBuffer xmlTemp = new StringBuffer();
                xmlTemp.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>" + "\r\n");
                xmlTemp.append("<attachmentlist>" + "\r\n");
                xmlTemp.append("</attachmentlist>" + "\r\n");
                if (!FileUtil.writeTxtFile(xmlFileName, xmlTemp.toString())) {
                    return false;
                }
            }
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder build = builderFactory.newDocumentBuilder();
            Document document = build.parse(xml);
            NodeList node = document.getDocumentElement().getElementsByTagName("attachment");
            boolean hasRecord = false;
            if (node != null && node.getLength() > 0) {
                int length = node.getLength();
                for (int i = 0; i < length; i++) {
                    Element attachNode = (Element) node.item(i);
                    if (attchID.equalsIgnoreCase(attachNode.getAttribute("id"))) {
                        hasRecord = true;
                        break;
                    }
                }
            }
            // An attachment that already has a record keeps its earlier values; only ids not yet
            // listed get a new element.
            if (!hasRecord) {
                Element newRecord = document.createElement("attachment");
                newRecord.setAttribute("id", attchID);
                newRecord.setAttribute("totallen", String.valueOf(totallen));
                newRecord.setAttribute("downloadlen", String.valueOf(downloadlen));
                document.getDocumentElement().appendChild(newRecord);
            }
            // The whole document is written back as UTF-8 without indentation, replacing the
            // file's previous contents.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            PrintWriter pw = new PrintWriter(new FileOutputStream(xml));
            StreamResult result1 = new StreamResult(pw);
            DOMSource source = new DOMSource(document);
            transformer.transform(source, result1);
            pw.close();
        } catch (Exception e) {
            result = false;
            Log.e("HttpManager.setDownloadSize(): " + e.getMessage());
        }
        // Logs the arguments at error level on every path after the argument checks, whether or
        // not the write succeeded.
        Log.e("HttpManager.setDownloadSize(): xmlFileName === " + xmlFileName + " attchID === "
                + attchID + " downloadlen === " + downloadlen + " totallen === " + totallen);
        return result;
    }

    /**
     * Deletes the first attachment element whose id matches, ignoring case, and rewrites the file.
     * Returns true when there was nothing to delete, meaning no file or no matching element, and
     * false for blank arguments or on an exception.
     */
    private static final boolean delDownLoadInfor(String xmlFileName, String attchID) {
        boolean result = true;
        if (xmlFileName == null || xmlFileName.trim().length() == 0) {
            result = false;
            return result;
        }
        if (attchID == null || attchID.trim().length() == 0) {
            result = false;
            return result;
        }
        File xml = new File(xmlFileName);
        if (xml == null || !xml.exists()) {
            return result;
        }
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder build = builderFactory.newDocumentBuilder();
            Document document = build.parse(xml);
            NodeList node = document.getDocumentElement().getElementsByTagName("attachment");
            boolean hasRecord = false;
            if (node != null && node.getLength() > 0) {
                int length = node.getLength();
                for (int i = 0; i < length; i++) {
                    Element attachNode = (Element) node.item(i);
                    if (attchID.equalsIgnoreCase(attachNode.getAttribute("id"))) {
                        hasRecord = true;
                        document.getDocumentElement().removeChild(attachNode);
                        break;
                    }
                }
            }
            // If no element matched, the file is left untouched and not rewritten.
            if (!hasRecord) {
                return result;
            }
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            PrintWriter pw = new PrintWriter(new FileOutputStream(xml));
            StreamResult result1 = new StreamResult(pw);
            DOMSource source = new DOMSource(document);
            transformer.transform(source, result1);
            pw.close();

        } catch (Exception e) {
            result = false;
            Log.e("HttpManager.delDownLoadInfor(): " + e.getMessage());
        }
        return result;
    }

    /**
     * Streams a preview page, an attachment or a client update reply to a ".temp" file in the
     * event's download folder and renames it when done. The listener is asked to stop before each
     * chunk and is sent a percentage after each chunk. Attachment downloads can resume from the
     * offset stored in the per-user XML file and save their progress there when the stream fails.
     * The response is created up front so every error handler below can set fields on it without a
     * null check.
     */
    private static RspMailEvent downloadApk(ReqMailEvent event, DownloadListener listener) {
        // Replaces the static apkClient with a new client on each call; the new client uses the
        // shared params but has its own connection manager.
        apkClient = new DefaultHttpClient(params);
        HttpPost postMethod = null;
        HttpResponse response = null;
        RspMailEvent responseEvt = null;
        String url_ = Global.getServerUrl();
        // 8288 is passed as the port fallback here, while the other methods pass 8388.
        int port_= Utils.parseToInt(Global.getPort(), 8288); 
        int cmdType = event.getCmdType();
        // All saved files and the per-user resume XML go into this folder.
        String attachFolder = event.downloadpath+"/";
        responseEvt = buildRspEvent(cmdType);
        if (url_ != null && url_.startsWith("https://")) {
            try {
                Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), port_);
                apkClient.getConnectionManager().getSchemeRegistry().register(sch);
            } catch (Exception e) {
                Log.e("HttpManager.downloadApk(): " + e.getMessage());
            }
        }
        try {
            // 设置POST请求Url
            long downloadlen = 0;
            String currentUser="";
            String xmlFileName="";
            String attchID="";
            // Only attachment downloads with a mail policy present look for a resume offset, in
            // the file named after the current mail account, for example "<folder>/<account>.xml".
            if (cmdType == ReqMailEvent.GETATTCH_EVENT && Global.getGlobal().mailPolicy != null) {
                currentUser = Global.getGlobal().mailPolicy
                        .get(AppConstants.currentMail);
                xmlFileName = attachFolder + currentUser + ".xml";
                attchID=((ReqGetAttchEvt) event).gattchid;
                downloadlen = getDownloadSize(xmlFileName,
                        attchID);
            }
            postMethod = new HttpPost(url_);
            postMethod.setHeader("Accept-Language", "zh-cn");
            postMethod.setHeader("User-Agent", "Evvevik_Client");
            postMethod.setHeader("Connection", "close");
            postMethod.setHeader("ostype", "android");
            // A fixed msisdn header is sent by default; client-update requests replace it with the
            // account's policy msisdn, since setHeader overwrites the earlier value.
            postMethod.setHeader("msisdn", "13800000000");
            // A non-zero offset asks the server for the rest of the file; for example offset 4096
            // sends "bytes=4096-".
            if (0 != downloadlen) {
                postMethod.setHeader("Range", "bytes=" + downloadlen + "-");
            }
            if (cmdType == ReqMailEvent.GETCLIENTUPDATE_EVENT) {
                String account = ((ReqClientUpdataEvt) event).gaccount;
                String msisdn = Services.mailPolicy.getMailPolicyInfoListByAccountId(
                        account).get(AppConstants.msisdn);
                postMethod.setHeader("msisdn", msisdn);
            }
            postMethod.setHeader("imsi", Global.getGlobal().imsi_);
            postMethod.setHeader("esn", Global.getGlobal().imei_);
            String cmd = getCmdType(cmdType);
            postMethod.setHeader("cmd", cmd);
            postMethod.setHeader("appid", Global.getGlobal().appid);
            StringEntity httpEntry;
            
           
            httpEntry = new StringEntity(event.getEventXML(), HTTP.UTF_8);
            postMethod.setEntity(httpEntry);
            response = apkClient.execute(postMethod);
            int statuscode = response.getStatusLine().getStatusCode();
            String rsp;
            // Only status 200 is accepted; any other status, 206 included, gives an invalid
            // response with ERROR_SOCKET_SERVER_ERROR.
            if (200 == statuscode) {
                HashMap<String, String> rspHeaders = getHttpReponseHead(response);
                HttpEntity httpEntry_ = response.getEntity();
                long length = httpEntry_.getContentLength();
                String pms_exception = rspHeaders.get("pms-exception");
                String totalpage = rspHeaders.get("totalpage");
                String contenttype = rspHeaders.get("content-type");
                responseEvt.pms_exception = pms_exception;
                if (cmdType == ReqMailEvent.PREVIEW_EVENT || cmdType == ReqMailEvent.GETATTCH_EVENT
                        || cmdType == ReqMailEvent.GETCLIENTUPDATE_EVENT) {
                    // A pms-exception of "1" means the body is a reply for parserResponse rather
                    // than file data; it is parsed and returned without creating a file.
                    if ("1".equalsIgnoreCase(pms_exception)) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                        httpEntry_.writeTo(bos);
                        rsp = new String(bos.toByteArray(), HTTP.UTF_8);
                        responseEvt.parserResponse(rsp);
                        bos.close();
                        return responseEvt;
                    }
                    InputStream is = httpEntry_.getContent();
                    String attchId = "";
                    String saveName = "";
                    String attchName = "";
                    String page_ = "";
                    // Preview file names depend on the request type. Type "3" gives attachment id,
                    // page and ".txt", and type "1" gives id, page and ".png". Type "2" gives MD5
                    // of the file path, page and ".png" when the return type is "1", or ".txt"
                    // when it is "3"; otherwise MD5 of the path plus ".xml", or id plus ".xml"
                    // when the path is "first", null or empty. For example type "3", id "a1" and
                    // page "2" give "a1_2.txt". Any other type leaves the name empty.
                    if (cmdType == ReqMailEvent.PREVIEW_EVENT) {
                        attchId = ((ReqPreviewEvt) event).gattchid;
                        attchName = ((ReqPreviewEvt) event).attchName;
                        page_ = ((ReqPreviewEvt) event).gpage;
                        String filepath = ((ReqPreviewEvt) event).gfilepath;
                        String type_ = ((ReqPreviewEvt) event).gtype;
                        // 转换成的新类型
                        String returntype = ((ReqPreviewEvt) event).returntype;
                        responseEvt.setPreviewParams(((ReqPreviewEvt) event).gtype,
                                ((ReqPreviewEvt) event).gidentifier,
                                ((ReqPreviewEvt) event).gfilepath,
                                ((ReqPreviewEvt) event).gpreidentifier,
                                ((ReqPreviewEvt) event).gprefilepath,
                                ((ReqPreviewEvt) event).position, returntype);

                        StringBuffer sb = new StringBuffer();
                        if ("3".equals(type_)) {

                            sb.append(attchId).append("_").append(page_).append(".txt");
                        } else if ("2".equals(type_)) {
                            // 如果转换成的是图片 做MD5 处理。
                            if ("1".equals(returntype)) {
                                sb.append(Utils.md5(filepath)).append("_").append(page_)
                                        .append(".png");
                            } else if ("3".equals(returntype)) {
                                sb.append(Utils.md5(filepath)).append("_").append(page_)
                                        .append(".txt");
                            } else {
                                if (!"first".equalsIgnoreCase(filepath)
                                        && null != filepath && filepath.length() > 0) {
                                    sb.append(Utils.md5(filepath)).append(".xml");
                                } else {
                                    sb.append(attchId).append(".xml");
                                }
                            }
                        } else if ("1".equals(type_)) {
                            sb.append(attchId).append("_").append(page_).append(".png");
                        }
                        saveName = sb.toString();
                    } else if (cmdType == 6) {
                        attchId = ((ReqGetAttchEvt) event).gattchid;
                        attchName = ((ReqGetAttchEvt) event).attchName;
                        saveName = Utils.getAttachFileName(attachFolder, attchName);
                    } else if (cmdType == 27) {
                        attchName = ((ReqClientUpdataEvt) event).gclientidentified;
                        saveName = Utils.getAttachFileName(attachFolder, attchName);
                        saveName = saveName + ".apk";

                    }
                    // 下载到临时文件，完成后再改名
                    String savePath = null;
                    // Counting starts at the resume offset, so progress covers bytes saved in an
                    // earlier attempt.
                    long receivedlength = downloadlen;
                    // Data goes to a ".temp" name first, so a partial file never sits under the
                    // final name.
                    savePath = attachFolder + saveName + ".temp";
                    File savefile = FileUtil.createFile(savePath, false);
                    // The XML name is recomputed for every command, which requires a non-null mail
                    // policy at this point; without it the exception is caught below and reported
                    // as ERROR_SOCKET_EXCEPT.
                    currentUser = Global.getGlobal().mailPolicy
                            .get(AppConstants.currentMail);
                    xmlFileName = attachFolder + currentUser + ".xml";
                    RandomAccessFile fos = null;
                    try {
                        // An HTML reply is kept as text in the response's htmluri and no file is
                        // written. The cast means only preview responses can take this branch, and
                        // a missing content-type header throws here.
                        if (contenttype.indexOf("html") > -1) {
                            byte[] strByte;
                            byte[] data = new byte[1024];
                            ByteArrayBuffer buf = new ByteArrayBuffer(1024);
                            int n;
                            while ((n = is.read(data)) != -1) {
                                buf.append(data, 0, n);
                            }
                            strByte = buf.toByteArray();
                            rsp = new String(strByte, HTTP.UTF_8);
                            ((RspPreviewEvt) responseEvt).htmluri = rsp;
                        } else {
                            // Writing starts at the resume offset, so the new bytes follow the
                            // ones saved earlier in the temp file.
                            fos = new RandomAccessFile(savefile, "rw");
                            fos.seek(downloadlen);
                            // With a known length the total is offset plus length. For example
                            // offset 4096 and length 8192 give 12 288, and after 4096 more bytes
                            // progress is 8192 * 100 / 12 288 = 66.
                            long total = (length > 0) ? downloadlen + length : length;
                            byte[] data = new byte[10240];
                            ByteArrayBuffer buf = new ByteArrayBuffer(1024);
                            int n;
                            while ((n = is.read(data)) != -1) {
                                // On a stop request the streams are closed, the response path is
                                // set to "stop", and both the resume record and the temp file are
                                // deleted, so the next try starts from zero.
                                if (listener.isStop()) {
                                    FileUtil.closeQuietly(is);
                                    fos.close();
                                    // 暂停结果。
                                    responseEvt.setPath("stop");
                                    if(savefile!=null&&savefile.exists()){
                                        delDownLoadInfor(xmlFileName, attchID);
                                    	savefile.delete();
                                    }
                                    return responseEvt;
                                }
                                fos.write(data, 0, n);
                                receivedlength += n;
                                // Clamping keeps the percentage from going above 100 when more
                                // bytes arrive than the stated total.
                                if (receivedlength > total)
                                    receivedlength = total;

                                int percent = (int) (receivedlength * 100 / total);
                                // Reported after every chunk of up to 10 240 bytes, with no
                                // five-point step.
                                listener.updateProgress(percent);
                            }

                            FileUtil.closeQuietly(is);
                            fos.close();
                        }

                    } catch (Exception e) {
                        // A stream failure saves the bytes received so far for a later Range
                        // resume, keeps the temp file and clears the path. For non-attachment
                        // commands attchID is empty, so setDownloadSize records nothing.
                        closeSilently(is);
                        closeSilently(fos);
                        setDownloadSize(xmlFileName, attchID,
                                receivedlength, length);
                        Log.e("HttpManager.downloadApk(): " + e.getMessage());
                        savePath = null;
                    }
                    // Strips every ".temp" from the path and renames the temp file to the result;
                    // the outcome of the rename is not checked.
                    if (savePath != null && savePath.endsWith(".temp")) {
                        savePath = savePath.replace(".temp", "");
                        savefile.renameTo(new File(savePath));
                    }

                    responseEvt.setPath(savePath);
                    if (savePath != null && savePath.length() > 0) {
                        // Type 7 is the preview command: a PreviewInfo keyed by the MD5 of the
                        // saved name is built and the response gets the preview key and total page
                        // count.
                        if (cmdType == 7) {
                            PreviewInfo info = new PreviewInfo();
                            info.pagenum = page_;
                            info.pagetotalnum = (totalpage == null) ? ""
                                    : totalpage;
                            info.path = savePath;
                            info.previewfilename = saveName;
                            info.updatetime = Utils.getCurrentMilliSeconds();
                            info.md5 = Utils.md5(saveName);
                            info.prefilepath = ((ReqPreviewEvt) event).gprefilepath;
                            info.preidentifier = ((ReqPreviewEvt) event).gpreidentifier;
                            responseEvt.setPreviewKey(attchId, attchName, info.md5);
                            ((RspPreviewEvt) responseEvt).totalpage = rspHeaders
                                    .get("totalpage");
                            // When the server replied with HTML text no preview record is stored;
                            // otherwise the preview is added through previewmng.
                            if (!(((RspPreviewEvt) responseEvt).htmluri == null || ((RspPreviewEvt) responseEvt).htmluri
                                    .trim().length() == 0)) {
                                // 当前是服务富文本 不用记录
                                return responseEvt;
                            } else {
                                Services.previewmng.addPreview(info);
                            }
                            return responseEvt;
                        } else if (cmdType == 6) {
                            // For an attachment with a stored record, the record's path becomes
                            // folder plus attachment id, the file is renamed to that path, and the
                            // response gets the id and file name. Without a record the file keeps
                            // its saved name.
                            AttchmentInfo attch = Services.messageMng.getAttchmentInfoListByAttchId(
                                    attchId, -1, 0);
                            if (attch != null) {
                                attch.downloadfilename = attachFolder + attch.attchid;
                                Services.messageMng.addAttchment(attch);
                                ((RspGetAttchEvt) responseEvt).mAttchid = attch.attchid;
                                ((RspGetAttchEvt) responseEvt).mFileName = attch.filename;
                                
                                File savefile_=new File(savePath);
                                File renameFile = new File(attachFolder + attch.attchid);
                                savefile_.renameTo(renameFile);
                				savefile_.delete();
								
                            }
                            // A resumed download that finished deletes its resume record so a
                            // later fetch starts from zero.
                            if (0 != downloadlen) {
                                delDownLoadInfor(xmlFileName, ((ReqGetAttchEvt) event).gattchid);
                            }

                            return responseEvt;
                        }
                    }

                }
            } else {
                // Rebuilds a fresh response, which drops the pms-exception value set earlier on
                // the first one.
                responseEvt = buildRspEvent(cmdType);
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_SERVER_ERROR);
                responseEvt.setisValid(false);
            }
        } catch (SocketTimeoutException e) {
            Log.e("HttpManager.downloadApk(): SocketTimeoutException ==== " + e.getMessage());
            responseEvt.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
            responseEvt.setisValid(false);
        } catch (UnknownHostException e) {
            Log.e("HttpManager.downloadApk(): UnknownHostException ==== " + e.getMessage());
            responseEvt.setDetailMsg(Constants.ERROR_UNKNOWN_SERVER);
            responseEvt.setisValid(false);
        } catch (IOException e) {
            // In this method an IOException is reported as ERROR_SOCKET_TIMEOUT, while
            // doPostGcEvent reports it as ERROR_IO_EXCEPT.
            Log.e("HttpManager.downloadApk(): IOException ==== " + e.getMessage());
            responseEvt.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
            responseEvt.setisValid(false);
        } catch (Exception e) {
            Log.e("HttpManager.downloadApk(): Exception ==== " + e.getMessage());
            responseEvt.setDetailMsg(Constants.ERROR_SOCKET_EXCEPT);
            responseEvt.setisValid(false);
        }
        return responseEvt;
    }

    /**
     * Posts the event XML to the push server URL carried by a register or notify-status event and
     * parses the reply for command types 19 and 24. A status 200 reply for any other type returns
     * null, and events of other classes leave the URL empty.
     */
    public static RspMailEvent doPostPushServerEvent(ReqMailEvent event) {
        String applicationid = Global.getGlobal().appid;
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        HttpPost postMethod = null;
        HttpResponse response = null;
        RspMailEvent responseEvt = null;
        String addurl = "";
        try {
            if (event instanceof RepRegpushServerEvt) {
                String msisdn = ((RepRegpushServerEvt) event).msisdn;
                addurl = ((RepRegpushServerEvt) event).addressUrl;
            }

            if (event instanceof RepNotifyPushStatusEvt) {
                String msisdn = ((RepNotifyPushStatusEvt) event).msisdn;
                addurl = ((RepNotifyPushStatusEvt) event).addressUrl;
            }
            postMethod = new HttpPost(addurl);
            postMethod.setHeader("Accept-Language", "zh-cn");
            postMethod.setHeader("User-Agent", "Evvevik_Client");
            postMethod.setHeader("Connection", "close");
            // The push server gets the application id and device ids, but the msisdn header is
            // always empty here.
            postMethod.setHeader("applicationid", applicationid);
            postMethod.setHeader("ostype", "android");
            postMethod.setHeader("msisdn", "");
            postMethod.setHeader("imsi", Global.getGlobal().imsi_);
            postMethod.setHeader("esn", Global.getGlobal().imei_);
            Log.i("pushmai  AllHeaders==" + postMethod.getAllHeaders().toString());
            Log.i("pushmai  esn==" + Global.getGlobal().imei_);
            Log.i("pushmai  imsi_==" + Global.getGlobal().imsi_);
            postMethod.setHeader("Content-Type", "text/xml;charset="
                    + HTTP.UTF_8);
            StringEntity httpEntry = new StringEntity(event.getEventXML(), HTTP.UTF_8);
            postMethod.setEntity(httpEntry);
            response = httpClient.execute(postMethod);
            int statuscode = response.getStatusLine().getStatusCode();
            String rsp;
            if (200 == statuscode) {
                HttpEntity httpEntry_ = response.getEntity();
                // Only register (19) and notify-status (24) replies are read and parsed into a
                // response.
                if (event.getCmdType() == 19
                        || event.getCmdType() == 24) {

                    InputStream is = httpEntry_.getContent();
                    byte[] strByte;
                    byte[] data = new byte[1024];
                    ByteArrayBuffer buf = new ByteArrayBuffer(1024);
                    int n;
                    int receivedlength = 0;
                    while ((n = is.read(data)) != -1) {
                        buf.append(data, 0, n);
                        receivedlength += n;
                    }
                    strByte = buf.toByteArray();
                    responseEvt = buildRspEvent(event.getCmdType());
                    rsp = new String(strByte, HTTP.UTF_8);
                    responseEvt.parserResponse(rsp);
                    // A register response also gets the push type from its request.
                    if (event.getCmdType() == 19) {
                        ((RspRegPushEvt) responseEvt).pushtype = ((RepRegpushServerEvt) event).pushtype;
                    }
                }
            } else {
                responseEvt = buildRspEvent(event.getCmdType());
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_SERVER_ERROR);
                responseEvt.setisValid(false);
            }
        } catch (SocketTimeoutException e) {
            Log.e("HttpManager.doPostPushServerEvent(): SocketTimeoutException ==== "
                    + e.getMessage());
            responseEvt = buildRspEvent(event.getCmdType());
            responseEvt.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
            responseEvt.setisValid(false);

        } catch (UnknownHostException e) {
            Log.e("HttpManager.doPostPushServerEvent(): UnknownHostException ==== "
                    + e.getMessage());
            responseEvt = buildRspEvent(event.getCmdType());
            responseEvt.setDetailMsg(Constants.ERROR_UNKNOWN_SERVER);
            responseEvt.setisValid(false);
        } catch (IOException e) {
            Log.e("HttpManager.doPostPushServerEvent(): IOException ==== " + e.getMessage());
            responseEvt = buildRspEvent(event.getCmdType());
            // An IOException is reported as ERROR_SOCKET_TIMEOUT here.
            responseEvt.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
            responseEvt.setisValid(false);
        } catch (Exception e) {
            Log.e("HttpManager.doPostPushServerEvent(): Exception ==== " + e.getMessage());
            String errorMsg = e.toString();
            responseEvt = buildRspEvent(event.getCmdType());
            if (errorMsg != null && errorMsg.indexOf("timed out") != -1) {
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
            } else {
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_EXCEPT);
            }
            responseEvt.setisValid(false);
        } finally {
            // Aborting the request in finally releases its connection on every path, errors
            // included.
            if (postMethod != null) {
                postMethod.abort();
            }
        }
        return responseEvt;
    }

    /**
     * Builds the UDP payload "esn#imsi#appid#msisdn#maxid" as bytes in the platform default
     * charset. A missing esn is replaced by a fixed literal, and an imsi that is null or the text
     * "null" is left out. The msisdn comes from the global phone number or, failing that, from a
     * RepPushServerEvt. For example esn "E", no imsi, appid "A", phone "P" and maxid "7" give
     * "E##A#P#7". The final cast means the event must be a RepPollEvt.
     */
    private static byte[] setUdpdate(ReqMailEvent event) {
        String esn = Global.getGlobal().imei_;
        if (esn == null || esn.length() == 0) {
            esn = "s00000000000004";
        }
        StringBuffer buffer = new StringBuffer(esn).append("#");

        if (Global.getGlobal().imsi_ != null && !"null".equals(Global.getGlobal().imsi_)) {
            buffer.append(Global.getGlobal().imsi_);
        }
        buffer.append("#").append(Global.getGlobal().appid).append(
                "#");
        if (Global.getGlobal().phoneNum_ == null || "null".equals(Global.getGlobal().phoneNum_)) {
            if (event instanceof RepPushServerEvt) {
                buffer.append(((RepPushServerEvt) event).msisdn);
            }
        } else {
            buffer.append(Global.getGlobal().phoneNum_);
        }
        buffer.append("#").append(((RepPollEvt) event).maxid);
        return buffer.toString().getBytes();
    }

    /**
     * udp
     * @param event
     * @return
     */
    public static RspMailEvent doGetUdp(ReqMailEvent event) {
        // Sends one datagram to the push host and waits up to 90 000 ms for a single reply. It
        // returns null for an unknown host, a timeout or any other exception, and a valid parsed
        // response otherwise.
        HttpGet postMethod = null;
        RspMailEvent responseEvt = null;
        String addurl = "";

        if (event instanceof RepPushServerEvt) {
            addurl = ((RepPushServerEvt) event).addressUrl;
        }
        java.net.DatagramSocket datagramSocket = null;
        try {
            // The HttpGet is never executed; it only parses addressUrl so its host and port can be
            // read.
            postMethod = new HttpGet(addurl);
            java.net.DatagramPacket datagramPacketsent, datagramPacketreceive;
            datagramSocket = new java.net.DatagramSocket();
            datagramSocket.setSoTimeout(90000);
            // A reply longer than 2000 bytes is cut to the buffer size by DatagramSocket.
            byte msgs[] = new byte[2000];
            byte msgr[] = new byte[2000];
            datagramPacketsent = new DatagramPacket(msgs, msgs.length);
            datagramPacketreceive = new DatagramPacket(msgr, msgr.length);

            String result;
            try {

                datagramPacketsent.setAddress(InetAddress.getByName(postMethod.getURI().getHost()));

            } catch (UnknownHostException e) {
                Log.e("HttpManager.doGetUdp(): " + e.getMessage());
                return responseEvt;
            }
            // The UDP port is the URL's port plus 10 000, so port 8080 gives 18 080. A URL without
            // a port gives -1, so the datagram goes to port 9999.
            int post = postMethod.getURI().getPort() + 10000;
            datagramPacketsent.setPort(post);

            datagramPacketsent.setData(setUdpdate(event));
            datagramSocket.send(datagramPacketsent);
            datagramSocket.receive(datagramPacketreceive);
            // 将收到的字节数据转换成字符串
            result = new String(msgr, HTTP.UTF_8);
            // The unused end of the buffer decodes to NUL characters, which trim removes along
            // with surrounding whitespace.
            result = result.trim();

            responseEvt = buildRspEvent(event.getCmdType());
            responseEvt.parserResponse(result);
            responseEvt.setisValid(true);
            System.out.println("服务器返回的数据 ： " + result);
            System.out.println(datagramPacketsent.getAddress());
            datagramSocket.close();
        } catch (Exception e) {
            Log.e("HttpManager.doGetUdp(): " + e.getMessage());
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        return responseEvt;
    }

    /**
     * Sends a GET with device headers, plus maxdocid for poll events, to a push event's URL and
     * parses the reply text. Statuses 200 and 500 both give a valid parsed response; any other
     * status gives an invalid one.
     */
    public static RspMailEvent doGetPushServerEvent(ReqMailEvent event) {
        String applicationid = Global.getGlobal().appid;
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        HttpGet postMethod = null;
        HttpResponse response = null;
        RspMailEvent responseEvt = null;
        String addurl = "";
        try {
            String msisdn = "";
            if (event instanceof RepPushServerEvt) {
                msisdn = ((RepPushServerEvt) event).msisdn;
                addurl = ((RepPushServerEvt) event).addressUrl;
            }
            postMethod = new HttpGet(addurl);
            postMethod.setHeader("Accept-Language", "zh-cn");
            postMethod.setHeader("User-Agent", "Evvevik_Client");
            postMethod.setHeader("Connection", "close");
            postMethod.setHeader("msisdn", "");
            postMethod.setHeader("Content-Type", "text/xml;charset="
                    + HTTP.UTF_8);

            postMethod.setHeader("applicationid", applicationid);
            postMethod.setHeader("ostype", "android");
            Log.i("msisdn---" + msisdn);
            // Only poll events send their maxid as the maxdocid header.
            if (event instanceof RepPollEvt) {
                postMethod.setHeader("maxdocid", ((RepPollEvt) event).maxid);
            }
            postMethod.setHeader("imsi", Global.getGlobal().imsi_);
            postMethod.setHeader("esn", Global.getGlobal().imei_);

            response = httpClient.execute(postMethod);
            int statuscode = response.getStatusLine().getStatusCode();
            String rsp;
            // A 500 reply is read and parsed like a 200 one and marked valid.
            if (200 == statuscode || 500 == statuscode) {
                HttpEntity httpEntry_ = response.getEntity();

                InputStream is = httpEntry_.getContent();
                byte[] strByte;
                byte[] data = new byte[1024];
                ByteArrayBuffer buf = new ByteArrayBuffer(1024);
                int n;
                int receivedlength = 0;
                while ((n = is.read(data)) != -1) {
                    buf.append(data, 0, n);
                    receivedlength += n;
                }
                strByte = buf.toByteArray();
                responseEvt = buildRspEvent(event.getCmdType());
                rsp = new String(strByte, HTTP.UTF_8);
                responseEvt.parserResponse(rsp);
                responseEvt.setisValid(true);
            } else {
                responseEvt = buildRspEvent(event.getCmdType());
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_SERVER_ERROR);
                responseEvt.setisValid(false);
            }
        } catch (SocketTimeoutException e) {
            Log.e("HttpManager.doGetPushServerEvent(): SocketTimeoutException ==== "
                    + e.getMessage());
            responseEvt = buildRspEvent(event.getCmdType());
            responseEvt.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
            responseEvt.setisValid(false);
            // A timeout on the poll command (20) is reported valid, still with the timeout detail,
            // while timeouts on other commands are invalid.
            if (20 == event.getCmdType()) {
                responseEvt.setisValid(true);
            }

        } catch (UnknownHostException e) {
            Log.e("HttpManager.doGetPushServerEvent(): UnknownHostException ==== "
                    + e.getMessage());
            responseEvt = buildRspEvent(event.getCmdType());
            responseEvt.setDetailMsg(Constants.ERROR_UNKNOWN_SERVER);
            responseEvt.setisValid(false);
        } catch (IOException e) {
            Log.e("HttpManager.doGetPushServerEvent(): IOException ==== " + e.getMessage());
            responseEvt = buildRspEvent(event.getCmdType());
            responseEvt.setDetailMsg(Constants.ERROR_IO_EXCEPT);
            responseEvt.setisValid(false);
        } catch (Exception e) {
            Log.e("HttpManager.doGetPushServerEvent(): Exception ==== " + e.getMessage());
            String errorMsg = e.toString();
            responseEvt = buildRspEvent(event.getCmdType());
            if (errorMsg != null && errorMsg.indexOf("timed out") != -1) {
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
            } else {
                responseEvt.setDetailMsg(Constants.ERROR_SOCKET_EXCEPT);
            }
            responseEvt.setisValid(false);
        } finally {
            // Aborting in finally releases the connection whether the request succeeded or failed.
            if (postMethod != null) {
                postMethod.abort();
            }
        }
        return responseEvt;
    }

    /**
     * Shuts down the connection manager of the static httpClient, which the static apkClient also
     * uses until downloadApk replaces it. Requests made through the per-call clients in the
     * methods above are not affected. The flag limits this to the first call on an instance.
     */
    public void cancel() {
        if (canceled == false) {
            canceled = true;
            if (httpClient != null) {
                HttpParams params = httpClient.getParams();
                // The default-proxy parameter is removed from the client's params before the
                // shutdown.
                params.removeParameter("http.route.default-proxy");
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 存放正在连接队列的ID
     */
    public static ArrayList<HttpConnectionQueue> httpqueue;

    /**
     * 设置取消连接的线程ID
     * 
     * @param id
     */
    public static void cancelConnection(long id) {
        // Only marks the entry with this id as cancelled; exceptions are logged, not thrown.
        try {
            HttpManager.cancelHttpQueueById(id);
        } catch (Exception e) {
            Log.e("HttpManager.cancelConnection(): " + e.getMessage());
        }
    }

    /**
     * 根据线程ID 移除connection 队列记录
     * 
     * @param id
     */
    public static void removeHttpQueueById(long id) {
        // Removes the first entry with the given id. Ids of zero or less and a null list are
        // ignored, and a missing id leaves the list unchanged.
        try {
            if (id <= 0 || httpqueue == null) {
                return;
            }

            for (int i = 0; i < httpqueue.size(); i++) {
                HttpConnectionQueue item = httpqueue.get(i);
                if (item != null && item.id_ == id) {// 存在当前ID 则
                    httpqueue.remove(i);
                    item = null;
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("HttpManager.removeHttpQueueById(): " + e.getMessage());
        }
    }

    /**
     * 根据线程ID 取消当前 connection 连接。
     * 
     * @param id
     */
    public static void cancelHttpQueueById(long id) {
        // Sets the canceled_ flag on the first entry with the given id; no connection is closed
        // here. Ids of zero or less, a null list or an id not in the list do nothing.
        if (id <= 0 || httpqueue == null) {
            return;
        }
        for (int i = 0; i < httpqueue.size(); i++) {
            HttpConnectionQueue item = httpqueue.get(i);
            if (item != null && item.id_ == id) {
                item.canceled_ = true;
                return;
            }
        }
        return;
    }

    /**
     * 根据线程ID 获取当前 connection 连接是否已取消。
     * 
     * @param id
     */
    public static boolean getCancelHttpQueueById(long id) {
        // Returns the first matching entry's flag, and false for ids of zero or less, a null list
        // or an id not in the list.
        if (id <= 0 || httpqueue == null) {
            return false;
        }
        for (int i = 0; i < httpqueue.size(); i++) {
            HttpConnectionQueue item = httpqueue.get(i);
            if (item != null && item.id_ == id) {
                return item.canceled_;
            }
        }
        return false;
    }

}
