/*
 * Builds the header of an outgoing mail (sender, recipients, subject, body, attachment list,
 * reference ids and send options) in two forms. getEventXML returns it as a string. getFileEntity
 * writes a slightly different version to an upload file and wraps that file for posting.
 * setMailInfo must be called before either builder for the message fields to appear, and it may
 * add the sender to the cc list depending on a global policy. setSendtype and setMaillimittime
 * only change the trailing send-option elements.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.store.AttchmentInfo;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.FileEntity;

public class ReqSetmailHeadEvt extends ReqMailEvent {

	private String gaccount = "";
	private String gpassword = "";
	private String gmailaccount = "";
	/**
	 * This is the same SentMessageInfo object the caller passed in, so the cc change made in
	 * setMailInfo is visible to the caller as well.
	 */
	private SentMessageInfo ginfo = null;
	/**
	 * When null, no mailext element is written. Otherwise the value goes into the limittime
	 * attribute unescaped.
	 */
	private String maillimittime = null;
	private int sendtype = 1;
	/**
	 * When true, both builders also emit ginfo.referenceid as a mailuid element.
	 */
	private boolean gishasorigermail = false;//是否转发原邮件
	

	/**
	 * version is accepted but not stored.
	 */
	public ReqSetmailHeadEvt(String version, String account, String password,
			String mailaccount,boolean ishasorigermail) {
		super(ReqMailEvent.SETMAILHEAD_EVENT);
		gaccount = account;
		gpassword = password;
		gmailaccount = mailaccount;
		gishasorigermail = ishasorigermail;
	}

   /**
     * <设置邮件发送方式>
     * @param sendtype
     */
    public void setSendtype(int sendtype){
    	this.sendtype = sendtype;
    }
    
    /**
     * <设置邮件延迟发送的时长>
     * @param time
     */
    public void setMaillimittime(String time){
    	this.maillimittime = time;
    }
    

	/**
	 * Copies of the cc list are made only when the sentme policy value is "1", compared without
	 * case. The copy is one slot longer than the current cc list. If no existing cc entry contains
	 * ginfo.from as a substring, the sender fills the last slot and the new array replaces
	 * ginfo.cc. Example: cc = ["a@x", "Me <me@x>"] and from = "me@x" gives hasown true, so cc is
	 * left unchanged. A null cc with the policy on becomes [from].
	 */
	public void setMailInfo(SentMessageInfo info) {
		ginfo = info;
		String aotusyc = Global.getGlobal().mailPolicy
				.get(AppConstants.sentme);
		boolean senttome = false;
		if (aotusyc != null && aotusyc.trim().length() > 0) {
			senttome = "1".equalsIgnoreCase(aotusyc) ? true : false;// 0:不抄给自己 ;1:抄给自己
		}
		if (senttome) {
			boolean hasown = false;// 是否已经抄给自己
			String[] cclist = new String[ginfo.cc != null ? ginfo.cc.length + 1
					: 1];
			int i = 0;
			if (ginfo.cc != null) {
				for (String adds : ginfo.cc) {
					cclist[i] = adds;
					if (adds.contains(ginfo.from)) {
						hasown = true;
					}
					i++;
				}
			}
			if (!hasown) {
				// The last index equals the old length, which is the one slot left empty by the
				// copy loop.
				cclist[ginfo.cc != null ? ginfo.cc.length : 0] = ginfo.from;
				ginfo.cc = cclist;
			}
		}
	}

	public SentMessageInfo getMailInfo() {
		return ginfo;
	}

	@Override
	public String getEventXML() {
		String mailaccount = gmailaccount;
		int indexleft = mailaccount.indexOf("<");
		if (indexleft > -1) {
			if (indexleft > 0) {
				mailaccount.substring(0, indexleft);
			}
			int indexright = mailaccount.indexOf(">");
			if (indexright > indexleft + 1) {
				mailaccount = mailaccount.substring(indexleft + 1, indexright);
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("<password>").append(gpassword).append("</password>");
		sb.append("<mailaccount><![CDATA[").append(mailaccount)
				.append("]]></mailaccount>");
		// All message elements depend on setMailInfo having supplied ginfo. Without it, only the
		// credentials and send options are written.
		if (ginfo != null) {
			sb.append("<to>")
					.append(Utils.escapexml(Utils
							.antSplitStr(ginfo.to, ',')))
					.append("</to>");
			sb.append("<cc>")
					.append(Utils.escapexml(Utils
							.antSplitStr(ginfo.cc, ',')))
					.append("</cc>");
			sb.append("<bcc>")
					.append(Utils.escapexml(Utils
							.antSplitStr(ginfo.mcc, ',')))
					.append("</bcc>");
			sb.append("<priority>").append(ginfo.priority).append("</priority>");
			sb.append("<readreply>").append(ginfo.readreply)
					.append("</readreply>");
			// The subject and body go inside CDATA as they are. The recipient lists, by contrast,
			// pass through Utils.escapexml.
			sb.append("<subject><![CDATA[").append(ginfo.subject)
					.append("]]></subject>");
			sb.append("<mailbody><![CDATA[").append(ginfo.mailbody)
					.append("]]></mailbody>");
			// The attachments element is omitted for a null or empty list. Each attachment is an
			// empty element whose attributes carry the id, size and escaped file name.
			if (ginfo.attchments != null && ginfo.attchments.size() > 0) {
				sb.append("<attchments>");
				for (int i = 0; i < ginfo.attchments.size(); i++) {
					AttchmentInfo attach = ginfo.attchments.get(i);
					sb.append("<attchment attchid=\"").append(attach.attchid)
							.append("\"");
					sb.append(" filesize=\"").append(attach.filesize)
							.append("\"");
					sb.append(" filename=\"").append(Utils.escapexml(attach.filename))
							.append("\">");
					sb.append("</attchment>");
				}
				sb.append("</attchments>");
			}
			// A null referenceid is appended here as the text "null". getFileEntity writes an
			// empty element in that case instead.
			sb.append("<referenceid>").append(ginfo.referenceid)
					.append("</referenceid>");
			sb.append("<messageid>").append(ginfo.messageid)
			.append("</messageid>");
		}
		
		if(gishasorigermail){
			sb.append("<mailuid>").append(ginfo.referenceid).append("</mailuid>");
		}
		
		// 定时发送功能
		sb.append("<sendtype>").append(sendtype).append("</sendtype>");
		// 延迟发送功能
		if (maillimittime != null) {
			sb.append("<mailext>");
			sb.append("<limitmail limittime=\"" + maillimittime + "\"/>");
			sb.append("</mailext>");
		}
		sb.append("</evvevik>");
		xmlContent = sb.toString();
		return xmlContent;
	}
	
	@Override
	public FileEntity getFileEntity() {
		FileEntity temp = null;
		File upfile = FileUtil.createFile(Global.mSdCardPath
				+ AppConstants.attachLocation+"/uploadfile", true);
		// The same charset is used to encode the bytes and is declared in the entity's content
		// type.
		String encoding = "UTF-8";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(upfile);
			
			  String mailaccount = gmailaccount;
                String mailfrom = gmailaccount;
                Log.i("from mailaccount = " + mailfrom);
              int indexleft = mailaccount.indexOf("<");
              if (indexleft > -1) {
                  int indexright = mailaccount.indexOf(">");
                  if (indexright > indexleft + 1) {
                      mailaccount = mailaccount.substring(indexleft + 1, indexright);
                  }
              }

              StringBuffer sb = new StringBuffer();
              sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
              sb.append("<evvevik version=\"").append("V1.1").append("\">");
              sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
              sb.append("<password>").append(gpassword).append("</password>");
              sb.append("<mailaccount><![CDATA[").append(mailaccount)
                      .append("]]></mailaccount>");
              sb.append("<from><![CDATA[").append(mailfrom)
                      .append("]]></from>");
              out.write(sb.toString().getBytes(encoding));
              sb.delete(0, sb.length());
			if (ginfo != null) {
				sb.append("<to>")
						.append(Utils.escapexml(Utils.antSplitStr(ginfo.to, ',')))
						.append("</to>");
				sb.append("<cc>")
						.append(Utils.escapexml(Utils.antSplitStr(ginfo.cc, ',')))
						.append("</cc>");
				sb.append("<bcc>")
						.append(Utils.escapexml(Utils
								.antSplitStr(ginfo.mcc, ',')))
						.append("</bcc>");
				sb.append("<priority>").append(ginfo.priority)
						.append("</priority>");
				sb.append("<readreply>").append(ginfo.readreply)
						.append("</readreply>");
				sb.append("<subject><![CDATA[").append(ginfo.subject)
						.append("]]></subject>");
				// 发送文本有特殊的结构，因此现将邮件正文进行编码传输
				sb.append("<mailbody>").append(Utils.base64Encode(ginfo.mailbody))
						.append("</mailbody>");
				out.write(sb.toString().getBytes(encoding));
				sb.delete(0, sb.length());
				if (ginfo.attchments != null && ginfo.attchments.size() > 0) {
					sb.append("<attchments>");
					for (int i = 0; i < ginfo.attchments.size(); i++) {
						AttchmentInfo attach = ginfo.attchments.get(i);
						sb.append("<attchment attchid=\"")
								.append(attach.attchid).append("\"");
						sb.append(" filesize=\"").append(attach.filesize)
								.append("\"");
						sb.append(" filename=\"").append(Utils.escapexml(attach.filename))
								.append("\">");
						sb.append("</attchment>");
					}
					sb.append("</attchments>");
					out.write(sb.toString().getBytes(encoding));
					sb.delete(0, sb.length());
				}
				// A null referenceid becomes an empty element rather than the text "null".
				if (ginfo.referenceid == null) {
					sb.append("<referenceid>").append("</referenceid>");
				} else {
					sb.append("<referenceid>").append(ginfo.referenceid)
							.append("</referenceid>");
				}
				sb.append("<messageid>").append(ginfo.messageid)
						.append("</messageid>");
				out.write(sb.toString().getBytes(encoding));
				sb.delete(0, sb.length());
			}

			if(gishasorigermail){
				sb.append("<mailuid>").append(ginfo.referenceid).append("</mailuid>");
			}
			
			// 定时发送功能
			sb.append("<sendtype>").append(sendtype).append("</sendtype>");
			// 延迟发送功能
			if (maillimittime != null) {
				sb.append("<mailext>");
				sb.append("<limitmail limittime=\"" + maillimittime + "\"/>");
				sb.append("</mailext>");
			}
			sb.append("</evvevik>");
			out.write(sb.toString().getBytes(encoding));
			sb.delete(0, sb.length());
			
		} catch (Exception e) {
			
			temp = null;
			return temp;
		}finally{
			if(out != null){
				try {
					out.close();
				}catch (IOException e) {
				}
			}
			out = null;
		}
		// On success the entity is typed "multipart/form-data;charset=UTF-8". If the file is
		// missing or is a directory, null is returned.
		if (upfile != null && upfile.exists() && !upfile.isDirectory()) {
			temp = new FileEntity(upfile, "multipart/form-data;charset="
                    + encoding);
		}
		return temp;
	}

	
}
