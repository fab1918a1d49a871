/*
 * Static helpers that count the lines in a file and test whether a path exists.
 */
package com.garralin.rescenter.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class FileUtils {

    /**
     * 获取txt文件行数
     * @param file
     */
    public static int getLineNumber(File file) throws IOException {
        InputStream   in = new FileInputStream(file);
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
        while ((reader.readLine()) != null);
        // Once the loop has read to the end of the stream, the reader's line number equals the
        // number of lines read. An empty file gives 0.
        int number = reader.getLineNumber();
        reader.close();
        in.close();
        return number;
    }

    /**
     * 检查文件是否存在
     *
     * @param filePath
     * @return
     */
    public static boolean checkExists(String filePath) {
        // Returns false rather than propagating an exception, for example when a null path makes
        // the File constructor throw.
        try {
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }
}
