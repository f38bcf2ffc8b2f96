package com.welnoto.ischool.api;

/**
 * Backend answer with a payload in "data".
 */
public class ApiDataResult<T> extends ApiResult {

	public T data;
}
