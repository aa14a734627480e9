package org.mozilla.javascript;

/** Stand-in for a script function of the host's own script engine (a fork with this call form). */
public interface Function {
	Object call(Object[] args);
}
