package com.pelvelin.minjian.alipay;

/**
 * Reads the result string that Alipay's PayTask.pay returns, in the form
 * resultStatus={9000};memo={...};result={...}. parse() gives the text inside resultStatus={...}
 * ("9000" paid, "8000" pending, anything else not paid), or "" when there is none.
 */
public class AlipayResultParser {
    private final String rawResult;

    public AlipayResultParser(String rawResult) {
        this.rawResult = rawResult;
    }

    public String parse() {
        if (rawResult == null) return "";
        for (String item : rawResult.split(";")) {
            String part = item.trim();
            String key = "resultStatus={";
            if (part.startsWith(key) && part.endsWith("}")) {
                return part.substring(key.length(), part.length() - 1);
            }
        }
        return "";
    }
}
