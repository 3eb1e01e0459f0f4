package com.lorlevik.windchill.install;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class StringUtilities {
    static final Logger log = 
        Logger.getLogger(StringUtilities.class);
    private static final String BREAK_AND_INDENT = 
        System.getProperty("line.separator") + 
        "                     ";
    /**
     * Characters per segment, not counting the indent that BREAK_AND_INDENT adds to each following
     * line.
     */
    private static final int MAX_WRAPPED_MESSAGE_WIDTH = 59;
    
    /**
     * Wraps the words of the given string at the width defined by {@link 
     * #MAX_WRAPPED_MESSAGE_WIDTH} and prepends each new line with {@link 
     * #BREAK_AND_INDENT}.
     * @param text The text to wrap.
     * @return the wrapped text.
     */
    public static String wrap(String text) {
        ArrayList segments = split(text);
        StringBuffer message = new StringBuffer();
        for (Iterator it = segments.iterator(); it.hasNext(); ) {
            String segment = (String) it.next();
            message.append(segment);
            // The break is added only between segments, so the result never ends with a line
            // break.
            if (it.hasNext()) {
                message.append(BREAK_AND_INDENT);
            }
        }
        return message.toString();
    }

    /**
     * Splits the given text into segments no longer than
     * MAX_WRAPPED_MESSAGE_WIDTH, breaking at spaces or after hyphens.
     */
    public static ArrayList split(String text) {
        ArrayList result = new ArrayList(10);
        // Text of 59 characters or fewer is returned as one segment. An empty string gives one
        // empty segment.
        while (text.length() > MAX_WRAPPED_MESSAGE_WIDTH) {
            int lined_up_to = Math.min(
                MAX_WRAPPED_MESSAGE_WIDTH, 
                text.length()
            );
            int last_break_point = -1;
            char last_char = '\0';
            for (int x = 0; x < lined_up_to; ++x) {
                char a_char = text.charAt(x);
                // Only the last break point within the first 59 characters counts. For example, a
                // 70-character text whose last space there is at index 50 gives a 50-character
                // first segment.
                if (Character.isSpaceChar(a_char)) {
                    last_break_point = x;
                } else if ('-' == a_char && !Character.isSpaceChar(last_char)) {
                    // Break after the hyphen; the character following it is
                    // skipped.
                    ++x;
                    last_break_point = x;
                }
                last_char = a_char;
            }
            // With no space or hyphen, the text is cut at 59 characters, splitting a word.
            if (last_break_point == -1) {
                last_break_point = lined_up_to;
            } 
            String next_part = text.substring(0, last_break_point);
            result.add(next_part);
            // trim drops the space the break fell on and any leading spaces of the rest. A hyphen
            // stays at the end of the earlier segment.
            text = text.substring(last_break_point).trim();
        }
        result.add(text);
        return result;
    }
    
}
