/*
 * Keeps one TCP socket to the push server and frames every outgoing message as a two-byte
 * big-endian total length, one command byte and a body. buildConnection resolves host and port,
 * connects, sets the read timeout and immediately sends the device identity under command "F".
 * sendMsg and MessageConfirm encrypt their text with KAesUtil before framing; receiveMsg decrypts
 * every body except those under command "A". Write failures in sendMsg and any read failure close
 * everything through release and post EVENT_CONNECTION_RESET to the parent Handler. That Handler
 * is also cast to TCPPushEventHandler to look up the host, and only sendMsg is synchronized.
 */
package com.welmerex.evvevik.service;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * 对Socket 连接对象的封装，负责建立 socket 连接，接收、发送数据等
 * 
 */
public class TCPPushConnection {

    private Socket mSocket;

    private OutputStream mOutputStream;

    /**
     * Public so the event handler can poll available() before calling receiveMsg; it is null until
     * buildConnection succeeds and again after release.
     */
    public InputStream mInputStream;

    /**
     * Receives EVENT_CONNECTION_RESET; buildConnection casts it to TCPPushEventHandler, so any
     * other Handler type makes connecting fail with a caught ClassCastException and a false
     * result.
     */
    Handler mParent;

    TCPPushConnection(Handler parent) {
        mParent = parent;
    }

