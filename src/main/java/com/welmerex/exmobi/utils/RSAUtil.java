/*
 * Builds an RSA public key from decimal strings and encrypts data in block-sized chunks.
 * createSeed uses that to send a base64 token carrying a random ten-digit seed and a
 * minute-precision timestamp. The same seed is XORed with the noise string to derive a 1024-byte
 * key, which xorDecode applies to data. cipher, publicKey, seed and seedKey are static and lazily
 * set once, then reused. Both createSeed and getRsaKey call randomSeed first, so they work in
 * either order and share one seed.
 */
package com.welmerex.exmobi.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.Cipher;

public class RSAUtil {
    /**
     * Created on the first rsaEncrypt call and kept in encrypt mode for all later calls.
     */
    static Cipher cipher;
    static PublicKey publicKey;
    /**
     * getRsaKey reads the first 1024 bytes of this string in the platform default charset. The
     * encoded form must be at least that long, or indexing past its end throws.
     */
    public static final String str = "DJSTUSKFL\u5c3d\u673a\u5730jdfju\u5f55\u7684\u53d1005&*\u5efa\u7684\u95f4\u966a\u62cd\u54e6\u51c0\u523b^&%&$#%\u673a\u7684igz\u623f\u5c31\u5f00$#^&JKKYdf\u6253\u5e72jIHKJH:{QO{W\u5230:<GUD(S&*($U\u5730\u53c2\u5728GJDFUD(FJKLY*(YIUH&*%&\u53d1\u7684\u98df^R%^$@#@!#*&(*)_)_)++JLsfjdsnc,xnvdhfs9721 \u54e6\u5f00djfh892ye12\u8003\u73b0\u5728\u51fa\u73b037194721\u662f\u54261\u7597\u65b9\u4f60v.z93721\u519c\u6751\u796dvcowu\u6d12\u4e0b\u8f7d\u54179u12fjsda\u4efd\u989d\u8fdb\u6765kfhsdajfh\u53d1,m\uff1b\u54e6\u966a\u3010 \u54e629838 14\u53d1\u62cd\u6444\u5730\u770bvdvlm\uff0c\u5728\u65b0!$^%&\u51fa\u73b0\u4e0d\u652f\u4e48\u4ecevxzx\u73b0\u573avxcv\u4e0bvhxcjvxcv\u51fa\u73b0vhcxvcxhv\u6301\u4e2d\u897f\u90e8\u51fa\u73b0\u600ejxchxcvxv\u73b0\u573avhjkqhe182190 \u653e\u58f0\u5927\u54ed\u81ea\u884c\u8f66sadnessxzv\u5373\u4f7f\u5bf9\u65b9\u5927\u5e45\u5ea6cnucvnc\u843d\u5b9e\u515a\u98ce\u79efcnr9891237819  dh fj\u70b9\u51fb\u4ed8\u6b3e\u53d1jdkdfj 028948905&*^&%&$#%$#^&\u4e86\u5c3d\u5feb\u5206iojlkx\u9020\u6210e1237194721937219u12fjsdakfhsdajfh\u53d1\u662f\u54261972\u6b7b\u8bbe\u7684JKKYdfjIHKJHTUSK\u7597\u65b9\u4f60v.z,xnvdh\u6492\u5a07\u5730,m\uff1b\u54e6\u966a\u3010 \u54e6\u53d1\u62cd\u6444)++JLsfjdsnc\u6325\u6d12\u5730\u5730\u4efdF:{QOfsdjfh892y1 \u54e6\u5f00\u53d1\u7684\u98df\u796d\u7940\u554a\u7535\u8bdd{W:<GDJSLUD(S&*($UGJDFUD(\u989d\u8fdb\u6765\u770bvdvlm\uff0c\u5728\u65b0\u519c\u6751FJKLY*(YIUH&*%&^R%^23\u54271 \u53ca\u56de\u5bb6nvmz.xv\u5417/\uff0c\u81ea\u884c#!$^%&*&(*)_)_\u65b9\u53ea\u80fd\u5730\u65b9213 li\u8f66$@#@!\u5a18";
                                                                                                                         
    /**
     * Once set, holds ten ASCII digit bytes for the life of the class.
     */
    public static byte[] seed = null;
    public static byte[] seedKey = null;
    
    /**
     * Public and mutable, but read only when the cipher is first built. Changes made after the
     * first rsaEncrypt call have no effect on encryption.
     */
    public static String modulus = Constants.RSAModel;
    public static String publicExponent = Constants.RSAPublic; // 65537
    
    public static PublicKey getPublicKey(String modulus, String publicExponent) throws Exception {
        // BigInteger(String) parses base-10 text and throws NumberFormatException on non-digits.
        BigInteger m = new BigInteger(modulus);
        BigInteger e = new BigInteger(publicExponent);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }
    
