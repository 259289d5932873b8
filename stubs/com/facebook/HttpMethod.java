// Stand-in for the Facebook SDK 4's request methods (see AccessToken).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
