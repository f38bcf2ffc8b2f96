package com.welnoto.ischool.model;

/**
 * A picked image or video; no code reads its members.
 */
public class MediaModel {
}
