/*
 * Holds one application category as plain getters and setters with no other logic: its name, an
 * artwork address and a file count.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

public class ApplicationCategory {
   private String appcategory;
   private String artworkrul;
   private int filenumber;
   
   
   
   
public String getAppcategory() {
	return appcategory;
}
public void setAppcategory(String appcategory) {
	this.appcategory = appcategory;
}
public String getArtworkrul() {
	return artworkrul;
}
public void setArtworkrul(String artworkrul) {
	this.artworkrul = artworkrul;
}
/**
 * Stays 0 until set.
 */
public int getFilenumber() {
	return filenumber;
}
public void setFilenumber(int filenumber) {
	this.filenumber = filenumber;
}



   
}
