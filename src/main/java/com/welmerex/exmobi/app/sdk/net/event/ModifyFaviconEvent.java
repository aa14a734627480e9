/*
 * Sends the file at iconpath as a raw application/octet-stream entity, with the base headers plus
 * a MODIFYFAVICON command.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;

/**
 * 修改头像
 * 
 */
public class ModifyFaviconEvent extends BaseRequest
{
    public int command_;
    public String iconpath;
    
    public ModifyFaviconEvent()
    {
        super(12328);
    }
    
    /**
     * Set iconpath first. This returns null when the path does not exist or is a directory, so the
     * caller gets null rather than an entity.
     */
    public FileEntity getFileEntity()
    {
        FileEntity data = null;
        File upfile = new File(iconpath);
        if (upfile != null && upfile.exists() && !upfile.isDirectory())
        {
            data = new FileEntity(upfile, "application/octet-stream");
        }
        return data;
    }
    
    @Override
    public ArrayList<Header> getHttpReqHead()
    {
        super.getHttpReqHead();
        headList.add(new BasicHeader("cmd", "MODIFYFAVICON"));
        return headList;
    }
    
}
