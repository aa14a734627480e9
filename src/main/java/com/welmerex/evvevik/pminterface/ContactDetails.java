/*
 * Holds one contact's name, pinyin forms, email, department, two int type codes and a selection
 * flag, and lets it cross an Android Parcel. Sorting uses pinyin ignoring case, while equals and
 * hashCode use only the email, so ordering and deduplication rely on different keys.
 */
package com.welmerex.evvevik.pminterface;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactDetails implements Comparable<ContactDetails>,Parcelable{

	public String name;						/*名字*/
	public String pinyin;                   /*拼音*/
	public String jianpin;                  /*简拼*/
	public String email;						/*邮箱*/
	public int sourceType=2;	/*联系人来源*/
	public int addressType=1;	/*地址类型*/
	public String dept="";                    /*部门*/
	public boolean isSelected=false;          /*是否勾选 */
	
	public ContactDetails(){}
	
	/**
	 * Reads in exactly the order writeToParcel writes: two ints, four strings, the selection int,
	 * then dept. Any mismatch shifts every later value into the wrong field.
	 */
	public ContactDetails(Parcel in){
		 //注意读取顺序，一定要和写顺序对应。  
		addressType = in.readInt();
		sourceType = in.readInt();
        name = in.readString();  
        pinyin = in.readString();
        jianpin = in.readString();
        email = in.readString();
        // The flag travels as an int, and only 1 reads back as true.
        isSelected =((1==in.readInt())?true:false) ;
        dept = in.readString();
	}

	/**
	 * A null other or a null pinyin on either side compares as equal to anything. Otherwise case
	 * is ignored, so "li" sorts before "Zhang".
	 */
	public int compareTo(ContactDetails other) {
		if(this.pinyin==null||other==null||other.pinyin==null){
			return 0;
		}
		return this.pinyin.compareToIgnoreCase(other.pinyin);
	}
	
	@Override
	public boolean equals(Object o) {
	   boolean ret=false;
	   if(o!=null&&(o instanceof ContactDetails)){
    	   ContactDetails temp=(ContactDetails)o;
    	   // Distinct objects are equal only when this email is non-null and matches the other's.
    	   // Two contacts with null email are equal only if they are the same instance.
    	   if(this==temp||(this.email!=null&&this.email.equals(temp.email))){
    		   ret=true;
    	   }
       }
	   return ret;	
	}

	@Override
	public int hashCode() {
		// Kept in step with equals: equal emails give equal hashes, and every null-email contact
		// hashes to 0.
		return email==null?0:email.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(addressType);
		dest.writeInt(sourceType);
		dest.writeString(name);
		dest.writeString(pinyin);
		dest.writeString(jianpin);
		dest.writeString(email);
		dest.writeInt(isSelected?1:0);
		dest.writeString(dept);
	}
	
	public static final Parcelable.Creator<ContactDetails> CREATOR = new Creator<ContactDetails>() {  
        public ContactDetails[] newArray(int size) {  
            return new ContactDetails[size];  
        }  
          
        public ContactDetails createFromParcel(Parcel in) {  
            return new ContactDetails(in);  
        }  
    }; 
    
    
}
