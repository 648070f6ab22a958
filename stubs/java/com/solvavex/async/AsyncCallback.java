// Stand-in for the maker's AsyncCallback: the result of background work.
package com.solvavex.async;

public interface AsyncCallback<T> {
    void onFinish(T result);
}
