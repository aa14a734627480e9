/*
 * Reads, inserts and deletes device contacts as flat Vcard records. On platform level 5 and above,
 * getVcards reads through ContactAccess1 and insertVcard opens the contact editor through an
 * intent. Below level 5, both work on the legacy Phones and ContactMethods tables, joining rows to
 * people by display name. getVcard always uses the legacy tables, and deleteVcard deletes rows by
 * name from the legacy People table.
 */
package com.welmerex.evvevik.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

import java.util.ArrayList;

/**
 * Operate the local contacts.
 * 
 * 
 */
public class VcardAdapter {

	/**
	 * A flat contact record with one name, two phone slots and four email slots. Any field may be
	 * null.
	 */
	public static class Vcard {
		
		public String name_;
		public String phone_;
		public String mobile_;
		public String homeEmail_;
		public String workEmail_;
		public String otherEmail_;
		public String homeEmail0_;

	}
	
	/**
	 * Converts ContactAccess1's contact list into Vcards, copying only names and emails. The phone
	 * fields stay null here.
	 */
	public static ArrayList<Vcard> getTopVcards(Context context) {
		 ArrayList<Vcard> vcards = new ArrayList<Vcard>();
		 ContactAccess1 contactAccess = new ContactAccess1();
			ContactList contactList = contactAccess.newContactList(context);
			ArrayList<ContactCustom> contacts = new ArrayList<ContactCustom>();
			contacts = contactList.getContacts();
			if (contacts != null) {
				for (int i = 0; i < contacts.size(); i++) {
					Vcard info = new Vcard();
					ContactCustom contact = contacts.get(i);
					info.name_ = contact.getDisplayName();
					// Emails are sorted into slots by their numeric type. A later email of the
					// same type overwrites an earlier one, and types outside 1 to 4 are ignored.
					if (contact.getEmail() != null) {
						for (int k = 0; k < contact.getEmail().size(); k++) {
							String type = contact.getEmail().get(k).getType();
							// Integer.parseInt throws on a null or non-numeric type string, which
							// ends the whole conversion.
							int ret = Integer.parseInt(type);
							switch (ret) {
							case 1:// EMAIL_TYPE_HOME
								info.homeEmail_ = contact.getEmail().get(k).getAddress();
								break;
							case 2:// EMAIL_TYPE_WORK
								info.workEmail_ = contact.getEmail().get(k).getAddress();
								break;
							case 3:// EMAIL_TYPE_OTHER
								info.otherEmail_ = contact.getEmail().get(k).getAddress();
								break;
							case 4:// EMAIL_TYPE_MOBILE
								info.homeEmail0_ = contact.getEmail().get(k).getAddress();
						}
						}
					}
					vcards.add(info);
				}
			}
			return vcards;
	}
	
	/**
	 * The column order fixes the cursor indexes used below: 0 is the name, 1 the phone type and 2
	 * the number.
	 */
	private final static String[] PHONE_PROJECTION = new String[] { Phones.NAME, // 联系人姓名
			Phones.TYPE, // 联系人电话类型
			Phones.NUMBER // 联系人电话
	};
	/**
	 * Here index 0 is the person's name, 1 the contact method type and 2 its data, which is the
	 * address.
	 */
	private final static String[] EMAILPROJECTION1 = new String[] { People.NAME, ContactMethods.TYPE, ContactMethods.DATA };

