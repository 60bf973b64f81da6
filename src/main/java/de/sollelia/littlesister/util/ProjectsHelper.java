/*
 * Stores and reads the project list under one preference key, and finds the project that owns a
 * device address.
 */
package de.sollelia.littlesister.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.sollelia.littlesister.model.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the downloaded projects as their JSON array in the app's preferences.
 */
public class ProjectsHelper {
    private static final String PROJECTS_KEY = "projects";

    /**
     * Overwrites the whole list without checking the JSON.
     */
    public static void create(Context context, String json) {
        context.getSharedPreferences(AppConfig.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
                .edit().putString(PROJECTS_KEY, json).apply();
    }

    public static List<Project> getProjects(Context context) {
        String json = context.getSharedPreferences(AppConfig.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getString(PROJECTS_KEY, null);
        // With no stored projects the list is empty, and getProjectFor then returns null.
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<Project>>() {}.getType());
    }

    /**
     * The first stored project whose devices hold the address, or null.
     */
    public static Project getProjectFor(String address, Context context) {
        // Parses the stored JSON on each call and matches exact strings in list order. With one
        // project listing AA:00 and AA:01, AA:01 returns that project and BB:00 returns null.
        for (Project project : getProjects(context)) {
            if (project.getDevices().contains(address)) {
                return project;
            }
        }
        return null;
    }
}