    public boolean buildConnection(Context c) {
        try {
            String tcpPushHost = ((TCPPushEventHandler) mParent).getTcpPushHost(c);
            if (tcpPushHost == null || tcpPushHost.trim().length() == 0) {
                return false;
            }
            int port = TCPPushConfig.PORT;
            // The host string may carry its own port: "host:9000" connects to 9000, a non-numeric
            // port falls back to 8002 through parseToInt, and a bare host uses TCPPushConfig.PORT.
            String[] pushTcpUrl = tcpPushHost.split(":");
            tcpPushHost = pushTcpUrl[0];
            int tcpPort = pushTcpUrl.length > 1 ? Utils.parseToInt(pushTcpUrl[1],
                    8002) : port;
            mSocket = new Socket();
            Log.i("TCPPUSH===receiveMsg,buildConnection===="+tcpPushHost+":"+tcpPort);
            Log.debugMessage("xpush---TCPPUSH===receiveMsg,buildConnection===="+tcpPushHost+":"+tcpPort);
            SocketAddress socketAddress = new InetSocketAddress(tcpPushHost,
                    tcpPort);
            // A refused or slow connect throws here and is reported as false by the catch below,
            // leaving the streams unset.
            mSocket.connect(socketAddress, TCPPushConfig.CONNECT_TIMEOUT);
            mSocket.setReceiveBufferSize(4096);

            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
            // From here each blocking read waits at most RECEIVE_TIMEOUT and then throws
            // SocketTimeoutException, which receiveMsg treats apart from other errors.
            mSocket.setSoTimeout(TCPPushConfig.RECEIVE_TIMEOUT);
            // The login frame goes out before true is returned; sendMsg reports its own failures
            // through EVENT_CONNECTION_RESET instead of throwing, so buildConnection still returns
            // true when this send fails.
            sendMsg(getTCPPushclientID(c), "F");
        } catch (Exception e) {
            e.printStackTrace();
            Log.debugMessage("xpush---TCPPUSH===buildConnection,connect fail===="+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 发送消息给客户端, 消息格式如下：
     * 
     * message length + message code + message content (2byte + 1byte + n byte)
     */
    public synchronized void sendMsg(String msg, String cmdCode) {
        Log.debugMessage("xpush---TCPPUSH===sendMsg===="+msg);
        byte[] line;
        if (mOutputStream == null) {
            return;
        }
        try {
			// The text is encrypted with a fixed key string; a null result counts as an encryption
			// failure and drops the connection so the handler logs in again.
			line = KAesUtil.encrypt("YOUR_AES_KEY_16B".getBytes("UTF-8"), msg.getBytes("UTF-8"));
			 if (line == null) {
		            // 如果是加密出错，直接把 socket关闭，等待重新登录
		            release();
		            mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
		            return;
		        }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.debugMessage("xpush---TCPPUSH===sendMsg===="+e.getMessage());			
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Log.debugMessage("xpush---TCPPUSH===sendMsg===="+e.getMessage());			
			return;
		}
       
        try {
            // The length prefix counts the whole frame, including its own two bytes and the
            // command byte: a 32-byte ciphertext gives cont 35, written as 0x00 0x23.
            int cont = line.length + 3;
            byte[] contByte = int2Byte(cont);
            // Only the first byte of cmdCode is sent, so callers pass single ASCII letters such as
            // "F".
            byte[] cmdCodeByte = cmdCode.getBytes();
            byte[] destByte = new byte[cont];
            destByte[0] = contByte[0];
            destByte[1] = contByte[1];
            destByte[2] = cmdCodeByte[0];
            for(int j=3;j<cont;j++){
                 destByte[j] = line[j-3];
            }
            mOutputStream.write(destByte);
            mOutputStream.flush();
        } catch (Exception e) {
            // A failed write leaves the stream state unknown, so the socket is closed and the
            // handler is told to reconnect.
            release();
            Log.debugMessage("xpush---TCPPUSH===sendMsg===="+e.getMessage());
            // Message本身发错错误或者Socket连接出错
            mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
        }
    }

    /**
     * 关闭连接的输入输出流，并关闭 socket连接
     */
    public void release() {
        // Each close is tried on its own with its exception ignored, so one failing close does not
        // stop the rest; the nulled fields then make sendMsg and MessageConfirm return early and
        // receiveMsg report a reset.
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (Exception e) {
            }
        }
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (Exception e) {
            }
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (Exception e) {
            }
        }
        mSocket = null;
        mInputStream = null;
        mOutputStream = null;
    }

    /**
     * 服务器端发送的消息 字节详细：第0-1个字节是数据长度，第三个字节是标识，剩下的都是数据
     * String[0]是服务器发来的数据，String[1]存储的是字符串消息的命令字
     */
    public String[] receiveMsg() {
        if (mInputStream == null) {
            release();
            mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
            return null;
        }
        // Separates a timeout while waiting for a new frame, which is normal and just returns
        // null, from a timeout after the first byte arrived, which leaves the stream mid-frame and
        // forces a reset.
        boolean inFrame = false;
        try {
            mSocket.setSoTimeout(TCPPushConfig.RECEIVE_TIMEOUT);
            String[] ss = new String[2];
            DataInputStream input = new DataInputStream(mInputStream);
            // read returns -1 when the server has closed the stream; turning that into an
            // IOException routes it to the reset handler below.
            int first = input.read();
            if (first < 0) {
                throw new IOException("end of stream");
            }
            inFrame = true;
            // Big-endian length from the first byte and the next unsigned byte: 0x00 0x23 gives
            // 35, so 32 body bytes follow the command byte; a first byte of 0x80 or more makes the
            // short negative and fails the check below.
            short length = (short) ((first << 8) | input.readUnsignedByte());// 前两个字节得到长度
            // Anything under 3 cannot even hold the length and command bytes, and rejecting it
            // keeps the content array size from going negative.
            if (length < 3) {
                throw new IOException("invalid message length: " + length);
            }
            byte[] code = new byte[1];
            code[0] = (byte) input.read();  // 后一个字节得到命令字
            
            byte[] content = new byte[length - 3];
            
            // Blocks until the whole body is in or the socket timeout fires; a timeout here has
            // inFrame set and so resets the connection.
            input.readFully(content , 0 , length - 3);
            // Command "A" bodies arrive as plain UTF-8 text; every other command is decrypted with
            // the same key used for sending.
            if("A".equalsIgnoreCase(new String(code, "UTF-8"))){
                ss[0] = new String(content, "UTF-8");
                ss[1] = new String(code, "UTF-8");
                Log.debugMessage("不解密，服务器端返回过来的是: "+ss[0]);
                Log.debugMessage("不解密，服务器端返回命令码: "+new String(code, "UTF-8"));
            }else{
                ss[0] = new String(KAesUtil.decrypt("YOUR_AES_KEY_16B".getBytes("UTF-8"), content), "UTF-8");
                ss[1] = new String(code, "UTF-8");
                Log.debugMessage("服务器端返回过来的是: "+ss[0]);
                Log.debugMessage("服务器端返回过来的命令码: "+new String(code, "UTF-8"));
            }
            return ss;

        } catch (SocketTimeoutException e) {
            if (inFrame) {
                release();
                mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
            }
            return null;
        } catch (Exception e) {
            Log.debugMessage("xpush---TCPPUSH===receiveMsg,Read fail===="+e.getMessage());
            android.util.Log.e("TCPPush", "read fail ", e);
            release();
            mParent.sendEmptyMessage(TCPPushEventHandler.EVENT_CONNECTION_RESET);
            return null;
        }
    }

    /**
     * int to byte[]
     * 
     * @param intNum
     *            just int
     * @param n
     *            byte数组的长度
     */
    public byte[] intToNByte(int intNum, int n) {
        // Little-endian, lowest byte first: intToNByte(0x0102, 2) gives {0x02, 0x01}.
        byte[] nByte = new byte[n];
        for (int i = 0; i < nByte.length; i++) {
            nByte[i] = (byte) (((intNum >> (i * 8)) & 0xFF));
        }
        return nByte;
    }

    /**
     * Encodes the low 16 bits big-endian, the order receiveMsg reads them back: 300 becomes {0x01,
     * 0x2C}, and bits above the 16th are dropped.
     */
    public byte[] int2Byte(int number) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)(number >> (1 - i) * 8 & 0xff);
        }
        return bytes;
    }

    /**
     * 向服务器确认，消息已经接收，请删除
     * 
     * @param msgID
     */
    public boolean MessageConfirm(String msgID) {
        // Returns true only after the confirmation frame is written and flushed; unlike sendMsg,
        // failures here neither release the socket nor post a reset.
        boolean flag = false;
        byte[] line;
        if (mOutputStream == null) {
            return flag;
        }
        // The message id is prefixed with "$", encrypted, and sent under command "C".
        String ID = "$" + msgID;
        try {			
            line = KAesUtil.encrypt("YOUR_AES_KEY_16B".getBytes("UTF-8"), ID.getBytes("UTF-8"));
            if (line == null) {
                return flag;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            return flag;
        } catch (Exception e) {
            e.printStackTrace();

            return flag;
        }
        try {
            int cont = line.length + 3;
            byte[] contByte = int2Byte(cont);
            byte[] cmdCodeByte = "C".getBytes();
            byte[] destByte = new byte[cont];
            destByte[0] = contByte[0];
            destByte[1] = contByte[1];
            destByte[2] = cmdCodeByte[0];
            for (int j = 3; j < cont; j++) {

                destByte[j] = line[j - 3];
            }
            Log.debugMessage("xpush---TCPPUSH===MessageConfirm===="+ID);
            mOutputStream.write(destByte);
            mOutputStream.flush();
            flag = true;
        } catch (Exception e) {

            return flag;
        }
        return flag;
    }

    /**
     * user info sent to the server after connecting
     */
    public String getTCPPushclientID(Context c) {

        // Builds the login payload IMEI|IMSI|phone|package|wifi|cmcc; a null IMEI or IMSI becomes
        // an empty field, so there are always six fields, and a SecurityException from the
        // platform ends up in buildConnection's catch.
        TelephonyManager tmManager = (TelephonyManager)         c.getSystemService(Context.TELEPHONY_SERVICE);
        String imei_ = tmManager.getDeviceId();
           if(imei_ == null)
               imei_ = "";
        String phoneNum_ = "";
        // The phone number is read only once the global config is loaded; otherwise that field
        // stays empty.
        if (Global.getGlobal().getConfig() != null) 
            phoneNum_ = Global.getGlobal().phoneNum_;
        
        String imsi_ = tmManager.getSubscriberId();
        if(imsi_ == null)
            imsi_ = "";
      
        return       
        imei_+ "|" + imsi_+ "|" + phoneNum_ + "|" + c.getPackageName()
                + "|wifi|cmcc";
    }
}
