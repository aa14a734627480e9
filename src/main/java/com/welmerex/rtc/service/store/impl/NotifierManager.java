/*
 * Passes store events to the registered IMStoreListener objects, each call wrapped so that one
 * listener's exception does not skip the rest. Connection, login, kickoff, sent and offline events
 * are delivered at once on the calling thread. New-message, dialog, online-status and read-state
 * events go through a Handler with a 100 ms delay, where a burst of the same kind collapses into
 * one delivery. Group changes are delayed the same way but not merged.
 */
package com.welmerex.rtc.service.store.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.store.IMStoreListener;

import java.util.ArrayList;
import java.util.List;

public class NotifierManager {
	/**
	 * The list is read at delivery time, so delayed events reach listeners added before the delay
	 * ends.
	 */
	List<IMStoreListener> mListeners = new ArrayList<IMStoreListener>();
	Context mContext;
	public NotifierManager(Context context){
		mContext = context;
	}
	public void addListener(IMStoreListener listener){
		// Adding the same listener twice has no effect, so it is never called twice for one event.
		if(!mListeners.contains(listener))
			mListeners.add(listener);
	}
	public void removeListener(IMStoreListener listener){
		mListeners.remove(listener);
	}
	void notifyConnecting(){
		for(IMStoreListener l:mListeners){
			try{
				l.IMStore_onConnecting();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	void notifyConnectResult(boolean success){
		for(IMStoreListener l:mListeners){
			try{
				l.IMStore_onConnectResult(success);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	void notifyConnectionClosed(){
		for(IMStoreListener l:mListeners){
			try{
				l.IMStore_onConnectionClosed();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	void notifyLoginResult(int result,String msg){
		for(IMStoreListener l:mListeners){
			try{
				l.IMStore_onLoginResult(result, msg);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	void notifyKickoff(){
		for(IMStoreListener l:mListeners){
			try{
				l.IMStore_onKickoff();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * The no-argument Handler is bound to the Looper of the thread that creates this object, so
	 * delayed notifications run on that thread.
	 */
	public Handler mDelayedHandler = new Handler(){
		public void handleMessage(Message msg){
			// Removing queued messages of the same code means one run covers the burst. Example:
			// three notifyNewMsg calls within 100 ms fire the first and discard the other two.
			if(msg.what != DelayCode.notifyGroupChanged.ordinal())
				removeMessages(msg.what);
			// Each message carries its own Runnable, built by the notify method that posted it.
			Runnable r = (Runnable)msg.obj;
			try{
				r.run();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	
	public void notifyNewMsg(){
		Message osMsg = Message.obtain();
		osMsg.what = DelayCode.notifyNewMsg.ordinal();
		osMsg.obj = new Runnable(){
			public void run(){
				for(IMStoreListener l:mListeners){
					try{
						l.IMStore_onNewMsg();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		mDelayedHandler.sendMessageDelayed(osMsg, 100);
	}
	public void notifyDialogChanged(){
		Message osMsg = Message.obtain();
		osMsg.what = DelayCode.notifyDialogChanged.ordinal();
		osMsg.obj = new Runnable(){
			public void run(){
				for(IMStoreListener l:mListeners){
					try{
						l.IMStore_onDialogChanged();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		mDelayedHandler.sendMessageDelayed(osMsg, 100);
	}
	public void notifyMsgSent(IMCommNormalMessage msg, int result,String resultmsg){
		for(IMStoreListener l:mListeners){
			try{
				l.IMStore_onMsgSent(msg,result,resultmsg);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public void notifyOnlineStatusChanged(){
		Message osMsg = Message.obtain();
		osMsg.what = DelayCode.notifyOnlineStatusChanged.ordinal();
		osMsg.obj = new Runnable(){
			public void run(){
				for(IMStoreListener l:mListeners){
					try{
						l.IMStore_onOnlineStatusChanged();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		mDelayedHandler.sendMessageDelayed(osMsg, 100);
	}
	public void notifyMsgReadedChanged(){
		Message osMsg = Message.obtain();
		osMsg.what = DelayCode.notifyMsgReadedChanged.ordinal();
		osMsg.obj = new Runnable(){
			public void run(){
				for(IMStoreListener l:mListeners){
					try{
						l.IMStore_onMsgReadedChanged();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		mDelayedHandler.sendMessageDelayed(osMsg, 100);
	}
	/**
	 * Group changes are not coalesced, so when several groups change within 100 ms each groupId is
	 * delivered.
	 */
	public void notifyGroupChanged(final long groupId){
		Message osMsg = Message.obtain();
		osMsg.what = DelayCode.notifyGroupChanged.ordinal();
		osMsg.obj = new Runnable(){
			public void run(){
				for(IMStoreListener l:mListeners){
					try{
						l.IMStore_onGroupChanged(groupId);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		mDelayedHandler.sendMessageDelayed(osMsg, 100);
	}
	
	public void notifyGetOfflineMsgs(){
		for(IMStoreListener l:mListeners){
			try{
				l.IMStore_onGetOfflineMsgs();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * The ordinal of each constant serves as Message.what for the delayed handler.
	 */
	private enum DelayCode{
		notifyNewMsg,
		notifyDialogChanged,
		notifyOnlineStatusChanged,
		notifyMsgReadedChanged,
		notifyGroupChanged,
	}
	
}
