package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * The logged-in user, as the login answer gives it.
 */
public class LoginUser extends User {

	private static final long serialVersionUID = 1L;

	public String password;

	// The app update the server offers at login, if any
	@DbIgnore
	public UpdateInfo update;

	public static class UpdateInfo implements IJsonModel, Serializable {

		public String version;

		public String description;

		// Download address of the new package
		public String url;

		public boolean hasUpgrade() {
			return !TextUtils.isEmpty(url);
		}
	}
}
