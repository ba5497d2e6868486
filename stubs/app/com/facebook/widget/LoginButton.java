// Stand-in for the Facebook Android SDK 3.x (a sign-in service): com.facebook.widget.LoginButton.
// A click opens the active session (signing in the account of the settings file), or closes it when open.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getText().length() == 0) {
			setText("Facebook");
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session == null) {
					session = new Session();
					Session.setActiveSession(session);
				}
				if (session.isOpened()) {
					session.closeAndClearTokenInformation();
				} else {
					session.open();
				}
			}
		});
	}
}
