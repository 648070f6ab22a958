// Stand-in for the maker's IOnFinish: a finished-with-result callback.
package com.solvavex.async;

public interface IOnFinish<T> {
    void onFinish(T result);
}
