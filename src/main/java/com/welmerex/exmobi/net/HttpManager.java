/*
 * Sends HTTP GET requests and turns a JSON reply into a Response that holds a code and a Token.
 * doGet builds a fresh client from the shared parameters and registers https when the URL needs
 * it. Replies with status 200 go to parseResponse, and other statuses become code -1. A null
 * return means an I/O failure or a body that is not JSON.
 */
package com.welmerex.exmobi.net;

import com.welmerex.exmobi.Response;
import com.welmerex.exmobi.Token;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

class HttpManager {
    private static HttpParams mParams;
    private static SSLSocketFactory mFactory;
    
    static {
        // These settings are shared by every client doGet builds: 60-second connect and read
        // timeouts and an 8 KB socket buffer.
        mParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(
                mParams, 60000);
        HttpConnectionParams.setSoTimeout(
                mParams, 60000);
        HttpConnectionParams.setSocketBufferSize(
                mParams, 8192);       
    }

    private HttpManager() {
    	
    }
    private static void addCommonHeader(HttpGet httpRequest) {
    	httpRequest.setHeader("Accept-Charset", "UTF-8");
    }
    
    static Response doGet(String urlStr) {
    	
    	// Every call creates its own client, so settings never carry over between requests and
    	// two requests running at once never share one.
    	HttpClient mClient = new DefaultHttpClient(mParams);
    	
    	//当地址为https时按默认形式验证
    	if (urlStr.startsWith("https")) {
	        try {
				URL url = new URL(urlStr);
				int port = url.getPort();
		    	// The factory is fetched once, then reused by later https requests.
		    	if (mFactory == null) {
		    		mFactory = SSLSocketFactory.getSocketFactory();
		    	 }
		    	Scheme https = new Scheme("https", mFactory, port);
		    	mClient.getConnectionManager().getSchemeRegistry().register(https);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    	HttpGet httpRequest = new HttpGet(urlStr);
    	addCommonHeader(httpRequest);
        ((DefaultHttpClient) mClient).setCookieStore(null);
        Response response;
        try {
            HttpResponse httpResponse;
            httpResponse = mClient.execute(httpRequest);
            // Only status 200 is parsed. Any other status, including other 2xx codes, yields code
            // -1 and a Token with no access token or expiry.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {        
            	response = parseResponse(httpResponse);               
            } else {
            	Token token = new Token(null);
            	token.setMessage("网络请求失败");
            	token.setExpiresIn(null);
            	response = new Response();
            	response.setCode(-1);
            	response.setToken(token);
            }
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        } finally {
            // This runs on every path, so each per-request client releases its connections.
            mClient.getConnectionManager().shutdown();
        }

        return response;
    }
    
    private static Response parseResponse(HttpResponse httpResponse) {
    	Response response;
    	// errorCode stays 0 when the body has no integer code field.
    	int errorCode = 0;
        StringBuilder resultStr = new StringBuilder();    
        try {
        	// 换成输入流
            InputStream inputStream = httpResponse.getEntity().getContent();
        	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
    		String line;
            // readLine drops line breaks, so a multi-line body is joined with no separators before
            // JSON parsing.
            while ((line = bufferedReader.readLine()) != null) {
                resultStr.append(line);
            }
            // 字符串转json
            JSONObject jsonObject = null;
            try {
    			jsonObject = new JSONObject(resultStr.toString());
    		} catch (JSONException e) {
    			e.printStackTrace();
    			return null;
    		}
            // 获取字段
            String message = null;
            String access_token = null;
            String expiresIn = null;
            // Each field is read separately, so a missing one is printed and left null (or 0 for
            // code) while the others are kept. For example, {"code":0,"message":"ok"} gives a
            // Token whose access token and expiry are null.
            try {
				errorCode = jsonObject.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            try {
            	access_token = jsonObject.getString("access_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            try {
            	message = jsonObject.getString("message");
            } catch (JSONException e) {
				e.printStackTrace();
			}
            try {
            	expiresIn = jsonObject.getString("expiresIn");
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            Token token = new Token(access_token);
            token.setMessage(message);
            token.setExpiresIn(expiresIn);
            response = new Response();
            response.setCode(errorCode);
            response.setToken(token);
            
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
