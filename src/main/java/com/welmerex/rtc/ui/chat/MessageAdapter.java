/*
 * Backs a chat list view with one ordered list that holds both chat messages and time-bar entries,
 * oldest at index 0 and newest at the end. History batches are prepended with addListToTop and new
 * batches are appended with addListToBottom; each adds a time bar wherever
 * DateUtil.needDisplayTime says one is needed. addNewMsgs first removes this user's pending local
 * copies that match an incoming message by localseq. getItemType turns each entry into a
 * RenderType ordinal from its sender and content type. getView uses that ordinal to pick a render
 * helper, marks incoming messages read, loads avatars and sets up resending on the failure marker.
 * As a download listener, it sends a notice to one-to-one dialogs when a file download succeeds.
 */
package com.welmerex.rtc.ui.chat;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.common.components.fileselector.FileHelper;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.DocumentDownloadListener;
import com.welmerex.rtc.service.store.DocumentTransferStatus;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.ui.chat.item.AudioRenderView;
import com.welmerex.rtc.ui.chat.item.DocRenderView;
import com.welmerex.rtc.ui.chat.item.ImageRenderView;
import com.welmerex.rtc.ui.chat.item.LocationRenderView;
import com.welmerex.rtc.ui.chat.item.RenderType;
import com.welmerex.rtc.ui.chat.item.SystemNoticeRenderView;
import com.welmerex.rtc.ui.chat.item.TextRenderView;
import com.welmerex.rtc.ui.chat.item.TimeRenderView;
import com.welmerex.rtc.ui.chat.item.VideoRenderView;
import com.welmerex.rtc.ui.chat.item.holder.BaseHolder;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.welmerex.rtc.ui.widget.msg.StringUtils;
import com.welmerex.rtc.utils.DateUtil;
import com.welmerex.rtc.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter implements
		DocumentDownloadListener {
	private static final String TAG = "MessageAdapter";
	/**
	 * Single source of rows for getCount, getItem and getView; time-bar entries sit in it as
	 * TimeRenderView.TimeBarMsg objects right before the message they introduce.
	 */
	private List<IMCommNormalMessage> mMsgList = new ArrayList<IMCommNormalMessage>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Avatar options: the same default icon for failure, loading and empty URI, memory cache only,
	 * no disk cache, and a circular crop.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(
					ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.implugin_icon_default"))
			.showImageOnLoading(
					ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.implugin_icon_default"))
			.showImageForEmptyUri(
					ResManager.getInstance().getResourcesIdentifier(
							"R.drawable.implugin_icon_default"))
			.cacheInMemory(true).cacheOnDisk(false)
			.displayer(new CircleBitmapDisplayer()).build();
	/**
	 * Hosting chat component; the download callback reads the current dialog key from it.
	 */
	private FHImChatComponentRelativeLayout ctx;

	public MessageAdapter(FHImChatComponentRelativeLayout ctx) {
		this.ctx = ctx;
	}

	public FHImChatComponentRelativeLayout getContext() {
		return ctx;
	}

	/**
	 * Unlike clearMsgs, this does not call notifyDataSetChanged, so the caller must refresh the
	 * list before the view reads it again.
	 */
	public void clearData() {
		if (mMsgList != null) {
			mMsgList.clear();
		}
	}

	/**
	 * curMsg only acts as a gate: if it is not in the list the result is empty, otherwise every
	 * successfully loaded image in the whole list is returned in list order.
	 */
	public List<IMCommNormalMessage> getImageMsgList(
			IMCommNormalMessage curMsg) {
		List<IMCommNormalMessage> result = new ArrayList<IMCommNormalMessage>();
		int curIndex = mMsgList.indexOf(curMsg);
		if (curIndex >= 0) {
			for (int i = 0; i < mMsgList.size(); i++) {
				Object item = mMsgList.get(i);
				if (item instanceof IMCommNormalMessage) {
					IMCommNormalMessage msg = (IMCommNormalMessage) item;

					// 类型2为图片消息
					if (ContentParser.getMimeType(msg) == ContentParser.MIME_IMAGE
							&& msg.loadingStatus == IMCommNormalMessage.LOADSTATUS_SUCCESS)
						result.add(msg);
				}
			}
		}
		return result;
	}

	/**
	 * 获取列表末尾的消息
	 */
	public IMCommNormalMessage getTopMsgEntity() {
		// Returns the last entry, which is the newest one appended, or null when the list is
		// empty.
		return mMsgList.size() <= 0 ? null : mMsgList.get(mMsgList.size() - 1);
	}

	/**
	 * 获取所有消息中最大的msgid
	 */
	public long getMaxMsgId() {
		// Starts at 0, so 0 comes back when no settled message has a positive id; for example, ids
		// 5, 9 (still sending) and 7 give 7.
		long maxId = 0;
		for (IMCommNormalMessage msg : mMsgList) {
			// 正在发送的消息不参与比较
			if (msg.sendingStatus != IMCommNormalMessage.SEND_SENDING && msg.msgid > maxId)
				maxId = msg.msgid;
		}
		return maxId;
	}

	/**
	 * 获取所有消息中最小的msgid
	 */
	public long getMinMsgId() {
		// Starts at Long.MAX_VALUE, which is returned when no entry qualifies; ids of 0 and
		// messages still sending are skipped, so ids 0, 12 and 8 give 8.
		long minId = Long.MAX_VALUE;
		for (IMCommNormalMessage msg : mMsgList) {
			if (msg.sendingStatus != IMCommNormalMessage.SEND_SENDING && msg.msgid != 0
					&& msg.msgid < minId)
				minId = msg.msgid;
		}
		return minId;
	}

	/**
	 * 清空列表中的消息
	 * 
	 */
	public void clearMsgs() {
		mMsgList.clear();
		notifyDataSetChanged();
	}

	public void insertHistoryList(List<IMCommNormalMessage> historyList) {
		addListToTop(historyList);
	}

	/**
	 * Returns the matching message, not its index. A localseq of 0 never matches.
	 */
	private IMCommNormalMessage findSendingMsgIndex(long localseq) {
		int cnt = 0;
		if (localseq != 0) {
			int myIm = IMStoreService.instance.getMyImNo();
			// Walks backward from the newest entry and stops after 50 entries, time bars included,
			// so an older pending copy is not found.
			for (int i = mMsgList.size() - 1; i >= 0 && cnt < 50; --i, ++cnt) {
				IMCommNormalMessage msg = mMsgList.get(i);
				// Only this user's own messages can be pending local copies, so a message from
				// another sender with the same localseq is never picked.
				boolean isMine = msg.sender == myIm ? true : false;
				if (isMine && msg.localseq == localseq)
					return msg;
			}
			return null;
		}
		return null;
	}

	/**
	 * Removes the local pending copy of each incoming message that carries a localseq, so the copy
	 * from the server takes its place at the bottom instead of appearing twice.
	 */
	public void addNewMsgs(List<IMCommNormalMessage> msgs) {
		List<IMCommNormalMessage> removeSending = new ArrayList<IMCommNormalMessage>(
				16);
		for (IMCommNormalMessage msg : msgs) {
			if (msg.localseq != 0) {
				IMCommNormalMessage sendingMsg = findSendingMsgIndex(msg.localseq);
				if (sendingMsg != null) {
					removeSending.add(sendingMsg);
				}
			}
		}
		// The copies are collected first and removed afterwards, so the backward scans all run
		// against the unchanged list; List.remove(Object) removes the first equal element.
		for (IMCommNormalMessage removed : removeSending) {
			mMsgList.remove(removed);
		}
		addListToBottom(msgs);
	}

	/**
	 * Appended without a time-bar check, so no time bar is added for a message that is being sent.
	 */
	public void addSendingMsg(IMCommNormalMessage msg) {
		mMsgList.add(msg);
		notifyDataSetChanged();
	}

	/**
	 * 在mMsgList的头部添加一个list
	 * 
	 * @param historyList
	 */
	private void addListToTop(List<IMCommNormalMessage> historyList) {
		// Empty or null batches leave the list and the view untouched.
		if (historyList == null || historyList.size() <= 0) {
			return;
		}

		ArrayList<IMCommNormalMessage> chatList = new ArrayList<IMCommNormalMessage>();
		// The gaps are judged only inside the batch, starting from 0: for times 100 and 130,
		// needDisplayTime is asked about (0,100) and then (100,130), and the entry already at the
		// top is never consulted.
		int preTime = 0;
		for (IMCommNormalMessage msg : historyList) {
			int nextTime = msg.time;
			boolean needTimeBubble = DateUtil.needDisplayTime(preTime, nextTime);
			if (needTimeBubble) {
				TimeRenderView.TimeBarMsg timebar = new TimeRenderView.TimeBarMsg();
				timebar.time = nextTime;
				chatList.add(timebar);
			}
			preTime = nextTime;
			chatList.add(msg);
		}
		// Inserting at index 0 keeps the batch's own order ahead of the existing entries.
		mMsgList.addAll(0, chatList);
		notifyDataSetChanged();
	}

	/**
	 * 在mMsgList的尾部添加一个list
	 * 
	 * @param msgs
	 */
	private void addListToBottom(List<IMCommNormalMessage> msgs) {
		if (msgs == null || msgs.size() <= 0) {
			return;
		}
		ArrayList<IMCommNormalMessage> chatList = new ArrayList<IMCommNormalMessage>();
		int preTime = 0;
		// Starts the gap check from the current last entry, so time bars continue correctly across
		// successive appends.
		if (mMsgList.size() > 0) {
			IMCommNormalMessage lastMsg = mMsgList.get(mMsgList.size() - 1);
			preTime = lastMsg.time;
		}
		for (IMCommNormalMessage msg : msgs) {
			int nextTime = msg.time;
			boolean needTimeBubble = DateUtil.needDisplayTime(preTime, nextTime);
			if (needTimeBubble) {
				TimeRenderView.TimeBarMsg timebar = new TimeRenderView.TimeBarMsg();
				timebar.time = nextTime;
				chatList.add(timebar);
			}
			preTime = nextTime;
			chatList.add(msg);
		}
		mMsgList.addAll(chatList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMsgList == null ? 0 : mMsgList.size();	
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of RenderType constants, because getItemType returns ordinals and
		// ListView only recycles a view into a row of the same type.
		return RenderType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		IMCommNormalMessage obj = mMsgList.get(position);
		return getItemType(obj);
	}

	/**
	 * Deletes the local file behind a message according to its render type: the image by its hash
	 * path, the voice by its media path, the document by its transfer-status path, and the short
	 * video by msg.localpath. Text, location, notice and time-bar entries have no file. The result
	 * of File.delete is ignored.
	 */
	public void delMessageFile(IMCommNormalMessage msg) {
		int typeIndex = getItemType(msg);
		RenderType renderType = RenderType.values()[typeIndex];
		if (renderType == RenderType.MESSAGE_TYPE_MINE_TETX) {
			// 发送的文字消息
		} else if (renderType == RenderType.MESSAGE_TYPE_MINE_IMAGE
				|| renderType == RenderType.MESSAGE_TYPE_OTHER_IMAGE) {
			ImageContent imageContent = ContentParser.getImage(msg);
			String imagePath = IMStoreService.instance
					.getImageStorePath(imageContent.hash);
			if (StringUtils.areNotEmpty(imagePath)) {
				File file = new File(imagePath);
				if (file.exists()) {
					file.delete();
				}
			}

		} else if (renderType == RenderType.MESSAGE_TYPE_MINE_AUDIO
				|| renderType == RenderType.MESSAGE_TYPE_OTHER_AUDIO) {
			String fileId = ContentParser.getVoice(msg).hash;
			String filePath = IMStoreService.instance
					.getMediaStorePath(fileId);
			if (StringUtils.areNotEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
		} else if (renderType == RenderType.MESSAGE_TYPE_MINE_DOC
				|| renderType == RenderType.MESSAGE_TYPE_OTHER_DOC) {
			DocumentContent doc = ContentParser.getDocument(msg);
			DocumentTransferStatus status = IMStoreService.instance
					.getDocTransferStatus(doc.fileid);
			if (StringUtils.areNotEmpty(status.localfilepath)) {
				File file = new File(status.localfilepath);
				if (file.exists()) {
					file.delete();
				}
			}

		} else if (renderType == RenderType.MESSAGE_TYPE_MINE_VIDOE
				|| renderType == RenderType.MESSAGE_TYPE_OTHER_VIDOE) {
			DocumentContent doc = ContentParser.getDocument(msg);
			IMStoreService.instance.getDocTransferStatus(doc.fileid);
			String shortViewPath = "";
			if (!StringUtils.isEmpty(msg.localpath)) {
				shortViewPath = msg.localpath;
			}
			if (StringUtils.areNotEmpty(shortViewPath)) {
				File file = new File(shortViewPath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Falls back to MESSAGE_TYPE_INVALID, which getView draws with the notice renderer.
	 */
	public int getItemType(IMCommNormalMessage obj) {
		int retVal = RenderType.MESSAGE_TYPE_INVALID.ordinal();
		// Checked first because a time bar is itself an IMCommNormalMessage and would otherwise be
		// classified by its content type.
		if (obj instanceof TimeRenderView.TimeBarMsg) {
			retVal = RenderType.MESSAGE_TYPE_TIME_TIMEBAR.ordinal();
		} else if (obj instanceof IMCommNormalMessage) {
			IMCommNormalMessage info = obj;
			boolean isMine = info.sender == IMStoreService.instance.getMyImNo() ? true
					: false;
			// 类型：1文本，4语音，2图片，8系统通知，6文件/短视频，3位置
			if (ContentParser.getMimeType(info) == ContentParser.MIME_TXT) {
				if(Utils.isLocationMessage(info.userdata)){
					retVal = isMine ? RenderType.MESSAGE_TYPE_MINE_LOCATION
							.ordinal() : RenderType.MESSAGE_TYPE_OTHER_LOCATION
							.ordinal();
				}else{
					retVal = isMine ? RenderType.MESSAGE_TYPE_MINE_TETX
							.ordinal() : RenderType.MESSAGE_TYPE_OTHER_TEXT
							.ordinal();
				}
			}

			else if (ContentParser.getMimeType(info) == ContentParser.MIME_VOICE)
				retVal = isMine ? RenderType.MESSAGE_TYPE_MINE_AUDIO
						.ordinal() : RenderType.MESSAGE_TYPE_OTHER_AUDIO
						.ordinal();
			else if (ContentParser.getMimeType(info) == ContentParser.MIME_IMAGE) {
				retVal = isMine ? RenderType.MESSAGE_TYPE_MINE_IMAGE
						.ordinal() : RenderType.MESSAGE_TYPE_OTHER_IMAGE
						.ordinal();
			}else if (ContentParser.getMimeType(info) == ContentParser.MIME_NOTICE) {
				retVal = RenderType.MESSAGE_TYPE_SYSTEM_NOTICE
						.ordinal();
			}
			else if (ContentParser.getMimeType(info) == ContentParser.MIME_FILE) {
				// A file message counts as a short video whenever getSmallVideoString returns
				// anything other than the empty string; otherwise it is shown as a document.
				if (!"".equals(Utils.getSmallVideoString(info.userdata))) { 
					// 短视频
					retVal = isMine ? RenderType.MESSAGE_TYPE_MINE_VIDOE
							.ordinal() : RenderType.MESSAGE_TYPE_OTHER_VIDOE
							.ordinal();
				} else {
					retVal = isMine ? RenderType.MESSAGE_TYPE_MINE_DOC
							.ordinal() : RenderType.MESSAGE_TYPE_OTHER_DOC
							.ordinal();
				}
			} else if (ContentParser.getMimeType(info) == ContentParser.MIME_LOCATION) {
				retVal = isMine ? RenderType.MESSAGE_TYPE_MINE_LOCATION
						.ordinal() : RenderType.MESSAGE_TYPE_OTHER_LOCATION
						.ordinal();
			}
		}
		return retVal;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return position < getCount() && position >= 0 ? mMsgList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Writes the read state to the store only once; the in-memory flag stops later rebinds of the
	 * same row from calling the store again.
	 */
	void setMsgReaded(IMCommNormalMessage msg) {
		if (!msg.readed) {
			IMStoreService.instance.setMsgReaded(msg.msgid);
			msg.readed = true;
		}
	}

	/**
	 * Changes only the in-memory flag: it makes no store call and no notifyDataSetChanged, and set
	 * writes the same object back to its index.
	 */
	public void setAudioMessageIsRead(IMCommNormalMessage msg) {
		if (mMsgList == null || mMsgList.size() <= 0
				|| !mMsgList.contains(msg)) {
			return;
		}
		int index = mMsgList.indexOf(msg);
		IMCommNormalMessage imMessage = mMsgList.get(index);
		imMessage.readed = true;
		mMsgList.set(index, imMessage);
	}

	/**
	 * The outer catch turns a failure in type lookup into a null row. The inner catch still
	 * returns whatever convertView holds after a render error, either the recycled view or the
	 * helper's result.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View result = null;
		try {
			final int typeIndex = getItemViewType(position);
			final RenderType renderType = RenderType.values()[typeIndex];
			final IMCommNormalMessage msg = mMsgList.get(position);
			try {
				switch (renderType) {
				case MESSAGE_TYPE_INVALID:
					convertView = SystemNoticeRenderView
							.createNoticeRender(this, msg, position,
									convertView, parent);
					break;
				case MESSAGE_TYPE_MINE_TETX:
					convertView = TextRenderView.createTextMsgRender(this, msg,
							position, convertView, parent, true);
					break;
				case MESSAGE_TYPE_MINE_IMAGE:
					convertView = ImageRenderView.createImageMsgRender(this,
							msg, position, convertView, parent, true);
					break;
				case MESSAGE_TYPE_MINE_AUDIO:
					convertView = AudioRenderView.createAudioMsgRender(this,
							msg, position, convertView, parent, true);
					break;
				case MESSAGE_TYPE_MINE_DOC:
					convertView = DocRenderView.createDocMsgRender(this, msg,
							position, convertView, parent, true);
					break;
				case MESSAGE_TYPE_MINE_VIDOE:
					convertView = VideoRenderView.createImageMsgRender(this,
							msg, position, convertView, parent, true);
					break;
				case MESSAGE_TYPE_MINE_LOCATION:
					convertView = LocationRenderView.createLocationMsgRender(
							this, msg, position, convertView, parent, true);
					break;
				case MESSAGE_TYPE_OTHER_VIDOE:
					// Incoming messages of each type except audio are marked read as soon as they
					// are bound.
					setMsgReaded(msg);
					convertView = VideoRenderView.createImageMsgRender(this,
							msg, position, convertView, parent, false);
					break;
				case MESSAGE_TYPE_OTHER_TEXT:
					setMsgReaded(msg);
					convertView = TextRenderView.createTextMsgRender(this, msg,
							position, convertView, parent, false);
					break;
				case MESSAGE_TYPE_OTHER_IMAGE:
					setMsgReaded(msg);
					convertView = ImageRenderView.createImageMsgRender(this,
							msg, position, convertView, parent, false);
					break;
				// Incoming audio is not marked read here; setAudioMessageIsRead sets the flag
				// separately.
				case MESSAGE_TYPE_OTHER_AUDIO:
					convertView = AudioRenderView.createAudioMsgRender(this,
							msg, position, convertView, parent, false);
					break;
				case MESSAGE_TYPE_OTHER_DOC:
					setMsgReaded(msg);
					convertView = DocRenderView.createDocMsgRender(this, msg,
							position, convertView, parent, false);
					break;
				case MESSAGE_TYPE_OTHER_LOCATION:
					setMsgReaded(msg);
					convertView = LocationRenderView.createLocationMsgRender(
							this, msg, position, convertView, parent, false);
					break;
				case MESSAGE_TYPE_TIME_TIMEBAR:
					convertView = TimeRenderView.createTimeBubbleRender(this,
							msg, position, convertView, parent);
					break;
				case MESSAGE_TYPE_SYSTEM_NOTICE:
					convertView = SystemNoticeRenderView
					.createNoticeRender(this, msg, position,
							convertView, parent);
					break;
				}

				// Only views tagged with a BaseHolder by the render helpers get avatar loading and
				// failure handling.
				if (convertView.getTag() != null) {
					BaseHolder holder = (BaseHolder) convertView.getTag();
					// 加载头像
					String avatarUrl = SystemConfig.instance().getStrConfig(
							SystemConfig.SysCfgItems.ICONURL);
					// Despite the variable name, this holds the message's sender, so each row
					// shows the sender's avatar.
					int myIm = msg.sender;
					if (StringUtils.areNotEmpty(avatarUrl)) {
						holder.getChattingAvatar().setTag(avatarUrl);
						// Adds userId with & when the configured URL already has a query and with
						// ? otherwise; for sender 42 this gives "...&userId=42" or
						// "...?userId=42". The view's tag keeps the base URL without this
						// parameter.
						if (avatarUrl.indexOf("?") >= 0) {
							avatarUrl += "&userId=" + myIm;
						} else {
							avatarUrl += "?userId=" + myIm;
						}
						// When no image loader is available, the default icon is set directly.
						if (!TextUtils.isEmpty(avatarUrl) &&  imageLoader != null) {
							imageLoader.displayImage(avatarUrl,
									holder.getChattingAvatar(), options);

						} else {
							holder.getChattingAvatar().setImageResource(
									ResManager.getInstance()
											.getResourcesIdentifier(
													"R.drawable.implugin_icon_default"));
						}
					}
					// The failure marker is shown only for SEND_FAILURE and hidden in every other
					// case, so a recycled view does not keep an old marker.
					if (holder != null && holder.getMessageFailed() != null) {
						// 状态2为发送失败
						if (msg.sendingStatus == IMCommNormalMessage.SEND_FAILURE)
							holder.getMessageFailed().setVisibility(View.VISIBLE);
						else
							holder.getMessageFailed().setVisibility(View.GONE);
						// The listener captures this binding's msg and renderType, and each rebind
						// replaces it. Clicks on incoming types do nothing.
						holder.getMessageFailed().setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Resends by type: text and location go back through
										// sendTextMessageToUser; images and voice through
										// sendSmallFile with their stored path and an "image" or
										// "voice" label; documents use the transfer-status path;
										// videos use msg.localpath.
										if (renderType == RenderType.MESSAGE_TYPE_MINE_TETX) {
											IMStoreService.instance
													.sendTextMessageToUser(msg);
										} else if (renderType == RenderType.MESSAGE_TYPE_MINE_IMAGE) {
											ImageContent imageContent = ContentParser
													.getImage(msg);
											String imagePath = IMStoreService.instance
													.getImageStorePath(imageContent.hash);
											IMStoreService.instance
													.sendSmallFile(msg, imagePath,
															"image");
										} else if (renderType == RenderType.MESSAGE_TYPE_MINE_AUDIO) {
											String fileId = ContentParser
													.getVoice(msg).hash;
											String filePath = IMStoreService.instance
													.getMediaStorePath(fileId);
											IMStoreService.instance
													.sendSmallFile(msg, filePath,
															"voice");
										} else if (renderType == RenderType.MESSAGE_TYPE_MINE_DOC) {
											DocumentContent doc = ContentParser
													.getDocument(msg);
											DocumentTransferStatus status = IMStoreService.instance
													.getDocTransferStatus(doc.fileid);
											IMStoreService.instance
													.sendDocumentMessage(doc,
															msg,
															status.localfilepath);
										} else if (renderType == RenderType.MESSAGE_TYPE_MINE_VIDOE) {
											DocumentContent doc = ContentParser
													.getDocument(msg);
											IMStoreService.instance
													.getDocTransferStatus(doc.fileid);
											String shortViewPath = "";
											if(!StringUtils.isEmpty(msg.localpath)){
												shortViewPath = msg.localpath;
											}
											
											IMStoreService.instance
													.sendDocumentMessage(doc,
															msg, shortViewPath);
										} else if (renderType == RenderType.MESSAGE_TYPE_MINE_LOCATION) {
											IMStoreService.instance
													.sendTextMessageToUser(msg);
										}
									}
								});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = convertView;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Sends the notice only when a dialog key exists, the dialog is not a group and the result
	 * code is 200. The notice text combines the user's own configured name, the file name and the
	 * formatted size. Exceptions are printed and not passed on.
	 */
	@Override
	public void DocumentDownloadListener_onDownloadResult(int result,
			String docId, String filename, long filesize) {
		try {
			DialogKey key = ctx.getDialogKey();
			if (key != null && !key.isGroup && result == 200) {
				String myName = SystemConfig.instance().getStrConfig(
						SystemConfig.SysCfgItems.USERNAME);
				String size = FileHelper.formatFileSize(filesize);
				String notice = String
						.format("%s接收文件\"%s(%s）\"成功", myName, filename, size);
				IMStoreService.instance.sendNoticeToUser(key, notice, myName,
						"", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**********
	 * 删除消息
	 * 
	 * @param detail
	 */
	public void removeMsg(IMCommNormalMessage detail) {
		// A null argument does nothing.
		if (detail != null) {
			int removeIndex = -1;
			// Matches by msgid, or by reference when the message has no msgid yet. Only the first
			// match is removed, and nothing is redrawn when there is no match.
			for (int i = 0; mMsgList != null && i < mMsgList.size(); i++) {
				IMCommNormalMessage iMessageDetail = mMsgList.get(i);
				if (detail.msgid != 0 ? iMessageDetail.msgid == detail.msgid
						: iMessageDetail == detail) {
					removeIndex = i;
					break;
				}
			}

			if (removeIndex != -1) {
				mMsgList.remove(removeIndex);
				notifyDataSetChanged();
			}
		}
	}
}
