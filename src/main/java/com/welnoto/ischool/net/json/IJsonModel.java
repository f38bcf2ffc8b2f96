package com.welnoto.ischool.net.json;

/**
 * 可由 JsonMappingManager 与 JSON 互相转换的模型
 */
public interface IJsonModel {
}
