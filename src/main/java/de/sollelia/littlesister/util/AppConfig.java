/*
 * Holds the name constant for the app's shared preferences.
 */
package de.sollelia.littlesister.util;

public class AppConfig {
    public final static String SHARED_PREFERENCES_KEY = "LittleSister";
}
