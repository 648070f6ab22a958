// Stand-in for the maker's AsyncRequest: work that GenericTask runs in the background.
package com.solvavex.async;

public interface AsyncRequest<T> {
    T execute();
}
