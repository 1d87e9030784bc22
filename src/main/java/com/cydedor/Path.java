/*
 * Joins path pieces with the platform separator through java.io.File, and creates one directory
 * level when the path is not already a directory.
 */
package com.cydedor;

import java.io.File;

public class Path {
    /**
     * args must hold at least one element, because args[0] is read unconditionally.
     */
    public static String combine(String ...args)
    {
        int len = args.length;
        File f = new File(args[0]);
        for(int i=1;i<len;i++)
        {
            f = new File(f,args[i]);
        }
        return f.getPath();
    }

    public static void CreateDirectory(String path)
    {
        File directory = new File(path);
        if(!directory.isDirectory()){
            directory.mkdir();
        }
    }
}
