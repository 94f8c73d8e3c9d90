/*
 * Read-only content provider for files under the SDK root. getUriForFile turns an absolute path
 * into a content URI whose path is the part after that root, and openFile maps the URI path back
 * onto the same root and opens the file. getType labels .apk paths with the package-archive MIME
 * type. query returns no cursor and every write throws.
 */
package com.tencent.klevin.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.tencent.klevin.KlevinEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把 klevin 目录下的文件（如待安装的 apk）以 content:// URI 交给安装器读取。
 */
public class FileProvider extends ContentProvider {

    /**
     * 返回 file 的 content URI。authority 未在宿主 manifest 中声明，或 file 不在 klevin 目录下时抛出异常。
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // resolveContentProvider returns null when no provider with this authority is registered,
        // so an undeclared authority fails here instead of yielding a URI that nothing can serve.
        if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
            throw new IllegalArgumentException("FileProvider not declared: " + authority);
        }
        String root = KlevinEnvironment.getInstance().getKlevinDir().getAbsolutePath();
        String path = file.getAbsolutePath();
        if (!path.startsWith(root)) {
            throw new IllegalArgumentException("File is not under " + root + ": " + path);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(path.substring(root.length()), "/")).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Uri.getPath returns the decoded path, so the escaped name made by getUriForFile resolves
        // back to the same file. The mode argument is not consulted, and the file always opens
        // read-only.
        File file = new File(KlevinEnvironment.getInstance().getKlevinDir(), uri.getPath());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Only the path suffix decides the type; every other file is reported as generic binary.
        return uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up, and returning true marks the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns no cursor, because the provider serves file streams only.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // All three write operations throw, so callers must treat the provider as read-only.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
