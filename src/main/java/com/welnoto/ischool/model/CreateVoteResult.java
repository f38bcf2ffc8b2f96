package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * Answer to creating a question (vote); no code reads its members.
 */
public class CreateVoteResult implements IJsonModel {
}
