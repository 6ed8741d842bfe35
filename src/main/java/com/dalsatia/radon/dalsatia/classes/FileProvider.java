package com.dalsatia.radon.dalsatia.classes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the files in the app's cache folder (the generated reports) as content Uris, so an app
 * given FLAG_GRANT_READ_URI_PERMISSION can read them.
 */
public class FileProvider extends ContentProvider {

    /**
     * content://authority/name for a file in the cache folder.
     */
    public static Uri getUriForFile(String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath(file.getName()).build();
    }

    /**
     * The last path segment is taken as a file name in the cache folder. The file's canonical
     * parent must equal the canonical cache folder, so a name such as "../x" is refused with
     * FileNotFoundException, and so is a canonicalisation error.
     */
    private File getFileForUri(Uri uri) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
        try {
            if (!file.getCanonicalFile().getParentFile().equals(getContext().getCacheDir().getCanonicalFile())) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is not used: the descriptor is always opened read-only.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The MIME type comes from the name's extension; for example "report.pdf" gives "pdf",
        // which MimeTypeMap maps to application/pdf. An unknown extension falls back to
        // application/octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getLastPathSegment());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored. The cursor always holds one row with
        // the display name and size, or the method returns null when the Uri does not resolve.
        File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
