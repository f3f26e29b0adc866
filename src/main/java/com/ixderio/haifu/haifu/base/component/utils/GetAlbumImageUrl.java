/*
 * Resolves the Uri returned by an image picker to a file path string.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.ixderio.haifu.haifu.application.menumy.personinfo.PersonInfoActivity;

public class GetAlbumImageUrl {

    /**
     * Uri -> 文件路径。文档Uri（外部存储、下载、媒体）先换成对应的路径或内容Uri；
     * file Uri 和内容Uri 由 PersonInfoActivity.getRealFilePath 读取。
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The id has the form "volume:relative/path"; only the primary volume maps to a
                // path, so any other volume returns null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    // A "raw:" id carries the absolute path after its four-character prefix.
                    return docId.substring(4);
                }
                // Otherwise the id is numeric and becomes a downloads content Uri; a non-numeric
                // id throws NumberFormatException here.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // 如 "image:123"，相册只选图片
                String[] split = docId.split(":");
                // split[1] is the numeric row id in the images table.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
            }
        }
        // Non-document Uris and the rewritten content Uris both end here.
        return PersonInfoActivity.getRealFilePath(context, uri);
    }
}
