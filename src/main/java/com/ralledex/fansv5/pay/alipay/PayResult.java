/*
 * Pulls the resultStatus and result values out of the pay result string by plain text search; a
 * null string leaves both fields null.
 */
package com.ralledex.fansv5.pay.alipay;

/**
 * Parses the pay result string "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String raw) {
		if (raw == null)
			return;
		resultStatus = getValue(raw, "resultStatus");
		result = getValue(raw, "result");
	}

	/**
	 * Takes the text between "key={" and the next "};", or the last "}" if none follows. For
	 * "resultStatus={9000};memo={};result={ok}", result gives "ok", because "result={" does not
	 * match inside "resultStatus={".
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start == -1)
			return null;
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end == -1)
			end = raw.lastIndexOf('}');
		if (end < start)
			return null;
		return raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
