package com.lorlevik.windchill.install.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Methods to help parse regular expressions.
 */
public class RegexHelper {
	// Get the logger for this class
	static final Logger log = Logger.getLogger(RegexHelper.class);
	/** This is the resource class that represents all of the resource bundles and constants accessible with this class */
	protected static final Class RESOURCE = utilResource.class;
	/** Base error code for this class */
	private static final int CLASS_ERRCODE = 80000;
	
	
	/**
	 * The set of characters you have to escape in order to use them literally. This string
	 * must be modified to match the Regex Pattern class's special characters that require
	 * escaping ('\' to escape regex special characters as their literals).
	 */
	private static final String PASTTERN_SPECIAL_CHARACTERS = ".\\{}[]()*+-?:&^$|<>=!,";
	
	
	/**
	 * Compile a regular expression "Pattern" that can be used by different Matchers.
	 * 
	 * @param pattern The regular expression.
	 * @param isCaseSensitive Boolean for case sensitivity.
	 * 
	 * @return Compiled regular expression pattern.
	 * 
	 * @throws RegexException
	 */
	public static Pattern compile(String pattern, boolean isCaseSensitive) throws RegexException {
		// DOTALL is always on, so '.' also matches line terminators. CASE_INSENSITIVE is added
		// only when isCaseSensitive is false, and without UNICODE_CASE it folds only ASCII
		// letters.
		int flag = isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
		flag |= Pattern.DOTALL;
		Pattern ret = null;

		try {
			ret = Pattern.compile(pattern, flag);
		} catch (PatternSyntaxException pse) {
			// errorPatternSyntax always throws, so a syntax error never reaches the return as a
			// null Pattern.
			errorPatternSyntax(pattern, pse);
		}

		return ret;
	}
	
	
	/**
	 * Create a new Matcher using a current input. This Matcher matches the predetermined
	 * Pattern against the new input.
	 * 
	 * @param pattern The pattern from which the new matcher will be made.
	 * @param input The new STUFF that will be matched.
	 * 
	 * @return Matcher object for matching against new input.
	 * 
	 * @see Pattern#matcher(CharSequence)
	 */
	public static Matcher newMatcher(Pattern pattern, CharSequence input) {
		// A Pattern can be shared, but each Matcher keeps its own position and groups, so each
		// thread or loop needs its own Matcher.
		return pattern.matcher(input);
	}

