package com.welmerex.exmobi.mam.exmobi;

/**
 * 监听
 */
public interface ExmobiListener {

    /**
     * 监听错误回调
     * 
     * @param errorcode
     *            :具体错误码
     * @param type
     *            :类型
     */
    public void onError(int errorcode, int type);

    /**
     * 监听正确回调
     * 
     * @param data
     *            :具体返回数据
     */
    public void onSuccess(int data);
}
