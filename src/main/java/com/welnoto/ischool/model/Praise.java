package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A praise item in Topic.praises; no code reads its members.
 */
public class Praise implements IJsonModel, Serializable {
}
