/*
 * Feeds hand-built HTTP replies into the JSON response classes and checks the fields they expose.
 * reply() wraps a JSON string in a 200 response, optionally gzip-compressed with a matching
 * Content-Encoding header, and each test passes it to init() before reading the parsed getters.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppListRsp;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading the server's JSON replies: gzip bodies, result codes and the check-app flags. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

	/**
	 * Every reply is status 200 with a UTF-8 body, so only the body and the encoding header differ
	 * between cases.
	 */
	static HttpResponse reply(String json, boolean gzip) throws Exception {
		BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		byte[] body = json.getBytes("UTF-8");
		if (gzip) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Closing the gzip stream writes its trailer; the bytes are taken only after that, or
			// the body would be cut short.
			GZIPOutputStream gz = new GZIPOutputStream(out);
			gz.write(body);
			gz.close();
			body = out.toByteArray();
			// The header is added only for the compressed body, so the parser has to choose its
			// decoding from it.
			r.addHeader("Content-Encoding", "gzip");
		}
		r.setEntity(new ByteArrayEntity(body));
		return r;
	}

	@Test
	public void gzipListReplyIsParsed() throws Exception {
		GetAppListRsp rsp = new GetAppListRsp();
		rsp.init(reply("{\"resultcode\":\"0\",\"hasmore\":\"1\",\"applicationinfos\":[{\"appid\":\"crm\",\"appname\":\"客户\","
				+ "\"version\":\"1.2\",\"filesize\":\"2048\",\"apptype\":\"2\",\"starnumber\":\"4\"}]}", true));
		assertTrue(rsp.isOK());
		assertTrue(rsp.isHasMore());
		assertEquals(1, rsp.getAppList().size());
		assertEquals("crm", rsp.getAppList().get(0).appid_);
		assertEquals("客户", rsp.getAppList().get(0).name_);
		// A filesize of "2048" is shown as "2K", that is 2048 / 1024.
		assertEquals("2K", rsp.getAppList().get(0).appSizeDescription_);
	}

	@Test
	public void errorCodeAndMessageAndNonJsonBody() throws Exception {
		BaseJsonResponseMsg failed = new BaseJsonResponseMsg();
		failed.init(reply("{\"resultcode\":\"3\",\"resultmessage\":\"密码错误\"}", false));
		assertFalse(failed.isOK());
		assertEquals("3", failed.getResultcode());
		assertEquals("密码错误", failed.getResultmessage());

		BaseJsonResponseMsg garbage = new BaseJsonResponseMsg();
		// A body that is not JSON must not throw; it leaves the result code empty and isOK false.
		garbage.init(reply("<html>502</html>", false));
		assertFalse(garbage.isOK());
		assertEquals("", garbage.getResultcode());
	}

	@Test
	public void checkAppFlags() throws Exception {
		CheckAppInfoRsp none = new CheckAppInfoRsp();
		// Result code "0" with updateflag "2" is permitted and needs no update.
		none.init(reply("{\"resultcode\":\"0\",\"updateflag\":\"2\"}", false));
		assertTrue(none.isPermit());
		assertTrue(none.isNotNeedUpdate());
		assertFalse(none.isForcedUpdate());

		CheckAppInfoRsp forced = new CheckAppInfoRsp();
		// Result code "1" still counts as OK but is not permitted, and updateflag "1" marks a
		// forced update.
		forced.init(reply("{\"resultcode\":\"1\",\"updateflag\":\"1\",\"latestversion\":\"2.0\"}", false));
		assertTrue(forced.isOK());
		assertFalse(forced.isPermit());
		assertTrue(forced.isForcedUpdate());

		CheckAppInfoRsp refused = new CheckAppInfoRsp();
		// Result code "-1" is not OK.
		refused.init(reply("{\"resultcode\":\"-1\"}", false));
		assertFalse(refused.isOK());
	}
}
