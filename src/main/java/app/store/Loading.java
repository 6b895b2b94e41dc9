package app.store;

import common.KotlinUtils;

/**
 * Single shared instance with no fields. One object stands for every loading moment.
 */
public final class Loading extends KotlinUtils {
    public static final Loading INSTANCE = new Loading();
}
