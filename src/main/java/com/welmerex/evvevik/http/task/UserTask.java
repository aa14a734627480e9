/*
 * execute runs doInBackground on a new thread, then posts the result to the main thread's handler.
 * The cancelled flag decides whether that result reaches onPostExecute or onCancelled. status
 * moves from PENDING to RUNNING to FINISHED, and each instance runs only once.
 */
package com.welmerex.evvevik.http.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task in the manner of android.os.AsyncTask: doInBackground runs on its own
 * thread, onPreExecute, onProgressUpdate, onPostExecute and onCancelled on the main thread.
 * onProgressTotal is a further hook for a download's total size.
 */
public abstract class UserTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * This single handler on the main looper is shared by all tasks.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private volatile Status status = Status.PENDING;
	private volatile boolean cancelled = false;
	private Thread worker;

	public abstract Result doInBackground(Params... params);

	public void onPreExecute() {
	}

	public void onPostExecute(Result result) {
	}

	public void onProgressUpdate(Progress... values) {
	}

	public void onProgressTotal(Progress... values) {
	}

	public void onCancelled() {
	}

	public final Status getStatus() {
		return status;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		if (status != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + status);
		}
		status = Status.RUNNING;
		// This runs on the thread that called execute, before the worker starts.
		onPreExecute();
		worker = new Thread(new Runnable() {
			public void run() {
				Result result = null;
				try {
					result = doInBackground(params);
				} finally {
					final Result r = result;
					handler.post(new Runnable() {
						public void run() {
							if (cancelled) {
								onCancelled();
							} else {
								onPostExecute(r);
							}
							// FINISHED is set only after the callback has run, so a cancel before
							// that point still returns true.
							status = Status.FINISHED;
						}
					});
				}
			}
		}, "UserTask");
		worker.start();
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (status == Status.FINISHED) {
			return false;
		}
		cancelled = true;
		if (mayInterruptIfRunning && worker != null) {
			// An interrupt only stops work that checks for it; otherwise doInBackground runs to
			// the end.
			worker.interrupt();
		}
		return true;
	}

	protected final void publishProgress(final Progress... values) {
		// Progress sent after a cancel is dropped, but posts already queued still run.
		if (!cancelled) {
			handler.post(new Runnable() {
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}
}
