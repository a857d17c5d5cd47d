package com.parse;

/**
 * Parse keeps its set-up in statics; tests that create the Application again reset it here.
 */
public class ParseReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
