/*
 * encode signs a JSON string with a shared key into a compact token. decode parses a token, checks
 * its signature with the same key and gives back the payload.
 */
package com.obtator.imoney.utility;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;

import java.text.ParseException;

/**
 * Signs and verifies the HS256 JWS tokens sent to and received from the server.
 */
public class JWTUltils {

	/**
	 * Signs json with key and returns the compact form.
	 */
	public static String encode(String key, String json) {
		JWSObject jwsObject = new JWSObject(new JWSHeader(JWSAlgorithm.HS256), new Payload(json));
		try {
			jwsObject.sign(new MACSigner(key));
		} catch (JOSEException e) {
			// Any signing failure is rethrown unchecked, so callers of encode need no try block.
			throw new IllegalStateException(e);
		}
		return jwsObject.serialize();
	}

	/**
	 * Returns the payload text of token once it verifies with key.
	 */
	public static String decode(String key, String token) throws JOSEException {
		JWSObject jwsObject;
		try {
			jwsObject = JWSObject.parse(token);
		} catch (ParseException e) {
			// Malformed text is reported as JOSEException too, so callers handle a single
			// exception type.
			throw new JOSEException(e.getMessage(), e);
		}
		// A wrong key or an altered token fails here, before any payload is returned.
		if (!jwsObject.verify(new MACVerifier(key))) {
			throw new JOSEException("Invalid signature");
		}
		return jwsObject.getPayload().toString();
	}
}
