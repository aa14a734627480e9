/*
 * Uploads a local file to the server in slices of 1048576 bytes, reporting progress and completion
 * to listeners. uploadFile records the file length, opens an input stream, stores an UploadTask
 * and hands the work to an idle background handler from IMCommService's download thread manager.
 * On that thread each slice is read fully from the stream and POSTed with its index, and progress
 * and the final status are posted back through this Handler. cancelUpload marks the task, closes
 * its in-flight call and drops it from mUploadTasks at once. The background run then sends a
 * cancelUpload request to the server and, unlike the download side, still reports a finish to the
 * listeners.
 */
package com.welmerex.imsdk.network.impl;

import android.os.Handler;
import android.util.Log;

import com.welmerex.common.components.httpclient.HttpCall;
import com.welmerex.common.components.httpclient.MediaType;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.RequestBody;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.common.components.httpclient.TransferProcessListener;
import com.welmerex.imsdk.IMErrCode;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.IMCommUploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DocUploadImpl extends Handler {
    /**
     * 1048576 bytes, that is 1024 × 1024, which is the slice length that iothread_uploadFile2
     * works with.
     */
    private static final int SLICE_SIZE = 1048576;
    private static final String TAG = "DocUploadImpl";
    /**
     * Tasks in progress. A task is removed either immediately by cancelUpload or by
     * onUploadFinished; removing one that is already gone changes nothing.
     */
    private List<UploadTask> mUploadTasks = new LinkedList();

    /**
     * uploadedSize counts the bytes of slices the server answered with 200. canceled and
     * currentHttpCall are shared between cancelUpload and the background thread.
     */
    private static class UploadTask {
        boolean canceled;
        HttpCall currentHttpCall;
        public FileInputStream fileHandle;
        public long fileSize;
        public String filename;
        public String taskId;
        public long uploadedSize;
        List<IMCommUploadListener> listeners = new ArrayList();

        UploadTask() {
        }
    }

    private void init() {
    }

    /**
     * The caller supplies the task id, which also becomes the fileid of every slice request.
     * fileSize is taken once here from File.length() and fixes the slice count. If the stream
     * cannot be opened, null is returned and nothing is registered or started.
     */
    public String uploadFile(String taskId, String filepath, IMCommUploadListener listener) {
        init();
        File fileobj = new File(filepath);
        UploadTask task = new UploadTask();
        task.taskId = taskId;
        task.fileSize = fileobj.length();
        task.uploadedSize = 0L;
        task.filename = filepath;
        try {
            task.fileHandle = new FileInputStream(filepath);
            task.listeners.add(listener);
            this.mUploadTasks.add(task);
            startUpload(task);
            return task.taskId;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the task from the list at once, so a later cancel with the same id finds nothing.
     * Exceptions from closing the stream are swallowed. The background run still finishes, and its
     * posted onUploadFinished reaches the listeners.
     */
    public void cancelUpload(String taskId) {
        UploadTask task = null;
        int i = 0;
        while (true) {
            if (i >= this.mUploadTasks.size()) {
                break;
            } else if (!this.mUploadTasks.get(i).taskId.equals(taskId)) {
                i++;
            } else {
                task = this.mUploadTasks.get(i);
                break;
            }
        }
        if (task != null) {
            task.canceled = true;
            try {
                if (task.currentHttpCall != null) {
                    task.currentHttpCall.closeStream();
                    task.currentHttpCall = null;
                }
            } catch (Exception e) {
            }
            this.mUploadTasks.remove(task);
        }
    }

    /**
     * One runnable carries the whole upload, so the slices of a task go out one at a time.
     */
    private void startUpload(final UploadTask task) {
        DownloadBackgroundProcessor handler = IMCommService.instance.getDownloadThreadMng().getIdleHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                DocUploadImpl.this.iothread_uploadFile(task);
            }
        });
    }

    /**
     * uploadedSize is a byte count out of fileSize. Listener exceptions are caught one by one so
     * that every listener is called.
     */
    private void onUploadProgress(UploadTask task, long uploadedSize) {
        for (IMCommUploadListener commUploadListener : task.listeners) {
            try {
                commUploadListener.onUploadProcess(task.taskId, task.fileSize, uploadedSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike downloads, this runs for canceled tasks too, so listeners always get a finish with
     * the final status, an empty message and a null last argument.
     */
    private void onUploadFinished(UploadTask task, int status) {
        try {
            task.fileHandle.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "notify listeners===== ");
        for (IMCommUploadListener commUploadListener : task.listeners) {
            try {
                Log.d(TAG, "notify listener " + commUploadListener);
                commUploadListener.onUploadFinished(task.taskId, status, "", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.mUploadTasks.remove(task);
    }

    private void iothread_uploadFile(final UploadTask task) {
        Log.d(TAG, "iothread_uploadFile " + task.filename + ", " + task.fileSize);
        // 501 is the status reported if iothread_uploadFile2 throws.
        int status = 501;
        try {
            status = iothread_uploadFile2(task);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The server is told about a cancel from this background thread before the finish is
            // posted, whether the loop ended normally or by an exception.
            if (task.canceled) {
                iothread_cancelUpload(task);
            }
        }
        final int status2 = status;
        post(new Runnable() {
            @Override
            public void run() {
                DocUploadImpl.this.onUploadFinished(task, status2);
            }
        });
    }

    private int iothread_uploadFile2(final UploadTask task) {
        // The slice count is the ceiling of fileSize / 1048576. For example, 2621440 bytes give 2
        // full slices plus a remainder of 524288, so 3 slices. A 0-byte file gives 0 slices and
        // returns 200 without sending any request.
        int slicenum = (int) (task.fileSize / 1048576);
        if (task.fileSize % 1048576 > 0) {
            slicenum++;
        }
        for (int i = 0; i < slicenum; i++) {
            Log.d(TAG, "upload slice " + i);
            // The last slice holds only the remainder; in the example above it is 2621440 -
            // 2097152 = 524288 bytes. uploadedSize advances only after a 200, so a failed slice is
            // never counted.
            int buflen = (int) Math.min(task.fileSize - task.uploadedSize, 1048576L);
            byte[] slice = new byte[buflen];
            byte[] slice2 = readFileData(task.fileHandle, slice);
            // null means the stream ended before the slice was full or the read threw, e.g.
            // because the file shrank after uploadFile measured it.
            if (slice2 == null) {
                return IMErrCode.FILE_IO_FAIL;
            }
            int status = iothread_uploadSlice(task, i, slice2);
            // The first non-200 status ends the loop and becomes the status of the whole task.
            if (status != 200) {
                return status;
            }
            task.uploadedSize += slice2.length;
            post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable reads uploadedSize when it runs, so it may show a later
                    // total than the one at posting time.
                    DocUploadImpl.this.onUploadProgress(task, task.uploadedSize);
                }
            });
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        }
        return 200;
    }

    /**
     * read may return fewer bytes than requested, so the loop repeats until buf is full. A
     * negative return (end of stream) before that point yields null.
     */
    private static byte[] readFileData(FileInputStream file, byte[] buf) {
        try {
            int off = 0;
            while (off < buf.length) {
                int n = file.read(buf, off, buf.length - off);
                if (n < 0) {
                    return null;
                }
                off += n;
            }
            return buf;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private int iothread_uploadSlice(UploadTask task, int sliceId, byte[] data) {
        String url = IMCommService.instance.getIMServerApiUrl() + "/doc/uploadSlice";
        url += "?user=" + IMCommService.instance.getUserId() + "&sec=" + IMCommService.instance.getUserSec();
        // filesize is sent with every slice, along with its zero-based index.
        url += "&fileid=" + task.taskId + "&filesize=" + task.fileSize + "&sliceindex=" + sliceId;
        int status = iothread_postData(task, url, data);
        // The URL carries the user secret, so only the file and slice are logged
        Log.d(TAG, "uploadSlice fileid=" + task.taskId + ", sliceindex=" + sliceId + ", status=" + status);
        return status;
    }

    /**
     * Tells the server to drop this file id. The request has an empty body and its outcome is
     * ignored.
     */
    private void iothread_cancelUpload(UploadTask task) {
        String url = IMCommService.instance.getIMServerApiUrl() + "/doc/cancelUpload";
        url += "?user=" + IMCommService.instance.getUserId() + "&sec=" + IMCommService.instance.getUserSec();
        url += "&fileid=" + task.taskId + "&filesize=" + task.fileSize;
        iothread_postCancelUpload(url, new byte[0]);
    }

    /**
     * Returns the HTTP status of one slice POST. statusCode starts as USER_CANCEL_UPLOAD, so if
     * the call throws after cancelUpload has set the flag, the cancel code is returned instead of
     * 501.
     */
    private int iothread_postData(final UploadTask task, String url, byte[] data) {
        int statusCode = IMErrCode.USER_CANCEL_UPLOAD;
        if (task.canceled) {
            return IMErrCode.USER_CANCEL_UPLOAD;
        }
        MediaType mime = MediaType.parse("binary/applicationdata");
        RequestBody formBody = RequestBody.create(mime, data);
        Request request = new Request.Builder().url(url).post(formBody).build();
        try {
            try {
                request.setConnectTimeout(15);
                request.setReadTimeout(100);
                // The call is stored so that cancelUpload can close it, and the outer finally
                // clears it on every exit.
                task.currentHttpCall = OkHttpClient.getInstance().newCall(request);
                Response resp = task.currentHttpCall.execute(new TransferProcessListener() {
                    @Override
                    public void onTransferd(final int transferedBytes) {
                        DocUploadImpl.this.post(new Runnable() {
                            @Override
                            public void run() {
                                // Progress within a slice is the bytes already confirmed plus
                                // those reported for this request, e.g. 1048576 + 4096 = 1052672.
                                DocUploadImpl.this.onUploadProgress(task, task.uploadedSize + transferedBytes);
                            }
                        });
                    }
                }, null);
                statusCode = resp.code();
            } catch (Exception e) {
                e.printStackTrace();
                if (!task.canceled) {
                    statusCode = 501;
                }
            }
            return statusCode;
        } finally {
            task.currentHttpCall = null;
        }
    }

    /**
     * Sends the request without a progress listener and without storing the call, so cancelUpload
     * cannot close it. Exceptions are only printed.
     */
    private void iothread_postCancelUpload(String url, byte[] data) {
        MediaType mime = MediaType.parse("binary/applicationdata");
        RequestBody formBody = RequestBody.create(mime, data);
        Request request = new Request.Builder().url(url).post(formBody).build();
        try {
            request.setConnectTimeout(15);
            request.setReadTimeout(100);
            OkHttpClient.getInstance().newCall(request).execute(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
