/*
 * Static helpers for the IM network layer: connectivity and storage checks, joining and
 * comma-separated int/long serialization, JSON array conversion, file copy and MD5 hashing. The
 * slicing path reads a file once in 1 MiB slices and feeds every chunk both to a per-slice digest
 * and to a whole-file digest, so callers get the file MD5 and an ordered list of slice keys in one
 * pass. Every digest is rendered by hex as a lowercase hex string.
 */
package com.welmerex.imsdk.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IMUtil
{
	/**
	 * Returns true only when a ConnectivityManager exists and its active network reports
	 * available; having no active network gives false.
	 */
	public static boolean isNetWorkAvalible(Context context)
	{ //Internet服务是否可用
		boolean bRet = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() == true) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * True only in the MEDIA_MOUNTED state, so a read-only mount counts as unavailable.
	 */
	public static boolean isSdCardAvailable()
	{ //sd card是否可用
		boolean bRet = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED) == true) {
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Calls toString on each element, so a null element throws NullPointerException; an empty list
	 * yields a string with no characters.
	 */
	public static String join(List array, String ch) {
		StringBuilder sb = new StringBuilder(128);
		if(array.isEmpty() == false){
			sb.append(array.get(0).toString());
		}
		for(int i=1; i<array.size(); i++){
			sb.append(ch);
			sb.append(array.get(i).toString());
		}
		return sb.toString();
	}
	
	public static String join(String[] array, String ch) {
		StringBuilder sb = new StringBuilder(128);
		if(array.length > 0){
			sb.append(array[0]);
		}
		for(int i=1; i<array.length; i++){
			sb.append(ch);
			sb.append(array[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Wraps each element in quotes by joining with "," and adding the outer brackets and quotes,
	 * e.g. {"a","b"} becomes ["a","b"].
	 */
	public static String toJson(String []array)
	{
		String s = IMUtil.join(array, "\",\"");
		if(s.length() == 0)
			return "[]";
		
		return "[\"" + s + "\"]";
	}
	
    
	/**
	 * Slice size of 1 MiB (1048576 bytes) used when splitting files into keyed slices.
	 */
	public static final int DATASLICE_SIZE = (1024 * 1024);
	
    /**
     * One slice's byte offset, byte length and the lowercase hex MD5 of its bytes.
     */
    public static class FileSliceInfo
    {
    	public String sliceKey;
    	public long startPos;
    	public int length;
    }
    
	/**
	 * Returns the whole-file MD5 and appends one FileSliceInfo per slice, in file order. A missing
	 * path or a directory returns null with no slices, and an empty file returns EMPTY_MD5 with no
	 * slices. An I/O or digest failure returns null, possibly after some slices were already
	 * added.
	 */
	public static String getFileMD5AndSlices(File file, List<FileSliceInfo> slices) {
		
		String value = null;
		
		if(file.exists() && !file.isDirectory())
		{
			long total = file.length();
			if(total == 0){
				value = EMPTY_MD5; //空文件的Md5
				return value;
			}
			
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				
				final byte[] buf = new byte[4096];
				MessageDigest struct_md5 = MessageDigest.getInstance("MD5");
				
				//首先，算每1M的md5值
				int sliceCnt = (int)(total / DATASLICE_SIZE);
				for(int n=0; n<sliceCnt; n++)
				{
					FileSliceInfo slice = new FileSliceInfo();
					slice.startPos = (long) DATASLICE_SIZE * n;
					slice.length = DATASLICE_SIZE;
					String sliceKey = getSliceDigest(in, buf, DATASLICE_SIZE, struct_md5);
					slice.sliceKey = sliceKey;
					
					slices.add(slice);
				}
				
				//处理最后一片数据
				if(total % DATASLICE_SIZE != 0)
				{ 
					FileSliceInfo slice = new FileSliceInfo();
					slice.startPos = (long) DATASLICE_SIZE * sliceCnt;
					slice.length = (int)(total % DATASLICE_SIZE);
					String sliceKey = getSliceDigest(in, buf, DATASLICE_SIZE, struct_md5);
					slice.sliceKey = sliceKey;
					
					slices.add(slice);
				}
				
				
				//然后，算整个文件的md5值
				final byte[] digest = struct_md5.digest();
				value = hex(digest); //16进制的md5
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			finally{
				try{
					// If the FileInputStream constructor threw, in is null, and the
					// NullPointerException from close is swallowed here.
					in.close();
				}
				catch(Exception e){
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Reads buf-sized chunks until end of stream or until at least len bytes are read. Each chunk
	 * updates both the caller's running whole-file digest and a fresh per-slice digest, and the
	 * slice digest's hex is returned.
	 */
	private static String getSliceDigest(FileInputStream fis, byte[] buf, int len, MessageDigest complete_md5) throws Exception 
	{
		int bytesRead = 0;
		MessageDigest struct_md5 = MessageDigest.getInstance("MD5");
		
		for(;;)
		{
			int num = fis.read(buf);
			if(num > 0) {
				complete_md5.update(buf, 0, num);
				struct_md5.update(buf, 0, num);
			}
			
			if(num>0) bytesRead += num;
			
			if(num<=0 || bytesRead>=len)
				break;
		}
	
		final byte[] digest = struct_md5.digest();
		
		String md5 = hex(digest); //16进制的md5
		
		return md5;
	}
	
	
    /**
     * Same hashing as getFileMD5AndSlices but keeps only the slice keys, in file order. On
     * failure, keys added before the error remain in slices.
     */
    public static String getFileMD5AndSliceStrings(File file, List<String> slices) {
    	
    	List<FileSliceInfo> sliceInfos = new ArrayList<IMUtil.FileSliceInfo>();
    	
    	String md5 = getFileMD5AndSlices(file, sliceInfos);
    	
    	for(FileSliceInfo info : sliceInfos)
    	{
    		slices.add(info.sliceKey);
    	}
    	
    	return md5;
    }

    /**
     * Returns a 32-character lowercase hex string: the MD5 of a random UUID's text, encoded with
     * the platform default charset.
     */
    public static String newUUID()
    {
    	UUID uuid = UUID.randomUUID();
    	return hex(md5(uuid.toString().getBytes()));
    }
    
    /**
     * Streams the whole file through MD5 in 4096-byte chunks until read returns -1, and returns
     * null if the file cannot be opened or read.
     */
    public static String getFileMD5(File file) {
    	
		String enc = null;
		
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			
			byte[] buffer = new byte[4096];
			MessageDigest complete = MessageDigest.getInstance("MD5");
			
			int len;
			do {
				len = in.read(buffer);
				if (len > 0)
					complete.update(buffer, 0, len);
			} while (len != -1);
			
			final byte[] digest = complete.digest();
			
			enc = hex(digest);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally{
			try{
				in.close();
			}
			catch(Exception e){
			}
		}
		
		return enc;
	}
	
	/**
	 * If MD5 is unavailable it returns a fresh 16-byte array instead of null, so hex still
	 * receives a digest-sized array.
	 */
	public static byte[] md5(byte buf[])
	{
		byte [] value = null;
		try {
			final MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(buf);
			value = algorithm.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			value = new byte[16];
		}
		return value;
	}
	
	public static String hex(byte[] b)
	{
	    StringBuilder sb = new StringBuilder(36);
	    for (int i = 0; i < b.length; i++) {
	        // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving
	        // zero-padded pairs, e.g. byte 0x0A -> 0x10A -> "10a" -> "0a".
	        sb.append(Integer.toString((b[i] & 0xFF) + 0x100, 16).substring(1));
	    }
	    return sb.toString().toLowerCase();
	}
	
	/**
	 * Hex MD5 of zero bytes, returned for empty files without opening them.
	 */
	private static final String EMPTY_MD5 = IMUtil.hex(IMUtil.md5(new byte[0]));
	
	/**
	 * Creates the destination if absent, then loops on transferFrom because one call may move
	 * fewer than the remaining bytes. IOException is printed and not rethrown.
	 */
	static public void copyFile(File srFile, File dtFile) {
		try {
			if (!dtFile.exists())
				dtFile.createNewFile();
			FileChannel in = null;
			FileChannel out = null;
			try {
				in = new FileInputStream(srFile).getChannel();
				out = new FileOutputStream(dtFile).getChannel();
				long size = in.size();
				long pos = 0;
				do {
					long count = out.transferFrom(in, pos, size - pos);
					pos += count;
				} while (pos < size);
			} finally {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Splits on commas and keeps only entries that parse as int, without trimming. For example,
	 * "1, 2,x,3" gives [1,3] because " 2" and "x" fail. Null input gives an empty list.
	 */
	public static List<Integer> parseIntArray(String text){
		List<Integer> result = new ArrayList<Integer>();
		if(text != null)
		{
			String [] cols = text.split(",");
			for(String col : cols)
			{
				try{
					int val = Integer.parseInt(col);
					result.add(val);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Comma-separated with no spaces, e.g. {1,2,3} gives "1,2,3".
	 */
	public static String serializeIntArray(int []array)
	{
		StringBuilder sb = new StringBuilder(array.length * 6);
		for(int i=0; i<array.length; i++)
		{
			sb.append(array[i]);
			
			if(i != (array.length-1))
				sb.append(',');
		}
		return sb.toString();
	}
	
	public static boolean containsValue(int []array, int value)
	{
		for(int i=0; i<array.length; i++){
			if(array[i] == value)
				return true;
		}
		return false;
	}
	
	/**
	 * Same format as serializeIntArray, using each element's string form; null or empty input
	 * gives "".
	 */
	public static String serializeIntList(List array)
	{
		if(array == null || array.isEmpty())
			return "";
		
		StringBuilder sb = new StringBuilder(array.size() * 6);
		for(int i=0; i<array.size(); i++)
		{
			sb.append(array.get(i));
			
			if(i != (array.size()-1))
				sb.append(',');
		}
		return sb.toString();
	}
	
	/**
	 * Compares element by element in order, and a null entry matches only null. Any exception,
	 * including one from a null list, yields false, so equals(null, null) is false.
	 */
	public static boolean equals(List<Integer> list1, List<Integer> list2){
		boolean result = false;
		try{
			if(list1.size() == list2.size())
			{
				result = true;
				for(int i=0; i<list1.size(); i++)
				{
					Integer v1 = list1.get(i);
					Integer v2 = list2.get(i);
					if(v1 == null ? v2 != null : !v1.equals(v2))
					{ result = false; break; }
				}
			}
		}
		catch(Exception e){
		}
		return result;
	}
	
	public static String serializeLongArray(long []array)
	{
		StringBuilder sb = new StringBuilder(array.length * 6);
		for(int i=0; i<array.length; i++)
		{
			sb.append(array[i]);
			
			if(i != (array.length-1))
				sb.append(',');
		}
		return sb.toString();
	}
	
	/**
	 * A non-numeric element makes getAsInt throw, and the exception is not caught here.
	 */
	public static int[] getIntArray(JsonArray array){
		int[] numbers = new int[array.size()];
		for(int i=0; i<numbers.length; i++)
		{
			numbers[i] = array.get(i).getAsInt();
		}
		
		return numbers;
	}
	
	/**
	 * A null array gives an empty list.
	 */
	public static List<Integer> array2list(int[] array){
		List<Integer> list = new ArrayList<Integer>(array != null ? array.length : 0);
		if(array != null){
			for(int n : array){
				list.add(n);
			}
		}
		return list;
	}
	
	public static long[] getLongArray(JsonArray array){
		long[] numbers = new long[array.size()];
		for(int i=0; i<numbers.length; i++)
		{
			numbers[i] = array.get(i).getAsLong();
		}
		
		return numbers;
	}
}
