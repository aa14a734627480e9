package com.welmerex.exmobi.mam.afinal.http.entityhandler;

/**
 * RAFileEntityHandler calls this with the third argument false after each chunk it writes, then
 * once with true after the copy loop ends.
 */
public interface EntityCallBack {

    /**
     * @param total 总大小
     * @param loaded 已经加载大小
     * @param isUpload 是否已完成
     */
    public void callBack(final long total, final long loaded, final boolean isUpload);

}
