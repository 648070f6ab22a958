// Stand-in for the Facebook SDK 3.x Response: the answer to a Graph request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final Request request;
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(Request request, GraphObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.graphObject = graphObject;
        this.error = error;
    }

    /** Null on success. */
    public FacebookRequestError getError() {
        return error;
    }

    /** Null on error. */
    public GraphObject getGraphObject() {
        return graphObject;
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "Response{" + (error != null ? error : graphObject) + "}";
    }
}
