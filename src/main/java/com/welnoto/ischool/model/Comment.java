package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A comment item in Topic.comments; no code reads its members.
 */
public class Comment implements IJsonModel, Serializable {
}