	/**
	 * This should be your Matcher creator if you want to perform one 
	 * single pattern matching on the input.
	 * 
	 * @param regex The match pattern.
	 * @param input The string to be matched.
	 * @param isCaseSensitive Boolean for case sensitivity.
	 * 
	 * @return A Matcher.
	 * 
	 * @see Pattern#matcher(CharSequence)
	 * 
	 * @throws RegexException - if the pattern has bad syntax
	 */
	public static Matcher newMatcher(String regex, 
			CharSequence input,
			boolean isCaseSensitive) throws RegexException {
		
		int flag = isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
		flag |= Pattern.DOTALL;
		Matcher m = null;
		
		try {
			// The regex is compiled again on every call. For repeated matching, use compile once
			// with newMatcher(Pattern, CharSequence).
			m = Pattern.compile(regex, flag).matcher(input);
		} catch (PatternSyntaxException pse) {
			errorPatternSyntax(regex, pse);
		}
		return m;
	}
	
	
	/**
	 * This is an overload.
	 * 
	 * @see #newMatcher(String, CharSequence, boolean)
	 */
	public static Matcher newMatcher(String regex, String input, boolean isCaseSensitive) throws RegexException {
		int flag = isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
		flag |= Pattern.DOTALL;
		Matcher m = null;
		
		try {
			// A String argument binds to this overload rather than the CharSequence one, so the
			// two bodies must be kept identical.
			m = Pattern.compile(regex, flag).matcher(input);
		} catch (PatternSyntaxException pse) {
			errorPatternSyntax(regex, pse);
		}
		return m;
	}
	
	
	/**
	 * Parse a user input line using a regular expression with groups. A null return "value"
	 * means that the regex does no match the row. However sometimes you may want just to test
	 * if the regular expression matches using:
	 * 
	 * <pre><code>
	 * Pattern ptn = compile(regex);
	 * Matcher mch = ptn.matcher( lineToMatch ); // this is not re-entrant, it keeps the line
	 * boolean eof = mch.matches();
	 * </code></pre>
	 * 
	 * @param m A previously built Matcher for the regex pattern to parse the row.
	 * 
	 * @return A String array containing all the groups specified in the matching and in order
	 * of appearance, index 0 = group 1. Null means there was no match.
     * 
	 * @see Matcher#groupCount()
	 * @see Matcher#group(int) group(i+1)
	 * @see Matcher#matches()
	 */
	public static String[] parse(Matcher m) {
		// matches() needs the whole input to match, not a substring. A group that took no part in
		// the match comes back as a null entry.
		if (!m.matches())
			return null;
		// Zero groups gives an empty array, not null, so null still means only "no match". For
		// example, "(\\w+)=(\\w*)" on "a=" gives {"a", ""}.
		int grpCount = m.groupCount();
		String[] ret = new String[ grpCount ];
		for (int i = 0; i < grpCount; i++)
			ret[ i ] = m.group( i+1 );
		return ret;
	}
	
	
	/**
	 * A useful Overload - this may be completely non-reentrant.
	 * 
	 * @see RegexHelper#parse(Matcher)
	 */
	public static String[] split(String regex, String row, boolean isCaseSensitive) throws RegexException {
		int flag = isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
		flag |= Pattern.DOTALL;
		Pattern p;
		try {
			p = Pattern.compile( regex , flag );
		} catch (PatternSyntaxException pse) {
			errorPatternSyntax(regex, pse);
			// Only there so that p is definitely assigned for the compiler. The call above always
			// throws.
			return null; //you can never really get this code executed because error* throws exception
		}
		
		try {
			// Pattern.split drops trailing empty strings, so "," on "a,,b,," gives {"a", "", "b"}.
			// Any Throwable, such as a null row, gives null instead of a RegexException.
			return p.split( row );
		} catch (Throwable t) {
			return null;
		}
	}
	
	
	/**
	 * A useful Overload - this may be completely non-reentrant.
	 * When you want to do some one-time matching.
	 * 
	 * @see RegexHelper#parse(Matcher)
	 */
	public static String[] parse(String regex, String row, boolean isCaseSensitive) throws RegexException {
		int flag = isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
		flag |= Pattern.DOTALL;
		Pattern p;
		try {
			p = Pattern.compile( regex , flag );
		} catch (PatternSyntaxException pse) {
			errorPatternSyntax(regex, pse);
			return null; //you can never really get this code executed because error* throws exception
		}
		
		try {
			// Same steps as parse(Matcher), except that any runtime failure becomes a null return.
			Matcher m = p.matcher( row );
			if (!m.matches()) return null;
			
			int grpCount = m.groupCount();
			String[] ret = new String[ grpCount ];
			for (int i = 0; i < grpCount; i++) ret[ i ] = m.group( i+1 );
			return ret;
		} catch (Throwable t) {
			return null;
		}
	}
	
	
	/**
	 * A really useful Overload.
	 * 
	 * @see RegexHelper#parse(Matcher)
	 */
	public static String[] parse(Pattern patt, String row) {
		// A null Pattern or row also ends in null here, because the NullPointerException is
		// caught.
		try {
			Matcher m = newMatcher( patt, row );
			if (!m.matches()) return null;
			
			int grpCount = m.groupCount();
			String[] ret = new String[ grpCount ];
			for (int i = 0; i < grpCount; i++) ret[ i ] = m.group( i+1 );
			return ret;
		} catch(Throwable t) {
			return null;
		}
	}
	
	
	/**
	 * Whether the given string matches the supplied regular expression.
	 * 
	 * <p>
	 * Generally just a shorthand for:
	 * <pre><code>
	 * compile( regex, isCaseSensitive).newMatcher(input).matches();
	 * </code></pre>
	 * </p>
	 * 
	 * @param regex The match pattern.
	 * @param input The string to be matched.
	 * @param isCaseSensitive Boolean for case sensitivity.
	 * 
	 * @return Whether the given string matches the supplied regular expression.
	 */
	public static boolean match(String regex, String input, boolean isCaseSensitive) throws RegexException {
		return newMatcher(regex, input, isCaseSensitive).matches();
	}
	
	
	/**
	 * @param patt
	 * @param row
	 * 
	 * @return Whether the given string matches the supplied regular expression
	 */
	public static boolean match(Pattern patt, String row) {
		// Unlike parse(Pattern, String), runtime exceptions are not caught here and reach the
		// caller.
		return newMatcher( patt, row ).matches();
	}
	
	
	/**
	 * Does something differently than {@link #parse(Matcher)} in that
	 * it returns an array of groups for the very next instance the pattern is found.
	 * This will work on cases where the pattern is found multiple times. This is
	 * a useful function for extracting keywords and their values in a line.
	 * 
	 * <p>
	 * This should work even if you are to call it inside a loop. e.g.
	 * 
	 * <pre><code>
	 * String[] grp;
	 * Matcher mch = ptn.matcher( sentence );
	 * while (null != (grp = find( mch ) )) {
	 * 	   // do something with the groups
	 * }
	 * </code></pre>
	 * </p>
	 * 
	 * @param matchr 
	 * @return the groups of the pattern in the "next' instance the pattern is found
     * 
	 * @see Matcher#find()
	 * @see Matcher#groupCount()
	 * @see Matcher#group(int) group(i+1)
	 */
	public static String[] find(Matcher matchr) {
		// Each successful find continues from the end of the previous match, so repeated calls
		// walk through the input. reset starts over.
		if (!matchr.find()) return null;
		int grpCount = matchr.groupCount();
		String[] ret = new String[ grpCount ];
		for (int i = 0; i < grpCount; i++)
			ret[ i ] = matchr.group( i+1 );
		return ret;
	}
	
	
	/**
	 * Find next match in this matcher. Results of this
	 * match can be retrieved as position.
	 * @param matchr 
	 * @return the position of the next match
     * 
	 * @see Matcher#find()
	 * @see Matcher#start()
	 */
	public static int pos(Matcher matchr) {
		// Shares the search position with find, so mixing the two skips matches. -1 means no
		// further match.
		if (!matchr.find()) return -1;
		return matchr.start();
	}
	
	
	/*****
	 * Position of starting index of last successful match.
	 * @return start position
	 */
	public static int getStartPos(Matcher mcher) {
		// Matcher.start() throws IllegalStateException when no match has been made since the last
		// reset.
		return mcher.start();
	}
	
	
	/**
	 * @return End position of last successful match.
	 */
	public static int getEndPos(Matcher mcher) {
		return mcher.end();
	}
	
	
	/**
	 * Resets the matcher.
	 * 
	 * @param mcher Matcher to be used in the regular expression parsing.
	 * 
	 * @see Matcher#reset()
	 */
	public static void reset(Matcher mcher) {
		// Drops the search and append positions, so the next find starts from the beginning of the
		// input.
		mcher.reset();
	}
	
	
	/**
	 * Resets the matcher with a new input.
	 * @param mcher Matcher to be used in the regular expression parsing.
	 * @param input The string to be matched.
	 * @see Matcher#reset(CharSequence)
	 */
	public static void reset(Matcher mcher, CharSequence input) {
		mcher.reset(input);
	}
	
	
	/**
	 * Resets the matcher with a new input string.
	 * @param mcher Matcher to be used in the regular expression parsing.
	 * @param input The string to be matched.
	 * @see Matcher#reset(CharSequence)
	 */
	public static void reset(Matcher mcher, String input) {
		mcher.reset(input);
	}
	
	
	/**
	 * In one-go tells the Matcher to find the regular expression in a given input and replace
	 * all "~all~" matches of the regular expression by the "replacement" string.
	 * 
	 * @param m
	 * @param replacement
	 * @return the given input string with the replacements having been made.
     * 
	 * @see Matcher#replaceAll(String)
	 */
	public static String replaceAll(Matcher m, String replacement) throws RegexException {
		String ret = null;
		try {
			// replaceAll resets the matcher first and rewrites the whole input, whatever the
			// current position. In the replacement, '$' and '\' are special: "$1" inserts group 1,
			// and a stray '$' fails and becomes RegexException 803.
			ret = m.replaceAll(replacement);
		} catch(Throwable t) {
			// errorOnReplace always throws, so null is never returned after a failed replace.
			errorOnReplace(t);
		}
		return ret;
	}
	
	
	/**
	 * Another overload. In one-go tells the Matcher to find the regular
	 * expression in a given input and replace
	 * all "~all~" matches of the regular expression by the "replacement" string.
	 * 
	 * @return the input string with the replacements.
     * 
	 * @see Pattern#matcher(CharSequence)
	 * @see Matcher#replaceAll(String)
	 */
	public static String replaceAll(String regex, 
			String input, 
			String replacement,
			boolean isCaseSensitive) throws RegexException {
		
		int flag = isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
		flag |= Pattern.DOTALL;
		Pattern p;
		String ret = null;
		try {
			p = Pattern.compile( regex, flag );
		} catch (PatternSyntaxException pse) {
			errorPatternSyntax(regex, pse);
			// Needed only so that p is definitely assigned. errorPatternSyntax always throws.
			return null;
		}
		try {
			ret = p.matcher(input).replaceAll(replacement);
		} catch(Throwable t) {
			errorOnReplace(t);
		}
		return ret;
	}
	
	
	/**
	 * Replaces the current match of the given Matcher and appends the rest of the input.
	 * Compare with perl's "s/regex/replacement/".
	 * 
	 * @param m
	 * @param replacement
	 * @return The given string, after the current match has been replaced.
     * 
	 * @see Matcher#appendReplacement(StringBuffer, String)
	 * @see Matcher#appendTail(StringBuffer)
	 */
	public static String replace(Matcher m, String replacement) throws RegexException {
		StringBuffer sb = new StringBuffer();
		try {
			// Needs a prior successful find or matches, or it fails as RegexException 803. Only
			// the current match is replaced. The buffer is new on every call, so the result starts
			// at the matcher's append position.
			m.appendReplacement(sb, replacement);
			m.appendTail(sb);
		} catch(Throwable t) {
			errorOnReplace(t);
		}
		return sb.toString();
	}
	
	
	/**
	 * Like {@link #replace(Matcher, String)}, but more generic when you want to build the
	 * replacement String in a different manner.
	 * @param matcher
	 * @param sb - buffer of the string
	 * @param replacement, the replacement string
	 * @throws RegexException
	 */
	public static void appendReplacement(Matcher matcher, StringBuffer sb, String replacement) throws RegexException {
		try {
			// The caller owns sb and must call Matcher.appendTail after the last match to copy the
			// remaining input.
			matcher.appendReplacement(sb, replacement);
		} catch(Throwable t) {
			errorOnReplace(t);
		}
	}
	
	
	/**
	 * <p>
	 * Transform the given match expression pattern into a regex pattern.
	 * </p>
	 * 
	 * <p>
	 * The '?'s (and '%'s) are converted into '.' and '*'s into ".*" as needed by regex.
	 * So a pattern "*.java" will match a file with name ".java". If the pattern were
	 * "?.java" then we'd see NO match, at all!
	 * </p>
	 * 
	 * <p>
	 * An expression starting with '^' is taken as a regex as it is.
	 * </p>
	 * 
	 * @param expr expression pattern like "*.htm?"
	 * @param isCaseSensitive Boolean for case sensitivity.
     * 
	 * @return a simplistic regex pattern
	 */
	public static Pattern convertToRegexPattern(String expr, boolean isCaseSensitive) throws RegexException {
		// Null or empty gives a null Pattern, not an exception. A leading '^' means the text is
		// used as a regex without conversion.
		if( null == expr || 0 == expr.length() ) return null;
		if( '^' == expr.charAt(0) ) return compile( expr, isCaseSensitive );
		return compile( convertPatternString(expr), isCaseSensitive );
	}
	
	
	/**
	 * Convert a match pattern string into a string suitable for compilation to a Pattern
	 * by #convertToRegexPattern.
	 * 
	 * @param expr
	 * @return The converted pattern.
	 */
	protected static String convertPatternString(String expr) {
		// Example: "*.htm?" becomes "^.*\.htm.$". The result is anchored at both ends, so the
		// whole name must match.
		if( null == expr ) return null;
		int stri, strl = expr.length();
		if(0 == strl) return null;
		StringBuffer sb = new StringBuffer();
		char ch;
		
		sb.append('^');
		
		for(stri = 0; stri<strl; stri++) {
			ch = expr.charAt(stri);
			
			switch(ch) {
				case '*':
					sb.append(".*");
					break;
				case '%':
				case '?':
					sb.append('.');
					break;
				case '\r':
					// Control characters are written as regex escapes. "\r" in the pattern matches
					// a carriage return.
					sb.append("\\r");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					// The characters '*', '%' and '?' are handled above and never reach here. Only
					// non-letters belong in the set: a backslash before any non-letter is always a
					// literal, but before a letter it can be an error or a different construct.
					if(PASTTERN_SPECIAL_CHARACTERS.indexOf(ch) >= 0){
						sb.append('\\');
					}
					sb.append(ch);
			}
		}
		
		sb.append('$');
		return sb.toString();
	}
	
	
	/**
	 * Encapsulates and handles the infrastructure with regex patterns.
	 * This is a pretty handy class.
	 */
	public static class Patterns {
		/**
		 * Each entry is null (skipped), a String (compared as a whole) or a Pattern. Entry i comes
		 * from regexes[i].
		 */
		private Object[] patterns;
		private boolean isCaseSensetive;
		
		
		private Patterns(Object[] patts, boolean b) {
			patterns = patts;
			isCaseSensetive = b;
		}
		
		
		/**
		 * Compile provided regex strings into patterns.
		 * 
		 * <p>
		 * A pattern that neither starts with &apos;^&apos; nor contains &apos;*&apos; will
		 * not be compiled, instead the string itself will be used as the pattern.
		 * </p>
		 * 
		 * @param regexes
		 * @param isCaseSensitive Boolean for case sensitivity.
		 * 
		 * @return Set of compiled Patterns. Can be {@link #isMatchSomePattern(String) matched}.
		 * 
		 * @throws RegexException - if the pattern compilations fail
		 */
		public static Patterns compilePatterns(String[] regexes, boolean isCaseSensitive) throws RegexException {
			// A null or empty array gives null, not an empty Patterns, so callers must check for
			// null.
			if( null == regexes || 0 == regexes.length ) return null;
			Object[] patts = new Object[ regexes.length ];
			String rgx;
			
			// Only entries that start with '^' or contain '*' become Patterns. "a?c" stays a
			// literal and matches only "a?c".
			for(int i = 0; i < regexes.length; i++) {
				rgx = regexes[i];
				
				if( null == rgx || 0 == rgx.length() )
					patts[i] = null;
				
				else if ('^' == rgx.charAt(0))
					patts[i] = compile( rgx, isCaseSensitive );
				
				else if (rgx.indexOf('*') >= 0) 
					patts[i] = compile( convertPatternString(rgx), isCaseSensitive );
				
				else patts[i] = rgx;
			}
			return new Patterns(patts, isCaseSensitive);
		}
		
