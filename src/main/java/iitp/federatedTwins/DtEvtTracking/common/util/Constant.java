/*
 * Gives shared names to the HTTP statuses 200, 201 and 500.
 */
package iitp.federatedTwins.DtEvtTracking.common.util;

import org.springframework.http.HttpStatus;

public class Constant {

	public static final HttpStatus HTTP_OK_STAT = HttpStatus.OK;
	/**
	 * 201 Created; the tests expect it from the list endpoints as well as from registration.
	 */
	public static final HttpStatus HTTP_CREATE_STAT = HttpStatus.CREATED;
	public static final HttpStatus HTTP_SERVER_ERROR_STAT = HttpStatus.INTERNAL_SERVER_ERROR;
}
