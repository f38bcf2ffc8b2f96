package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * Answer to creating, changing or deleting an honor group; no code reads its members.
 */
public class HonorGroupId implements IJsonModel {
}
