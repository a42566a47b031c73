package com.nimbusds.jose.proc;

import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.PlainObject;

/**
 * Interface for handlers of decoded JOSE objects.
 *
 * @param <T> The return value type.
 * @param <C> The context class.
 */
public interface JOSEObjectHandler<T, C extends Context> {


	/**
	 * Handles a plain / unsecured JOSE object.
	 *
	 * @param jose The decoded JOSE object.
	 * @param ctx  The context associated with the JOSE object.
	 *
	 * @return The return value.
	 */
	T onPlainObject(final PlainObject jose, final C ctx);
	
	
	/**
	 * Handles a JWS object.
	 *
	 * @param jose The decoded JWS object.
	 * @param ctx  The context associated with the JWS object.
	 *
	 * @return The return value.
	 */
	T onJWSObject(final JWSObject jose, final C ctx);
	
	
	/**
	 * Handles a JWE object.
	 *
	 * @param jose The decoded JWE object.
	 * @param ctx  The context associated with the JWE object.
	 *
	 * @return The return value.
	 */
	T onJWEObject(final JWEObject jose, final C ctx);
}
