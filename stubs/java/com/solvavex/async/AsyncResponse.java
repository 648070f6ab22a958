// Stand-in for the maker's AsyncResponse: base type of results of background work.
package com.solvavex.async;

public class AsyncResponse {
}
