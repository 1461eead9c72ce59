/*
 * File helpers that log or return false instead of throwing checked IOExceptions: deletion, size,
 * move and tail reading. readLast scans the file backwards one byte at a time and hands each
 * reversed line to addLine, which restores the byte order, decodes it and puts it in front.
 */
package com.lanlazo.stp.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件工具, 不抛受检异常
 */
public final class FileUtil {

    private static Log log = LogFactory.getLog(FileUtil.class);

    private FileUtil() {
    }

    /**
     * 删除一个文件, 文件不存在时返回false
     */
    public static boolean delete(File file) {
        return file.delete();
    }

    /**
     * 递归删除文件或目录(包括目录本身)
     */
    public static boolean deleteFiles(File file) {
        // Children go first because File.delete fails on a non-empty directory; only the result
        // for the top file is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        return file.delete();
    }

    /**
     * 文件或目录树的总字节数
     */
    public static long getFileSize(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file, whose own length is then counted.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    /**
     * 移动文件: 先尝试重命名, 失败(如跨盘)则复制后删除源文件. 自动创建目标的上级目录.
     */
    public static boolean copyOrRenameFile(File src, File dest) {
        // Taking the absolute path first means a bare name such as "a.txt" still yields a parent
        // directory.
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        try {
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("复制文件失败:" + src + " -> " + dest, e);
            // The partial copy is removed and the source stays in place.
            dest.delete();
            return false;
        }
        // The copy has succeeded, so a failed source delete is only logged and true is still
        // returned, leaving the file in both places.
        if (!src.delete()) {
            log.warn("源文件删除失败:" + src);
        }
        return true;
    }

    /**
     * 从文件末尾向前读取最后n行非空行, 按文件中的顺序返回
     */
    public static List<String> readLast(File file, int n) {
        LinkedList<String> lines = new LinkedList<String>();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long pos = raf.length();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // For "a\nbb\n" with n=1: the last newline flushes nothing, "bb" collects reversed,
            // the next newline adds it and the loop stops, giving ["bb"].
            while (pos > 0 && lines.size() < n) {
                pos--;
                raf.seek(pos);
                int b = raf.read();
                if (b == '\n' || b == '\r') {
                    addLine(lines, line);
                } else {
                    line.write(b);
                }
            }
            // At the start of the file the first line has no newline before it to flush it, so it
            // is added here unless enough lines are already held.
            if (lines.size() < n) {
                addLine(lines, line);
            }
        } catch (IOException e) {
            // Lines read before the failure are still returned.
            log.error("读取文件失败:" + file, e);
        }
        return lines;
    }

    /** line中是倒序的字节 */
    private static void addLine(LinkedList<String> lines, ByteArrayOutputStream line) {
        // Skips the empty run between "\r\n" and between two adjacent newlines.
        if (line.size() == 0) return;
        byte[] bytes = line.toByteArray();
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte t = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = t;
        }
        line.reset();
        // Decoding after the reversal keeps multibyte characters whole; the platform default
        // charset is used.
        String s = new String(bytes, Charset.defaultCharset());
        if (s.trim().length() > 0) {
            lines.addFirst(s);
        }
    }
}
