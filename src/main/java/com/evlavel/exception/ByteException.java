package com.evlavel.exception;

public class ByteException extends BaseException {
	public ByteException(String msg){
		super(msg);
	}// end byte exception
}// end ByteException