	/**
	 * Returns one Vcard per contact name, with phones and emails merged by name.
	 */
	public static ArrayList<Vcard> getVcards(Context context) {
		int ret = new Integer(android.os.Build.VERSION.SDK).intValue();
		ArrayList<Vcard> vcards;
		// At level 5 and above, the whole result comes from getTopVcards, and the legacy queries
		// below are skipped.
		if(ret >= 5){
			vcards = getTopVcards(context);
		} else{
		vcards = new ArrayList<Vcard>();
		ContentResolver cr = context.getContentResolver();
		
		// 遍历联系人电话号码
		String sortPhoneOrder = "name ASC";
		// Sorting by name keeps rows for the same person next to each other, and the merge loop
		// below depends on that.
		Cursor phoneCursor = cr.query(Phones.CONTENT_URI, PHONE_PROJECTION, null, null, sortPhoneOrder);
		int phoneCount = phoneCursor.getCount();
		for (int i = 0; i < phoneCount; i++) {
			Vcard vcard = new Vcard();
			phoneCursor.moveToPosition(i);
			String name = phoneCursor.getString(0);
			vcard.name_ = name;
			// The type string is passed to Utils.parseToInt with 0 as the second argument. Only
			// values 1 and 2 fill a phone slot.
			int type = Utils.parseToInt(phoneCursor.getString(1), 0);
			switch (type) {
			case 1:// PHONES_TYPE_HOME
				vcard.phone_ = phoneCursor.getString(2);
				break;
			case 2:// PHONES_TYPE_MOBILE
				vcard.mobile_ = phoneCursor.getString(2);
				break;
			}
			// The first row is added unconditionally so the comparison loop below always has an
			// entry. That row then matches itself, so it is not added twice.
			if (i == 0) // 将第一条联系人加入到ArrayList<Vcard>便于后续比较添加
				vcards.add(vcard);
			// add is overwritten on each pass, so it ends with the result of comparing against the
			// last list entry only. For example, rows (Ann, 1, 111), (Ann, 2, 222) and (Bob, 2,
			// 333) give Ann with both numbers and a new Bob.
			boolean add = false;
			for (int j = 0; j < vcards.size(); j++) {
				Vcard vcardtmp = vcards.get(j);
				String nametmp = vcards.get(j).name_;
				// Two null names count as equal, so unnamed rows merge into one Vcard.
				if (name == null ? nametmp == null : name.equals(nametmp)) {
					add = false;
					switch (type) {
					case 1:// PHONES_TYPE_HOME
						vcardtmp.phone_ = vcard.phone_;
						break;
					case 2:// PHONES_TYPE_MOBILE
						vcardtmp.mobile_ = vcard.mobile_;
						break;
					}
				} else {
					add = true;
				}
			}
			if (add) {
				vcards.add(vcard);
			}
		}
		phoneCursor.close();
		
	
		// 遍历联系人E-mail
		String sortEmailOrder = "name ASC";
		// Emails attach only to names already collected from phone rows. A person with emails but
		// no phone row gets no Vcard.
		Cursor emailCursor = cr.query(ContactMethods.CONTENT_URI, EMAILPROJECTION1, null, null, sortEmailOrder);
		int emailCount = emailCursor.getCount();
		// The count is taken once, and this pass never adds to the list.
		int vcardscount = vcards.size();
		for (int m = 0; m < emailCount; m++) {
			emailCursor.moveToPosition(m);
			String emailname = emailCursor.getString(0);
			int emailtype = Utils.parseToInt(emailCursor.getString(1), 0);
			// Every Vcard whose name equals the email row's name receives the address in its typed
			// slot. Rows with a null name are skipped.
			for (int n = 0; n < vcardscount; n++) {
				Vcard emailvcard = vcards.get(n);
				String emailnametmp = vcards.get(n).name_;

				if (emailname != null) {
					if (emailname.equals(emailnametmp)) {
						switch (emailtype) {
						case 1:// EMAIL_TYPE_HOME
							emailvcard.homeEmail_ = emailCursor.getString(2);
							break;
						case 2:// EMAIL_TYPE_WORK
							emailvcard.workEmail_ = emailCursor.getString(2);
							break;
						case 3:// EMAIL_TYPE_OTHER
							emailvcard.otherEmail_ = emailCursor.getString(2);
							break;
						}
					}
				}
			}
		}
		emailCursor.close();
    }
		return vcards;
	}

