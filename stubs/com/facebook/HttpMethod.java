// Stand-in for the Facebook SDK: only what this project calls.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
