/*
 * Moves whole files to and from strings in a named charset, reading or writing all bytes at once
 * through java.nio Files.
 */
package com.lantabex.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtils
{
    private FileUtils( )
    {
    }

    public static String readFileToString(File file, String encoding) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), encoding);
    }

    /**
     * Files.write with no open options creates the file or truncates an existing one.
     */
    public static void writeStringToFile(File file, String data, String encoding) throws IOException
    {
        Files.write(file.toPath(), data.getBytes(encoding));
    }
}