    public static PrivateKey getPrivateKey(String modulus, String privateExponent) throws Exception {
        BigInteger m = new BigInteger(modulus);
        BigInteger e = new BigInteger(privateExponent);
        RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(m, e);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }
    
    /**
     * 生成随机种子 10位数 （每位为0-8的随机数字）
     */
    public static void randomSeed() {
        // Only the first call generates a seed; later calls leave it unchanged.
        if ( seed == null ) {
            StringBuffer sb = new StringBuffer();
            Random ran = new SecureRandom();
            for(int i=0; i<10; i++){
                // nextInt(9) returns 0 to 8, so the digit 9 never appears.
                sb.append(ran.nextInt(9));
            }
            seed = sb.toString().getBytes();
        }
    }
    
    public static String createSeed() {
        randomSeed();
        // Two spaces separate the date and the time, and the time stops at minutes.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");   
        String time = format.format(Calendar.getInstance().getTime());
        // Gives "type=1|value=<ten digits>|timestamp=<formatted time>" before encryption.
        String values = "type=1|value="+new String(seed)+"|timestamp="+time;
        byte[] bytes = values.getBytes();
        String s = "";
        try {
            // Any failure leaves s as "", so callers get an empty string instead of an exception.
            s = Utils.base64Encode(rsaEncrypt(bytes));
        } catch (Exception e) {
            
        }
        return s;        
    }
    
    
    /**
     * RSA加密
     * 
     * @param plainData 明文
     * @return 加密之后的密文
     */
    public static byte[] rsaEncrypt(byte[] plainData) throws Exception {
        if (cipher == null) {
            cipher = Cipher.getInstance("RSA");
            publicKey = getPublicKey(modulus, publicExponent);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        }
        byte[] enBytes = encrypt(cipher, plainData);
        return enBytes;
    }
    
    /**
     * Splits data into chunks of getBlockSize bytes and encrypts each chunk with its own doFinal
     * call. Each result is written at offset i*outputSize in raw. Empty input gives zero chunks
     * and returns an empty array.
     */
    public static byte[] encrypt(Cipher cipher, byte[] data) throws Exception{
        try{
            int blockSize = cipher.getBlockSize();
            int outputSize = cipher.getOutputSize(data.length);
            int leavedSize = data.length % blockSize;
            // Rounds up: with a block size of 53 and 120 bytes, leavedSize is 14 and blocksSize is
            // 3.
            int blocksSize = leavedSize != 0 ? data.length / blockSize + 1 : data.length / blockSize;
                    
            // outputSize is computed for the whole input but used as the stride for each chunk's
            // ciphertext.
            byte[] raw = new byte[outputSize * blocksSize];
            
            int i = 0;
            while(data.length - i * blockSize > 0){
                // Every chunk is full-size except the last, which takes what remains. When the
                // length divides evenly, the last chunk is also a full block.
                if(data.length - i * blockSize > blockSize){
                    cipher.doFinal(data, i * blockSize, blockSize, raw, i * outputSize);
                }else{
                    cipher.doFinal(data, i * blockSize, data.length - i * blockSize, raw, i * outputSize);
                }
                i++;
            }
            return raw;
        }catch(Exception e){
            // Only the message survives; the original exception type and cause are dropped.
            throw new Exception(e.getMessage());
        }
    }
    
    /**
     * RSA 解密
     * @param enBytes
     * @return
     * @throws Exception
     */
    public static byte[] rsaDecrypt(byte[] enBytes) throws Exception {
        // A new cipher is built on every call, unlike the cached one used for encryption.
        Cipher cipher = Cipher.getInstance("RSA");
        PrivateKey privateKey = getPrivateKey(modulus, publicExponent);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] plainData = cipher.doFinal(enBytes);
        return plainData;
    }
    
    /*
     * 动态获取key
     */
    public static byte[] getRsaKey() {
        // 获取种子，和生成种子斌在一起，可以防止种子生成后未被Find到
        // 同时这里也用到种子相关的，但是会先判断种子是否已经存在
        // 防止没点生成key，种子就没生成。
        randomSeed();
        // Computed once; every later call returns the same array instance.
        if ( seedKey == null ) {
            // 取出噪声串前1024个字节与种子异或
            byte[] bytes = str.getBytes();
            seedKey = new byte[1024];
            for(int i=0;i<1024;i++){
                // Key byte i is noise byte i XOR seed byte i mod 10, so i=23 uses seed[3].
                seedKey[i] = (byte)(bytes[i] ^ seed[i % seed.length]);;
            }
        }
        
        return seedKey;
    }
    
    /**
     * 与密钥进行解密运算
     * @param data : 异或运算数据
     */
    public static byte[] xorDecode(byte[] data, int length) {
        byte[] result = new byte[length];
        for(int i=0; i<length; i++){
            // XOR is its own inverse, so the same call also encodes. length must not exceed
            // data.length. Byte 1030 uses key byte 6.
            result[i] = (byte)(data[i] ^ getRsaKey()[i % 1024]);
        }
        return result;
    }
}
