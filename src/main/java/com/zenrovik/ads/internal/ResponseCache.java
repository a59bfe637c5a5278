/*
 * Opens the stored body of a cached HTTP response for a URL. It reads that entry's header file to
 * see whether the body is gzip-encoded and, if so, wraps the body in an Okio GzipSource so that
 * callers get decompressed bytes.
 */
package com.zenrovik.ads.internal;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

import okio.BufferedSource;
import okio.ByteString;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

public class ResponseCache {
    
    public static final int INDEX_HEADER = 0;
    public static final int INDEX_BODY = 1;
    
    /**
     * Returns null for an empty URL, when either cache file is missing, or on any error while
     * reading. cacheDir must be non-null because it is used outside the try.
     */
    public static InputStream openCachedBody(File cacheDir, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        
        // Cache entries are named by the MD5 hex of the URL: ".0" holds headers, ".1" the body
        String cacheFile = ByteString.encodeUtf8(url).md5().hex();
        File headFile = new File(cacheDir.getAbsolutePath(),
                cacheFile + "." + INDEX_HEADER);
        File bodyFile = new File(cacheDir.getAbsolutePath(),
                cacheFile + "." + INDEX_BODY);
        
        if(headFile.exists() && bodyFile.exists()) {
            boolean isGzip = false;
            
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(headFile), 1024)) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Matches any header line containing both substrings, e.g. "Content-Encoding:
                    // gzip", and the first match ends the scan.
                    if (line.contains("Content-Encoding") && line.contains("gzip")) {
                        isGzip = true;
                        break;
                    }
                }
                
                // The try block closes only the header reader, so the caller owns the returned
                // stream and must close it.
                FileInputStream fis = new FileInputStream(bodyFile);
                if (!isGzip) {
                    return fis;
                }
                
                Source source = Okio.source(fis);
                GzipSource gzipSource = new GzipSource(source);
                BufferedSource bufferedSource = Okio.buffer(gzipSource);
                // Closing this stream closes the gzip source and the underlying file stream with
                // it.
                return bufferedSource.inputStream();
            } catch (Throwable t) {
                return null;
            }
        }
        
        return null;
    }
}