	/**
	 * Builds a single Vcard for one name by scanning every phone row and then every email row.
	 * Always uses the legacy tables, whatever the platform level. username must not be null.
	 */
	public static Vcard getVcard(String username, Context context) {
		Vcard vcard = new Vcard();
		ContentResolver cr = context.getContentResolver();
		// 遍历联系人电话号码
		String sortPhoneOrder = "name ASC";
		Cursor phoneCursor = cr.query(Phones.CONTENT_URI, PHONE_PROJECTION,
				null, null, sortPhoneOrder);
		int phoneCount = phoneCursor.getCount();
		for (int i = 0; i < phoneCount; i++) {
			phoneCursor.moveToPosition(i);
			String name = phoneCursor.getString(0);
			// name_ is set only when a phone row matches, so a person with emails but no phones
			// comes back with a null name.
			if (username.equals(name)){
				vcard.name_ = username;
				int type = Utils.parseToInt(phoneCursor.getString(1), 0);
				switch (type) {
				case 1:// PHONES_TYPE_HOME
					vcard.phone_ = phoneCursor.getString(2);
					break;
				case 2:// PHONES_TYPE_MOBILE
					vcard.mobile_ = phoneCursor.getString(2);
					break;
				}
			}
		}
		phoneCursor.close();
	
		// 遍历联系人E-mail
		String sortEmailOrder = "name ASC";
		Cursor emailCursor = cr.query(ContactMethods.CONTENT_URI, EMAILPROJECTION1, null,
				null, sortEmailOrder);
		int emailCount = emailCursor.getCount();
		for (int m = 0; m < emailCount; m++) {
			emailCursor.moveToPosition(m);
			String emailname = emailCursor.getString(0);
			if ((emailname != null) && (emailname.equals(username))) {
				int emailtype = Utils.parseToInt(emailCursor.getString(1), 0);
				switch (emailtype) {
				case 1:// EMAIL_TYPE_HOME
					vcard.homeEmail_ = emailCursor.getString(2);
					break;
				case 2:// EMAIL_TYPE_WORK
					vcard.workEmail_ = emailCursor.getString(2);
					break;
				case 3:// EMAIL_TYPE_OTHER
					vcard.otherEmail_ = emailCursor.getString(2);
					break;
				}
			}
		}
		emailCursor.close();
		return vcard;

	}

	/**
	 * Delegates entirely to insertVcard, logging the outcome. It returns false when info or its
	 * name is null.
	 */
	public static boolean updateVcard(Vcard info, Context context) {
		boolean ret = false;
		if ((info == null)||(info.name_ == null)){
			Log.e("VcardAdapter: updateVcard  error");
		} else {
			if (insertVcard(info, context)) {
				Log.e("VcardAdapter: updateVcard  success");
				ret = true;
			} else {
				Log.e("VcardAdapter: updateVcard  error");
			}
		}
		return ret;
	}

