package com.nimbusds.jwt.proc;

import com.nimbusds.jose.proc.Context;
import com.nimbusds.jwt.EncryptedJWT;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.SignedJWT;

/**
 * Interface for handlers of decoded JSON Web Token (JWT) objects.
 *
 * @param <T> The return value type.
 * @param <C> The context class.
 */
public interface JWTHandler<T, C extends Context> {


	/**
	 * Handles a plain (unsecured) JWT.
	 *
	 * @param jwt The decoded JWT.
	 * @param ctx The context associated with the JWT.
	 *
	 * @return The return value.
	 */
	T onPlainJWT(final PlainJWT jwt, final C ctx);


	/**
	 * Handles a signed JWT.
	 *
	 * @param jwt The decoded JWT.
	 * @param ctx The context associated with the JWT.
	 *
	 * @return The return value.
	 */
	T onSignedJWT(final SignedJWT jwt, final C ctx);


	/**
	 * Handles an encrypted JWT.
	 *
	 * @param jwt The decoded JWT.
	 * @param ctx The context associated with the JWT.
	 *
	 * @return The return value.
	 */
	T onEncryptedJWT(final EncryptedJWT jwt, final C ctx);
}
