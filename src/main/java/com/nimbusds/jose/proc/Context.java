package com.nimbusds.jose.proc;

/**
 * Empty interface to represent a JOSE object processing context.
 */
public interface Context {
}
