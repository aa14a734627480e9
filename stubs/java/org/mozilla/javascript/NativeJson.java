package org.mozilla.javascript;

/** Stand-in for the host script engine's JSON object, made from JSON text. */
public class NativeJson {

	private final String json;

	public NativeJson(String json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json;
	}
}
