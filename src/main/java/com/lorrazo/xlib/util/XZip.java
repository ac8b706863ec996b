/*
 * Extracts every entry of a zip archive into a target directory, creating that directory and any
 * sub-directories as needed. unzipFileTo walks the entries in archive order and checks each
 * resolved path with isInsideDir before touching the disk. It copies file data through one reused
 * 10 KB buffer and sets each file's modification time from its entry. Any exception stops the
 * remaining entries, is logged and makes the result false, while files already written stay on
 * disk.
 */
package com.lorrazo.xlib.util;

import com.lorrazo.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip 解压类
 *
 */
public class XZip {

    /**
     * 解压zip文件到目录
     *
     * @param zipPath zip文件路径
     * @param upzipDir 解压目标路径
     * @return 是否成功
     */
    public static boolean unzipFileTo(String zipPath, String upzipDir) {
        // Becomes true only when the loop finishes; a missing or empty archive returns false
        // early.
        boolean result = false;

        // 压缩包
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            return false;
        }

        ZipFile zf = null;
        try {
            zf = new ZipFile(zipFile);
            if (zf == null || zf.size() < 1) {
                return false;
            }

            // 目标位置
            File dstFile = new File(upzipDir);
            if (!dstFile.exists()) { // 目录不存在，建立目录
                dstFile.mkdirs();
            }
            String dstRootPath = dstFile.getPath();

            // 取压缩文件中文件枚举
            Enumeration<?> entries = zf.entries();
            ZipEntry entry = null;
            String entryName = null;
            byte buffer[] = new byte[10 * 1024];

            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                if (null == entry) {
                    continue; // 无效文件
                }

                entryName = entry.getName();
                if (entry.isDirectory()) {
                    // 直接创建目录
                    File newFile = new File(new StringBuilder(256)
                        .append(dstRootPath).append(File.separator)
                        .append(entryName).toString());
                    // An entry whose canonical path leaves the target, such as "../x", is skipped
                    // without failing the call.
                    if (!isInsideDir(dstRootPath, newFile)) {
                        continue; // 路径超出目标目录
                    }
                    newFile.mkdirs();
                    continue;
                }

                File file = null;
                FileOutputStream fos = null;
                InputStream ins = null;
                try {
                    // Forward slashes in the entry name become the platform separator before the
                    // containment check.
                    File target = new File(new StringBuilder(256).append(dstRootPath)
                        .append(File.separator)
                        .append(entryName.replace('/', File.separatorChar)).toString());
                    if (!isInsideDir(dstRootPath, target)) {
                        continue; // 路径超出目标目录
                    }

                    // entryName含有目录结构时，先创建目录结构
                    if (entryName.indexOf('/') > 0) {
                        int index = entryName.lastIndexOf('/');
                        entryName = entryName.replace('/', File.separatorChar);
                        file = new File(new StringBuilder(256).append(dstRootPath)
                            .append(File.separator)
                            .append(entryName.substring(0, index)).toString());
                        file.mkdirs();
                    }

                    file = new File(new StringBuilder(256).append(dstRootPath)
                        .append(File.separator).append(entryName).toString());
                    fos = new FileOutputStream(file);
                    ins = zf.getInputStream(entry);

                    // 写文件
                    int len = -1;
                    // Copies until read returns 0 or -1.
                    while ((len = ins.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }

                    // 关闭流
                    ins.close();
                    // Setting each stream to null after closing it keeps the finally block from
                    // closing it again, so that block only closes what an exception left open.
                    ins = null;
                    fos.flush();
                    fos.close();
                    fos = null;

                    // 设置修改时间
                    file.setLastModified(entry.getTime());
                }
                finally {
                    try {
                        if (null != ins) {
                            ins.close();
                        }

                        if (null != fos) {
                            fos.close();
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }

            result = true;
        }
        catch (Exception ex) {
            Logger.getInstance().error("XZip.upzipFileTo:", ex);
        }
        finally {
            try {
                zf.close();
            }
            catch (Exception ex) {
            }
        }

        return result;
    }

    private static boolean isInsideDir(String rootPath, File file) throws IOException {
        // Both paths are canonical, so "..", "." and symbolic links are resolved before comparing.
        // The base gets a trailing separator so that a sibling such as "/out2" does not pass as
        // inside "/out".
        String basePath = new File(rootPath + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        String filePath = file.getCanonicalPath();
        // The second test accepts the root itself, for example an entry "./" that resolves to the
        // target directory.
        return filePath.startsWith(basePath) || (filePath + File.separator).equals(basePath);
    }
}
