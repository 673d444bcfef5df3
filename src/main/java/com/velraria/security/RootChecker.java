/*
 * Three root-check operations, each taking a Context and returning an int result.
 */
package com.velraria.security;

import android.content.Context;

public interface RootChecker {
    int checkAll(Context context);
    
    int checkSystemPaths(Context context);
    
    int checkSuBinary(Context context);
}
