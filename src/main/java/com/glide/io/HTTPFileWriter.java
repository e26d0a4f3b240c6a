package com.glide.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.httpclient.methods.GetMethod;

import com.glide.communications.HTTPDownloader;
import com.glide.util.GlideProperties;
import com.glide.util.Log;

/**
 * Writes the body of a GET to a file.
 */
public class HTTPFileWriter implements HTTPDownloader.Writer {

	/** The setting that caps a download, in bytes, while the size limit is on; unset means no limit. */
	public static final String MAX_FILE_SIZE_PROPERTY = "glide.http.download.max_file_size";

	private final String fPath;
	private boolean fFileSizeLimit;
	private StreamMonitor.ProgressListener fListener;

	public HTTPFileWriter(String path) {
		fPath = path;
	}

	@Override
	public void setStreamProgressListener(StreamMonitor.ProgressListener listener) {
		fListener = listener;
	}

	@Override
	public void setFileSizeLimit(boolean value) {
		fFileSizeLimit = value;
	}

	/** False on an I/O error, or when the body passes the size limit. */
	@Override
	public boolean writeResponse(GetMethod method) {
		long limit = fFileSizeLimit ? GlideProperties.getInt(MAX_FILE_SIZE_PROPERTY, -1) : -1;
		try (InputStream in = method.getResponseBodyAsStream(); OutputStream out = Files.newOutputStream(Paths.get(fPath))) {
			if (in == null) {
				return true;
			}
			byte[] buffer = new byte[8192];
			long total = 0;
			int read;
			while ((read = in.read(buffer)) > 0) {
				total += read;
				if (limit >= 0 && total > limit) {
					Log.error("Download of " + fPath + " stopped: larger than " + limit + " bytes");
					return false;
				}
				out.write(buffer, 0, read);
				if (fListener != null) {
					fListener.progress(total, method.getResponseContentLength());
				}
			}
			return true;
		} catch (IOException e) {
			Log.error("Download to " + fPath + " failed", e);
			return false;
		}
	}
}