	/**在Android2.0及以上版本弹出联系人编辑界面，由用户选择创建或更新联系人；更低版本直接写入通讯录*/
	public static boolean insertVcard(Vcard info, Context context) {
		// Returns false for null info or a null name. At level 5 and above, true means only that
		// the editor was launched.
		boolean ret = false;

		if ((info == null)|| (info.name_ == null)) {
			Log.e("VcardAdapter: insertVcard  error" );
		} else {
			int ver = new Integer(android.os.Build.VERSION.SDK).intValue();
			if (ver >= 5) {
				try {
					// Any exception from InsertVcard2, including a context that is not an
					// Activity, is swallowed, and false is returned.
					ret = InsertVcard2(info, context);
				} catch (Exception e){
					
				}

			} else {
				ContentResolver contentResolver = context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put(People.NAME, info.name_);
				// 设为星标联系人
				values.put(People.STARRED, 1);
				// Creates the person row first. Each detail below is inserted under this row's
				// URI.
				Uri recUri = People.createPersonInMyContactsGroup(contentResolver, values);
				if (recUri != null) {
					if ((info.phone_ != null)&&(!info.phone_.trim().equals(""))) {
						Uri phoneUri = Uri.withAppendedPath(recUri,Contacts.People.Phones.CONTENT_DIRECTORY);						
						// values is cleared before each detail insert so the name, the starred
						// flag or the previous detail's columns do not carry into the new row.
						values.clear();
						values.put(Contacts.People.Phones.TYPE,Contacts.People.Phones.TYPE_HOME);
						values.put(Contacts.People.Phones.NUMBER, info.phone_);
						contentResolver.insert(phoneUri, values);
					}

					if ((info.mobile_ != null) && (!info.mobile_.trim().equals(""))) {
						Uri mobileUri = Uri.withAppendedPath(recUri,Contacts.People.Phones.CONTENT_DIRECTORY);
						values.clear();
						values.put(Contacts.People.Phones.TYPE,Contacts.People.Phones.TYPE_MOBILE);
						values.put(Contacts.People.Phones.NUMBER, info.mobile_);
						contentResolver.insert(mobileUri, values);
					}

					if ((info.homeEmail_ != null) && (!info.homeEmail_.trim().equals(""))) {
						Uri emailUri = Uri.withAppendedPath(recUri,Contacts.People.ContactMethods.CONTENT_DIRECTORY);
						values.clear();
						values.put(Contacts.People.ContactMethods.KIND,Contacts.KIND_EMAIL);
						values.put(Contacts.People.ContactMethods.TYPE,Contacts.People.ContactMethods.TYPE_HOME);
						values.put(Contacts.People.ContactMethods.DATA,info.homeEmail_);
						contentResolver.insert(emailUri, values);
					}

					if ((info.workEmail_ != null)	&& (!info.workEmail_.trim().equals(""))) {
						Uri emailUri = Uri.withAppendedPath(recUri,Contacts.People.ContactMethods.CONTENT_DIRECTORY);
						values.clear();
						values.put(Contacts.People.ContactMethods.KIND,Contacts.KIND_EMAIL);
						values.put(Contacts.People.ContactMethods.TYPE,Contacts.People.ContactMethods.TYPE_WORK);
						values.put(Contacts.People.ContactMethods.DATA,info.workEmail_);
						contentResolver.insert(emailUri, values);
					}

					if ((info.otherEmail_ != null)	&& (!info.otherEmail_.trim().equals(""))) {
						Uri emailUri = Uri.withAppendedPath(recUri,Contacts.People.ContactMethods.CONTENT_DIRECTORY);
						values.clear();
						values.put(Contacts.People.ContactMethods.KIND,Contacts.KIND_EMAIL);
						values.put(Contacts.People.ContactMethods.TYPE,Contacts.People.ContactMethods.TYPE_OTHER);
						values.put(Contacts.People.ContactMethods.DATA,info.otherEmail_);
						contentResolver.insert(emailUri, values);
					}
					// Success is reported once the person row exists, whatever the detail inserts
					// return.
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Opens the contact editor with the Vcard's fields prefilled and leaves it to the user to
	 * create or update a contact. A null activity, a null info or a null name returns false
	 * without launching anything.
	 */
	public static boolean InsertVcard2(Vcard info, Context activity)
	{
		boolean ret = false;
		if (activity==null) {
			
		} else {
		if ((info == null) || (info.name_ == null)) {
			Log.e("VcardAdapter: insertVcard  error" );
		} else {
            // Only non-blank fields are added as extras. The editor maps home phone, mobile, and
            // home, work and other email onto its primary, secondary and tertiary slots.
            Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType("vnd.android.cursor.item/person");
            intent.putExtra("name", info.name_);
            if ((info.phone_ != null) && (!info.phone_.trim().equals(""))) {
            	 intent.putExtra("phone_type", android.provider.Contacts.PhonesColumns.TYPE_HOME);
                 intent.putExtra("phone", info.phone_);
			}
            if ((info.mobile_ != null) && (!info.mobile_.trim().equals(""))) {
            	intent.putExtra("secondary_phone_type", android.provider.Contacts.PhonesColumns.TYPE_MOBILE);
            	intent.putExtra("secondary_phone", info.mobile_);
			}
            if ((info.homeEmail_ != null)	&& (!info.homeEmail_.trim().equals(""))) {
            	intent.putExtra("email_type", android.provider.Contacts.ContactMethodsColumns.TYPE_HOME);
            	intent.putExtra("email", info.homeEmail_);
            }
            if ((info.workEmail_ != null)	&& (!info.workEmail_.trim().equals(""))) {
            	intent.putExtra("secondary_email_type", android.provider.Contacts.ContactMethodsColumns.TYPE_WORK);
            	intent.putExtra("secondary_email", info.workEmail_);
            }
            if ((info.otherEmail_ != null)	&& (!info.otherEmail_.trim().equals(""))) {
            	intent.putExtra("tertiary_email_type", android.provider.Contacts.ContactMethodsColumns.TYPE_OTHER);
            	intent.putExtra("tertiary_email",  info.otherEmail_);
			}       
            ((Activity) activity).startActivityForResult(intent,-1);
            // The negative request code makes startActivityForResult behave like startActivity, so
            // no result comes back. A toast then asks the user to choose between creating a
            // contact and updating one.
            String contactupdates = "请选择创建联系人来创建新联系人或选择需要更新的联系人进行更新!";
			Utils.showToast(contactupdates, activity);
			ret = true;
		}
		}
        return ret;
	}

	/**
	 * Deletes every legacy People row whose name equals name exactly. A null name returns false.
	 */
	public static boolean deleteVcard(String name, Context context) {
		boolean ret = false;
		ContentResolver contentResolver = context.getContentResolver();
		if (name != null) {
			int deletedRows = contentResolver
					.delete(People.CONTENT_URI, "name=?", new String[] { name });
			// Any non-negative count gives true, so deleting zero rows still reports success.
			if (deletedRows < 0) {
				ret = false;
			} else {
				ret = true;
			}
			
		}
		return ret;
	}

}
