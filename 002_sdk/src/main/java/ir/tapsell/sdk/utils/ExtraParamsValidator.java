package ir.tapsell.sdk.utils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Singleton held only weakly. Once no caller holds it, it can be collected and a fresh one is
 * created.
 */
public class ExtraParamsValidator {
	private static WeakReference<ExtraParamsValidator> instance;

	public static ExtraParamsValidator getInstance() {
		ExtraParamsValidator ref = instance == null ? null : instance.get();
		if (ref == null) {
			// The second check under the lock stops two threads that both saw null from each
			// making an instance.
			synchronized (ExtraParamsValidator.class) {
				ref = instance == null ? null : instance.get();
				if (ref == null) {
					ref = new ExtraParamsValidator();
					instance = new WeakReference<>(ref);
				}
			}
		}
		return ref;
	}

	private ExtraParamsValidator() {
	}

	/**
	 * validates map structure
	 * max item : 5
	 * max per key character limit : 30
	 * max per value character limit : 142
	 *
	 * @param extraParams Extra params which needs validate
	 * @return true if structure is valid otherwise returns false
	 */
	public boolean validateParams(Map<String, String> extraParams) {
		// A null map counts as valid. An empty map passes too.
		if (extraParams == null) {
			return true;
		}
		if (extraParams.size() > 5) {
			return false;
		}
		for (Map.Entry<String, String> param : extraParams.entrySet()) {
			// Null keys or values fail. Length counts UTF-16 chars, so a 30-char limit on a key
			// allows fewer than 30 characters that take two chars each.
			if (param.getKey() == null
					|| param.getKey().length() > 30
					|| param.getValue() == null
					|| param.getValue().length() > 142)
				return false;
		}
		return true;
	}
}
