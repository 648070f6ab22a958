// Stand-in for the maker's GenericTask: runs AsyncRequests in the background, reports on the UI thread.
package com.solvavex.async;

import android.os.AsyncTask;

/** Runs each request in turn off the UI thread; the callback gets the last result. */
public class GenericTask<T> extends AsyncTask<AsyncRequest<T>, Void, T> {
    private final AsyncCallback<T> callback;

    public GenericTask(AsyncCallback<T> callback) {
        this.callback = callback;
    }

    @SafeVarargs
    @Override
    protected final T doInBackground(AsyncRequest<T>... requests) {
        T result = null;
        for (AsyncRequest<T> request : requests) {
            result = request.execute();
        }
        return result;
    }

    @Override
    protected void onPostExecute(T result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
