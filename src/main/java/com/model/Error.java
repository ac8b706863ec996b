package com.model;

/**
 * A failed task's result: carries the message shown to the user. Extends java.lang.Error, so
 * callers in any package test it with instanceof Error and read getMessage().
 */
public class Error extends java.lang.Error {

	private static final long serialVersionUID = 1L;

	public Error(String message) {
		super(message);
	}
}
