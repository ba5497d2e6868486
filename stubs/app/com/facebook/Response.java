// Stand-in for the Facebook Android SDK 3.x (a sign-in service): com.facebook.Response, handed
// with each request's result (the result is null when the session is not open).
package com.facebook;

public class Response {
	Response() {
	}
}
