// Stand-in for the Facebook Android SDK 3.x (a sign-in service): com.facebook.model.GraphUser.
package com.facebook.model;

public class GraphUser {
	private final String id;
	private final String firstName;

	public GraphUser(String id, String firstName) {
		this.id = id;
		this.firstName = firstName;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}
}
