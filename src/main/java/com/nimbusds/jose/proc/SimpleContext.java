package com.nimbusds.jose.proc;

import java.util.HashMap;

/**
 * Simple context implementation based on a hash map.
 */
public class SimpleContext extends HashMap<String, Object> implements Context {
}
