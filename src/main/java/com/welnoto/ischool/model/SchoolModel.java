package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * A school a child is registered at, with his card and payment state.
 */
public class SchoolModel implements IJsonModel, Serializable {

	public long schoolId;

	public String schoolName;

	public String cardNum;

	public boolean isRecharge;

	// End of the paid period, seconds
	public long rechargeEnd;

	@JsonList(itemType = ChildClassModel.class)
	public List<ChildClassModel> classes;
}
