package evreren.jspfilters.gzip;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response whose body is gzip-compressed. The Content-Encoding header is set when the body is
 * first asked for, the content length given by the servlet is ignored, and finish() completes
 * the compressed body.
 */
public class GZIPResponseWrapper extends HttpServletResponseWrapper {

	private GZIPOutputStream gzipStream;
	private ServletOutputStream stream;
	private PrintWriter writer;

	public GZIPResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (writer != null) {
			throw new IllegalStateException("getWriter() has already been called");
		}
		if (stream == null) {
			stream = new GZIPServletOutputStream();
		}
		return stream;
	}

	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			if (stream != null) {
				throw new IllegalStateException("getOutputStream() has already been called");
			}
			stream = new GZIPServletOutputStream();
			writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()));
		}
		return writer;
	}

	public void setContentLength(int len) {
		// the compressed length differs
	}

	public void setContentLengthLong(long len) {
		// the compressed length differs
	}

	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		} else if (stream != null) {
			stream.flush();
		}
		super.flushBuffer();
	}

	/**
	 * Writes what is left of the compressed body; nothing when no body was written.
	 */
	public void finish() throws IOException {
		if (writer != null) {
			writer.close();
		} else if (stream != null) {
			stream.close();
		}
	}

	/**
	 * Compresses into the wrapped response's stream.
	 */
	private class GZIPServletOutputStream extends ServletOutputStream {

		private boolean closed = false;

		GZIPServletOutputStream() throws IOException {
			((HttpServletResponse) getResponse()).setHeader("Content-Encoding", "gzip");
			gzipStream = new GZIPOutputStream(getResponse().getOutputStream());
		}

		public void write(int b) throws IOException {
			gzipStream.write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			gzipStream.write(b, off, len);
		}

		public void flush() throws IOException {
			if (!closed) {
				gzipStream.flush();
			}
		}

		public void close() throws IOException {
			if (!closed) {
				closed = true;
				gzipStream.finish();
				gzipStream.close();
			}
		}

		public boolean isReady() {
			return true;
		}

		public void setWriteListener(WriteListener writeListener) {
			throw new UnsupportedOperationException();
		}
	}
}
