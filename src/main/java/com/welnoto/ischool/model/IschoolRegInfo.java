/*
 * A registration record that is filled from JSON and also passed between Android components as a
 * Parcelable. writeToParcel writes the six fields, and the Parcel constructor reads them back in
 * the same order and with the same types. CREATOR rebuilds instances from a parcel.
 */
package com.welnoto.ischool.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * A child's registration at a school: his photo, student number and card number.
 * userName reads "name@school".
 */
public class IschoolRegInfo implements IJsonModel, Parcelable {

	public long userId;
	public long schoolId;
	public String userName;
	public String userAvatar;
	public String studNum;
	public String cardNum;

	public IschoolRegInfo() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so adding or moving a field needs the same
	 * change in both places.
	 */
	protected IschoolRegInfo(Parcel in) {
		userId = in.readLong();
		schoolId = in.readLong();
		userName = in.readString();
		userAvatar = in.readString();
		studNum = in.readString();
		cardNum = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(userId);
		dest.writeLong(schoolId);
		dest.writeString(userName);
		dest.writeString(userAvatar);
		dest.writeString(studNum);
		dest.writeString(cardNum);
	}

	@Override
	public int describeContents() {
		// Zero, because no file descriptors are among the contents.
		return 0;
	}

	/**
	 * Android looks this field up by name to unparcel the class, so it must stay public, static
	 * and final.
	 */
	public static final Creator<IschoolRegInfo> CREATOR = new Creator<IschoolRegInfo>() {
		@Override
		public IschoolRegInfo createFromParcel(Parcel in) {
			return new IschoolRegInfo(in);
		}

		@Override
		public IschoolRegInfo[] newArray(int size) {
			return new IschoolRegInfo[size];
		}
	};
}
