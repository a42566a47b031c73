/*
 * Gives JOSEObjectHandler a do-nothing base, so a subclass overrides only the object kinds it
 * handles. Every callback ignores the object and the context and returns null, so any kind left
 * unoverridden yields null to the caller.
 */
package com.nimbusds.jose.proc;

import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.PlainObject;

/**
 * Adapter of the {@link JOSEObjectHandler} handler interface. All handler
 * methods return {@code null}.
 *
 * <p>Note that if extending this class a sufficient return value (base on the
 * payload content) should be set.
 *
 * @param <T> The return value type.
 * @param <C> The context class.
 */
public class JOSEObjectHandlerAdapter<T, C extends Context> 
	implements JOSEObjectHandler<T, C> {


	@Override
	public T onPlainObject(final PlainObject jose, final C ctx) {
	
		return null;
	}


	@Override
	public T onJWSObject(final JWSObject jose, final C ctx) {
	
		return null;
	}


	@Override
	public T onJWEObject(final JWEObject jose, final C ctx) {
	
		return null;
	}
}
