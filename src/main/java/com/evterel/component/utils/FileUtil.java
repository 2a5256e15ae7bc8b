/*
 * Deletes each listed path in turn; a failed delete is not reported and the loop goes on.
 */
package com.evterel.component.utils;

import java.io.File;
import java.util.List;

public class FileUtil {
    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
    }
}