		/**
		 * Does the same thing as {@link #firstMatchedPattern(String)}, but only tells
		 * whether some pattern matched.
		 * 
		 * @param input
		 * @return true if any one of the patterns matches the input
		 * @throws RegexException - if the match itself fails
		 */
		public boolean isMatchSomePattern(String input) throws RegexException {
			// A null input gives false rather than an exception.
			if( null == patterns || null == input ) return false;
			
			try {
				Object obj;
				boolean matches;
				for(int i = 0; i<patterns.length; i++) {
					if( null == (obj = patterns[i]) ) continue;
					
					if(obj instanceof String) {
						// String entries need exact equality, ignoring case only when the set is
						// case-insensitive.
						matches = isCaseSensetive ?
								input.equals(obj) :
									input.equalsIgnoreCase((String)obj);
						
						if(matches) return true;
					} else if(obj instanceof Pattern)
						if (RegexHelper.match((Pattern)obj, input)) return true;
				}
			} catch(Throwable t) {
				// errorOnMatch always throws, so false is returned only when no entry matched.
				errorOnMatch(input, t);
			}
			return false;
		}
		
		/**
		 * Given a set of match patterns, match the string against them and return the index
		 * of the first pattern that matches with the string.
		 * 
		 * <p>
		 * The match is not exhaustive. If a string matches multiple patterns, the matching stops
		 * at the first pattern that matches.
		 * </p>
		 * 
		 * <p>
		 * One of the best features of this particular method is that it doesn't even need
		 * compilation of a pattern every time. See {@link #compilePatterns(String[], boolean)
		 * compilePatterns}.
		 * </p>
		 * 
		 * @param input
		 * @return first index of the pattern that matches the input, -1 if none
		 * 
		 * @throws RegexException - if the match itself fails
		 */
		public int firstMatchedPattern(String input) throws RegexException {
			if( null == patterns || null == input ) return -1;
			
			try {
				Object obj;
				boolean matches;
				// Entries are tried in array order and the first hit wins. The index refers to the
				// regexes array passed to compilePatterns.
				for(int i = 0; i<patterns.length; i++) {
					if( null == (obj = patterns[i]) ) continue;
					
					if(obj instanceof String) {
						matches = isCaseSensetive ?
								input.equals(obj) :
									input.equalsIgnoreCase((String)obj);
						
						if(matches) return i;
					} else if(obj instanceof Pattern)
						if (RegexHelper.match((Pattern)obj, input)) return i;
				}
			} catch(Throwable t) {
				errorOnMatch(input, t);
			}
			return -1;
		}
	}
	
	
	/**
	 * Convenience class to wrap our errors.
	 */
	public static class RegexException extends UtilsError {
		private static final long serialVersionUID = 1L;
	
