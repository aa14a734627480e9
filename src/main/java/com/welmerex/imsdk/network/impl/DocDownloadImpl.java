/*
 * Downloads a server-side document slice by slice into a local temporary file and reports progress
 * and completion to listeners. downloadFile empties the target file, opens an output stream,
 * records a DownloadTask and hands the work to an idle background handler from IMCommService's
 * download thread manager. On that thread the slices are requested in index order with HTTP GET
 * and appended to the file. Each progress update and the final result are posted back through this
 * Handler, so listener callbacks and removal from mDownloadTasks run on its looper. cancelDownload
 * sets the task's canceled flag and closes its in-flight call; the background loop stops before
 * its next request, and the finish step then deletes the file without notifying listeners.
 */
package com.welmerex.imsdk.network.impl;

import android.os.Handler;

import com.welmerex.common.components.httpclient.HttpCall;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.common.components.httpclient.TransferProcessListener;
import com.welmerex.imsdk.IMErrCode;
import com.welmerex.imsdk.network.IMCommDownloadListener;
import com.welmerex.imsdk.network.IMCommService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends Handler so that the runnables posted from the background thread run on the looper of the
 * thread that created this instance.
 */
public class DocDownloadImpl extends Handler {
    private static final String TAG = "DocDownloadImpl";
    /**
     * Active tasks, added by downloadFile and removed once the posted finish step runs.
     * cancelDownload searches this list by taskId and acts only on the first match.
     */
    private List<DownloadTask> mDownloadTasks = new LinkedList();

    /**
     * State of one download. canceled and currentHttpCall are written both by the background
     * thread and by cancelDownload; downloadedSize counts only the bytes of slices already written
     * to the file.
     */
    private static class DownloadTask {
        boolean canceled;
        HttpCall currentHttpCall;
        public long downloadedSize;
        public FileOutputStream fileHandle;
        public long fileSize;
        public String taskId;
        public String tmpFilepath;
        /**
         * Number of slice requests, made for indexes 0 to sliceNum - 1. With 0, no request is sent
         * and the task finishes with 200 and an empty file.
         */
        public int sliceNum = 0;
        List<IMCommDownloadListener> listeners = new ArrayList();

        DownloadTask() {
        }
    }

    private void init() {
    }

