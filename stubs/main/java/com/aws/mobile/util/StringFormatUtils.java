// Replacement for the generated cloud glue class com.aws.mobile.util.StringFormatUtils (not served):
// only join, which PDFGenerator calls.
package com.aws.mobile.util;

public class StringFormatUtils {

    /**
     * Joins the non-empty strings with the separator; null and "" are left out.
     */
    public static String join(String separator, String... strings) {
        StringBuilder builder = new StringBuilder();
        for (String s : strings) {
            if (s == null || s.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(s);
        }
        return builder.toString();
    }
}