		/**
		 * Construct a RegexException object.
		 * @param resourceID
		 * @param params
		 * @param cause
		 * @param code
		 */
		public RegexException(String resourceID, Object[] params, Throwable cause, int code) {
			// Codes are offset by CLASS_ERRCODE, so code 801 is reported as 80801.
			super(RESOURCE, resourceID, params, cause, CLASS_ERRCODE + code);
		}
		
		
		/**
		 * Another overload.
		 * @see #RegexException(String, Object[], Throwable, int)
		 */
		public RegexException(String resourceID, Object[] params, int code) {
			this(resourceID, params, null, code);
		}
	}
	
	
	/*****
	 * RegexException thrown if a pattern has bad syntax using compile().
	 * 
	 * @param regex to be compiled
	 * @param cause
	 */
	private static void errorPatternSyntax(String regex, Throwable cause) throws RegexException {
		// Declared void but always throws, which is why callers follow it with a return they never
		// reach.
		throw new RegexException( "801", new Object[] {regex}, cause, 801); 
	}
	
	
	/******
	 * RegexException thrown if a problem occurs during match using methods that accept
	 * a string regular expression pattern. If the pattern compilation fails with syntax
	 * by these methods., {@link #errorPatternSyntax(String, Throwable) this is thrown}.
	 * 
	 * @param targetStr
	 * @param cause
	 */
	protected static void errorOnMatch(String targetStr, Throwable cause) throws RegexException {
		throw new RegexException( "802", new Object[] {targetStr}, cause, 802); 
	}
	
	
	/******
	 * RegexException thrown if something goes wrong when replacing strings with regex methods.
	 * 
	 * @param cause
	 */
	private static void errorOnReplace(Throwable cause) throws RegexException {
		throw new RegexException( "803", null, cause, 803);
	}
}
