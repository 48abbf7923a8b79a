/*
 * Returns a random UUID string that the first call writes to a file in the app's files directory
 * and later calls read back. It lasts until that file or the app data is removed.
 */
package com.qm.gangsdk.core.inner.common.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * 描述：每次安装一个随机 id，保存在应用 files 目录的文件里
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Synchronized so that two first calls cannot both write different ids.
     */
    public static synchronized String getID(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
