package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * Answer to answering a question (novice task award); no code reads its members.
 */
public class NoviceTaskBase implements IJsonModel {
}
