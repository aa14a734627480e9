package com.welmerex.speedtong.im.ui.contact;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.welmerex.speedtong.im.IMSettingInfo;
import com.welmerex.speedtong.im.common.utils.DemoUtils;
import com.welmerex.speedtong.im.common.utils.FileAccessor;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.zenvinex.ImComponent.stub.ResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Contact pictures: fetched once from the icon server and kept in the avatar folder. */
public class ContactLogic {

	/** Default pictures a new contact gets one of, by name. */
	public static final String[] CONVER_PHONTO = { "implugin_avatar_0", "implugin_avatar_1", "implugin_avatar_2", "implugin_avatar_3" };

	private static final Handler UI = new Handler(Looper.getMainLooper());
	private static final Set<String> sRequested = new HashSet<String>();
	/** The contact each view was last asked to show. */
	private static final Map<ImageView, String> sViewOwner = new WeakHashMap<ImageView, String>();

	private static File photoFile(String contactId) {
		return new File(FileAccessor.getAvatarPathName(), DemoUtils.md5(contactId) + ".png");
	}

	/** Shows the contact's picture; without one yet, its default picture while the icon is fetched. */
	public static void showAvatar(String contactId, ImageView view) {
		if (contactId == null || view == null) {
			return;
		}
		synchronized (sViewOwner) {
			sViewOwner.put(view, contactId);
		}
		File f = photoFile(contactId);
		Bitmap bmp = f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
		if (bmp != null) {
			view.setImageBitmap(bmp);
			return;
		}
		ECContacts c = ContactSqlManager.getCacheContact(contactId);
		String name = c != null && c.getRemark() != null ? c.getRemark() : "implugin_icon_default";
		view.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable." + name));
		synchronized (sRequested) {
			if (!sRequested.add(contactId)) {
				return;
			}
		}
		CCPAppManager.getInstance().sendRequestIco(contactId, view);
	}

	/** Stores a fetched picture and shows it in the view that asked for it. */
	public static void savePhoto(String contactId, byte[] body, final ImageView view, String url) {
		if (body == null || body.length == 0) {
			return;
		}
		final Bitmap bmp = BitmapFactory.decodeByteArray(body, 0, body.length);
		if (bmp == null) {
			return;
		}
		try {
			// written beside it, then renamed, so that a reader never sees a half-written picture
			File part = new File(photoFile(contactId).getPath() + ".part");
			FileOutputStream os = new FileOutputStream(part);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			} finally {
				os.close();
			}
			if (!part.renameTo(photoFile(contactId))) {
				synchronized (sRequested) {
					sRequested.remove(contactId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (sRequested) {
				sRequested.remove(contactId);
			}
		}
		if (view != null) {
			final String id = contactId;
			UI.post(new Runnable() {
				public void run() {
					String owner;
					synchronized (sViewOwner) {
						owner = sViewOwner.get(view);
					}
					if (owner != null && !owner.equals(id)) {
						return;
					}
					view.setImageBitmap(bmp);
				}
			});
		}
	}

	/** The picture's address: the stored file, else the icon server's. */
	public static String getUserIcoUrl(String userId) {
		File f = photoFile(userId);
		if (f.exists()) {
			return "file://" + f.getAbsolutePath();
		}
		IMSettingInfo info = CCPAppManager.getInstance().getIMSettingInfo();
		if (info == null || info.imIconUrl.length() == 0) {
			return null;
		}
		return info.imIconUrl + (info.imIconUrl.indexOf('?') >= 0 ? "&" : "?") + "voipId=" + userId;
	}
}
