/*
 * Resource bundle of the examples' UI text: each constant is the key used by MyPanel and
 * HelloAction, and its RBEntry gives the default text for that key.
 */
package com.lorlevik.windchill.install.examples;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("com.lorlevik.windchill.install.examples.examplesResource")
public final class examplesResource extends WTListResourceBundle
{

  @RBEntry("Dialog Title")
	public static final String DIALOG_TITLE = "0";

  @RBEntry("Dialog Message")
	public static final String DIALOG_MESSAGE = "1";

	@RBEntry("Java SDK Home Directory")
	public static final String JAVAHOME = "2";

	/**
	 * The text is only the first argument, so callers pass the whole message in their argument
	 * array, as MyPanel's captions do.
	 */
	@RBEntry("{0}")
	public static final String SIMPLE = "3";

    @RBEntry("In the fields below, specify the appropriate settings for your Windchill server.  [Note these properties are not set, this is an example of a IA created screen were the previous one was handcoded by Arden Hills R&D]")
	public static final String DESCRIPTION = "4";

    @RBEntry("Advanced Windchill Properties")
	public static final String TITLE = "5";

    @RBEntry("Fully Qualified Hostname")
	public static final String HOSTNAME = "6";

    @RBEntry("Unique Server ID")
	public static final String SERVERID = "7";

    @RBEntry("Java Execution Command")
	public static final String JAVACMD = "8";
}
