/*
 * Buffers the whole body in memory once, in the constructor, then builds a fresh stream over the
 * same bytes for every read, so a filter can inspect the body and the controller can still parse
 * it afterwards.
 */
package iitp.federatedTwins.DtEvtTracking.trackCmdReceiver.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * Reads the request body once and serves it again on every call to getInputStream or getReader.
 */
public class MultiReadHttpServletRequest extends HttpServletRequestWrapper {

	private final byte[] body;

	public MultiReadHttpServletRequest(HttpServletRequest request) throws IOException {
		super(request);
		// This drains the wrapped request's stream, so from now on only the copy can be read, and
		// a large body is held in memory in full.
		body = StreamUtils.copyToByteArray(request.getInputStream());
	}

	@Override
	public ServletInputStream getInputStream() {
		// A new ByteArrayInputStream per call gives each caller its own position starting at the
		// first byte.
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream() {

			@Override
			public boolean isFinished() {
				// True once this caller's copy has been read to the end.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			// Blocking reads only: the bytes are already in memory, so the stream is always ready,
			// and asynchronous reading through a listener is refused.
			@Override
			public void setReadListener(ReadListener listener) {
				throw new UnsupportedOperationException();
			}

			@Override
			public int read() {
				return in.read();
			}
		};
	}

	@Override
	public BufferedReader getReader() {
		// Falls back to UTF-8 when the request declares no encoding; an unknown encoding name
		// makes Charset.forName throw.
		Charset charset = getCharacterEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(getCharacterEncoding());
		return new BufferedReader(new InputStreamReader(getInputStream(), charset));
	}
}