    /**
     * The whole transfer of one task runs inside a single runnable on the chosen handler, so its
     * slices are fetched one after another and never in parallel.
     */
    private void startDownload(final DownloadTask task) {
        DownloadBackgroundProcessor handler = IMCommService.instance.getDownloadThreadMng().getIdleHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                DocDownloadImpl.this.iothread_downloadFile(task);
            }
        });
    }

    /**
     * fileSize is the value the caller passed to downloadFile, not a size reported by the server.
     * Each listener's exception is caught so that the remaining listeners are still called.
     */
    private void onDownloadProgress(DownloadTask task, long downloadedSize) {
        for (IMCommDownloadListener commDownloadListener : task.listeners) {
            try {
                commDownloadListener.onDownloadProcess(task.taskId, task.fileSize, downloadedSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on this Handler's thread. The file is closed before a non-200 status deletes it, so a
     * file is kept only on 200. Listeners always get an empty message string, and the task leaves
     * mDownloadTasks last.
     */
    private void onDownloadFinished(DownloadTask task, int status) {
        try {
            task.fileHandle.close();
        } catch (Exception e) {
        }
        if (status != 200) {
            try {
                new File(task.tmpFilepath).delete();
            } catch (Exception e2) {
            }
        }
        for (IMCommDownloadListener commDownloadListener : task.listeners) {
            try {
                commDownloadListener.onDownloadFinished(task.taskId, status, "");
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        this.mDownloadTasks.remove(task);
    }

    /**
     * The returned task id is fileId itself, so two downloads of the same file share one id and
     * cancelDownload reaches only the one that appears first in the list. Deleting and recreating
     * the file discards any old content; an IOException there is only printed. If the output
     * stream cannot be opened, null is returned and nothing is registered or started. Exactly one
     * listener is attached per call.
     */
    public String downloadFile(String fileId, long fileSize, int sliceNum, String tmpFilepath, IMCommDownloadListener listener) {
        init();
        File fileobj = new File(tmpFilepath);
        try {
            fileobj.delete();
            fileobj.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String taskId = fileId;
        DownloadTask task = new DownloadTask();
        task.taskId = taskId;
        task.fileSize = fileSize;
        task.sliceNum = sliceNum;
        task.downloadedSize = 0L;
        task.tmpFilepath = tmpFilepath;
        try {
            task.fileHandle = new FileOutputStream(tmpFilepath);
            task.listeners.add(listener);
            this.mDownloadTasks.add(task);
            startDownload(task);
            return taskId;
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Marks the first task with a matching id and closes the stream of its current call, if there
     * is one. The task stays in mDownloadTasks until the background thread's finish step removes
     * it. An unknown id does nothing, and an exception from closeStream is swallowed.
     */
    public void cancelDownload(String taskId) {
        int i = 0;
        while (true) {
            if (i >= this.mDownloadTasks.size()) {
                break;
            } else if (!this.mDownloadTasks.get(i).taskId.equals(taskId)) {
                i++;
            } else {
                DownloadTask task = this.mDownloadTasks.get(i);
                task.canceled = true;
                try {
                    if (task.currentHttpCall != null) {
                        task.currentHttpCall.closeStream();
                        break;
                    }
                    break;
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    private void iothread_downloadFile(final DownloadTask task) {
        // 501 is the status reported if iothread_downloadFile2 throws instead of returning.
        int status = 501;
        try {
            status = iothread_downloadFile2(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int status2 = status;
        // The finish is posted so that it runs on this Handler's thread. A canceled task gets no
        // finish callback: its file is closed and deleted and the task is dropped from the list,
        // whatever status the loop returned.
        post(new Runnable() {
            @Override
            public void run() {
                if (!task.canceled) {
                    DocDownloadImpl.this.onDownloadFinished(task, status2);
                } else {
                    try {
                        task.fileHandle.close();
                    } catch (Exception e) {
                    }
                    new File(task.tmpFilepath).delete();
                    DocDownloadImpl.this.mDownloadTasks.remove(task);
                }
            }
        });
    }

    /**
     * Requests slices in index order and stops at the first one that fails, returning its status;
     * 200 means every slice was written. errcode is a one-element array that
     * iothread_downloadSlice fills as an out parameter.
     */
    private int iothread_downloadFile2(final DownloadTask task) {
        int status = 200;
        int i = 0;
        while (true) {
            if (i >= task.sliceNum) {
                break;
            }
            int[] errcode = new int[1];
            errcode[0] = 200;
            byte[] slice = iothread_downloadSlice(task, task.taskId, i, errcode);
            // A null slice carries the failure code set by iothread_getData: USER_CANCEL_DOWNLOAD,
            // the server's non-200 HTTP code, or 501 after an exception.
            if (slice == null) {
                status = errcode[0];
                break;
            } else if (errcode[0] != 200) {
                status = errcode[0];
                break;
            } else if (!writeFileData(task.fileHandle, slice)) {
                // A write failure ends the loop with FILE_IO_FAIL, and the finish step then
                // deletes the partial file.
                status = IMErrCode.FILE_IO_FAIL;
                break;
            } else {
                DownloadTask downloadTask = task;
                // downloadedSize grows only after a slice is written; for slices of 4000 and 2500
                // bytes it goes 0, 4000, 6500. The posted runnable reads the field when it runs,
                // so it may report a later total.
                downloadTask.downloadedSize = slice.length + downloadTask.downloadedSize;
                post(new Runnable() {
                    @Override
                    public void run() {
                        DocDownloadImpl.this.onDownloadProgress(task, task.downloadedSize);
                    }
                });
                try {
                    Thread.yield();
                } catch (Exception e) {
                }
                i++;
            }
        }
        return status;
    }

    /**
     * Returns false instead of throwing so that the caller can map an IOException to FILE_IO_FAIL.
     */
    private static boolean writeFileData(OutputStream file, byte[] buf) {
        try {
            file.write(buf);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private byte[] iothread_downloadSlice(DownloadTask task, String fileId, int sliceId, int[] errcode) {
        // The user id and secret travel as query parameters of every slice request, together with
        // the file id and the zero-based slice index.
        String url = IMCommService.instance.getIMServerApiUrl() + "/doc/downloadSlice";
        url += "?user=" + IMCommService.instance.getUserId() + "&sec=" + IMCommService.instance.getUserSec();
        url += "&fileid=" + fileId + "&sliceindex=" + sliceId;
        return iothread_getData(task, url, errcode);
    }

    /**
     * Fetches one slice body. The canceled flag is checked only here, before a request starts, so
     * a cancel made during a request takes effect at the next slice or through the closed stream.
     */
    private byte[] iothread_getData(final DownloadTask task, String url, int[] errcode) {
        if (task.canceled) {
            errcode[0] = IMErrCode.USER_CANCEL_DOWNLOAD;
            return null;
        }
        Request request = new Request.Builder().url(url).get().build();
        try {
            request.setConnectTimeout(15);
            request.setReadTimeout(1000);
            // The call is stored so that cancelDownload can close it from another thread. The
            // finally block clears it whether the request succeeds, fails or throws.
            task.currentHttpCall = OkHttpClient.getInstance().newCall(request);
            Response resp = task.currentHttpCall.execute(null, new TransferProcessListener() {
                @Override
                public void onTransferd(final int transferedBytes) {
                    DocDownloadImpl.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress within a slice is the total of earlier slices plus the
                            // bytes reported for this one, e.g. 6500 + 300 = 6800.
                            DocDownloadImpl.this.onDownloadProgress(task, task.downloadedSize + transferedBytes);
                        }
                    });
                }
            });
            // Any non-200 code is passed back unchanged as the failure status, so HTTP errors
            // reach the listeners as they are.
            if (resp.code() != 200) {
                errcode[0] = resp.code();
                return null;
            }
            errcode[0] = 200;
            return resp.body().bytes();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether from the connection or from reading the body, becomes status
            // 501.
            errcode[0] = 501;
            return null;
        } finally {
            task.currentHttpCall = null;
        }
    }
}
